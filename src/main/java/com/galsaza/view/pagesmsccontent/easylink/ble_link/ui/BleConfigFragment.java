/*
 * Runs the BLE configuration step using the speaker picked in the list step and the Wi-Fi values
 * the host activity holds. Setup starts once in onCreate and is released in onDestroy. A speaker
 * that reports joining is then asked for its properties over the network before it becomes the
 * current device. A failure at either stage opens the failure step.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsaza.action.DeviceCommands;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.sackit.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.fragment.CheckUpgradeStatusFragment;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.utils.BleSetupManager;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.MzEasylinkFragment;

/**
 * The BLE configuration step: gives the speaker picked in the list the Wi-Fi name and password over
 * BLE. Once it has joined and answers on the network, it is the current device and the firmware
 * check follows; otherwise the failure step.
 */
public class BleConfigFragment extends MzEasylinkFragment {

    /**
     * Assigned in onCreate and released in onDestroy, so it is non-null in onDestroy.
     */
    private BleSetupManager setup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the host is LinkDeviceAddActivity. Its wifiSsid and wifiPassword were
        // stored by the Wi-Fi step's Next before this step was opened.
        final LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
        // selectedDevice is the static field the list step sets when a speaker is tapped.
        setup = new BleSetupManager(BleListFragment.selectedDevice);
        setup.startSetup(activity.wifiSsid, activity.wifiPassword, new BleSetupManager.ResultCallback() {
            @Override
            public void onSuccess(String ipAddr, String uuid) {
                joined(activity, ipAddr, uuid);
            }

            @Override
            public void onFailure(int code) {
                // The failure code is not shown to the user: every code opens the same failure
                // step.
                activity.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_BLE_FAILED);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateStep(inflater, container, R.layout.frag_ble_config, "adddevice_Connecting_the_speaker_to_Wi_Fi___");
        setBackVisible(root, false);
        return root;
    }

    @Override
    public void onDestroy() {
        // Ends the BLE session that onCreate started.
        setup.release();
        super.onDestroy();
    }

    /**
     * Builds a DeviceItem from the reported address and uuid, then asks the speaker for its
     * properties. The callbacks hold the activity, not this fragment.
     */
    private static void joined(final LinkDeviceAddActivity activity, String ip, String uuid) {
        final DeviceItem device = new DeviceItem();
        device.IP = ip;
        device.uuid = uuid;
        DeviceCommands.loadDeviceProperty(device, new DeviceCommands.DevicePropertyCallback() {
            @Override
            public void onSuccess(String content, DeviceProperty property) {
                // The name and SSID come from the speaker's own reply. The host and the
                // application get the same DeviceItem before the firmware check step replaces this
                // one.
                device.Name = property.DeviceName;
                device.ssidName = property.ssid;
                activity.setCurrentDevice(device);
                WAApplication.instance.currentDevice = device;
                activity.replaceFragment(new CheckUpgradeStatusFragment(), false);
            }

            @Override
            public void onFailure(Throwable error) {
                // A speaker that joined but gives no property reply is handled like one that
                // failed to join.
                activity.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_BLE_FAILED);
            }
        });
    }
}
