/*
 * Collects the Wi-Fi name and password, prefilled from the host activity. Next requires a
 * non-empty name, stores both values on the host and opens the configuration step, which reads
 * them when it starts.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galsaza.app.WAApplication;
import com.galsaza.sackit.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.fragment.BleSetupFragment;
import com.skin.SkinResource;

import config.ThemeConfig;

/**
 * The Wi-Fi step of BLE set-up: the name and password of the network the speaker is to join,
 * kept by the host for the configuration step that Next opens.
 */
public class BlePwdFragment extends BleSetupFragment {

    private EditText ssidInput;
    private EditText passwordInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateStep(inflater, container, R.layout.frag_ble_pwd, "devicelist_Wi_Fi_password");
        LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
        ssidInput = root.findViewById(R.id.vble_ssid);
        passwordInput = root.findViewById(R.id.vble_pwd);
        ssidInput.setText(activity.wifiSsid);
        passwordInput.setText(activity.wifiPassword);
        // Both fields take the skin's text and hint colours.
        for (EditText input : new EditText[] { ssidInput, passwordInput }) {
            input.setTextColor(ThemeConfig.textColor);
            input.setHintTextColor(ThemeConfig.hintTextColor);
        }
        root.findViewById(R.id.next).setOnClickListener(v -> onNextClick());
        return root;
    }

    @Override
    public void onNextClick() {
        LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
        String ssid = ssidInput.getText().toString();
        // Only the name is checked. An empty password is accepted, and a name of only spaces
        // passes because it is not trimmed.
        if (ssid.isEmpty()) {
            WAApplication.instance.showToast(activity, true, SkinResource.getString("adddevice_Content_is_empty"));
            return;
        }
        // Stored only after the check passes, so an empty name never reaches the host.
        activity.wifiSsid = ssid;
        activity.wifiPassword = passwordInput.getText().toString();
        activity.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_BLE_CONFIG);
    }

    @Override
    public void onBackClick() {
        // Back pops only this step and leaves the host's stored values as they were.
        getParentFragmentManager().popBackStack();
    }
}
