package com.galsaza.view.pagesmsccontent.easylink.ble_link.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.galsaza.sackit.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.fragment.BleSetupFragment;

import config.ThemeConfig;

/**
 * The failure step of BLE set-up: the speaker did not join the network. Try again, or Back, starts
 * the set-up again from its first step.
 */
public class BleFailedFragment extends BleSetupFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateStep(inflater, container, R.layout.frag_ble_failed, "adddevice_Fail");
        ((TextView) root.findViewById(R.id.vble_failed_info)).setTextColor(ThemeConfig.textColor);
        // Try again does exactly what Back does.
        root.findViewById(R.id.vble_retry).setOnClickListener(v -> onBackClick());
        return root;
    }

    @Override
    public void onBackClick() {
        // Every back-stack entry is popped first, so the earlier steps do not stay under the new
        // first step.
        getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ((LinkDeviceAddActivity) getActivity()).goToStepWithStack(LinkDeviceAddActivity.STEPLINK.LINK_BLE_WPS, false);
    }
}
