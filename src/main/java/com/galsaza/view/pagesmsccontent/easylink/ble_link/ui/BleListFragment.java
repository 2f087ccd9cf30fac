/*
 * Lists speakers found by a BLE scan that runs only between onResume and onPause. Each found
 * device is added once, matched by its identification. Tapping one stores it in the static
 * selectedDevice, which the configuration step reads, and opens the Wi-Fi step.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galsaza.sackit.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.adapter.BleDeviceAdapter;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.fragment.BleSetupFragment;
import com.ixreno.manager.BleResponseCallback;
import com.ixreno.manager.LeScanManager;
import com.ixreno.manager.model.DeviceInfo;

import java.util.ArrayList;

/**
 * The BLE list step: while shown it scans for speakers in setup mode and lists each once; tapping
 * one picks it and opens the Wi-Fi step.
 */
public class BleListFragment extends BleSetupFragment implements BleResponseCallback {

    /** The speaker picked for set-up. */
    public static DeviceInfo selectedDevice;

    /**
     * The adapter shows this list itself, so adding here and then notifying the adapter is how new
     * rows appear.
     */
    private final ArrayList<DeviceInfo> devices = new ArrayList<>();
    private BleDeviceAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateStep(inflater, container, R.layout.frag_ble_list, "adddevice_Choose_your_speaker");
        adapter = new BleDeviceAdapter(getActivity(), devices);
        adapter.setOnItemClickListener(this::onPicked);
        ((ListView) root.findViewById(R.id.vble_list)).setAdapter(adapter);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scanning starts on every resume and stops in onPause, so opening the Wi-Fi step or
        // leaving the app ends the scan.
        LeScanManager.getInstance().startScan(this);
    }

    @Override
    public void onPause() {
        LeScanManager.getInstance().stopScan();
        super.onPause();
    }

    @Override
    public void onResponse(DeviceInfo info) {
        // A linear search by identification keeps duplicates out. A speaker heard again, for
        // example in a new scan after a resume, is ignored because the list field keeps earlier
        // results.
        for (DeviceInfo known : devices) {
            if (known.getIdentification().equals(info.getIdentification())) {
                return;
            }
        }
        devices.add(info);
        adapter.notifyDataSetChanged();
    }

    /**
     * Nothing happens when a scan ends; the list keeps what it found.
     */
    @Override
    public void onFinish() {
    }

    private void onPicked(DeviceInfo info) {
        // Static, so it outlives this fragment until BleConfigFragment reads it when it starts.
        selectedDevice = info;
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_BLE_PWD);
    }

    @Override
    public void onBackClick() {
        // Back pops only this step.
        getParentFragmentManager().popBackStack();
    }
}
