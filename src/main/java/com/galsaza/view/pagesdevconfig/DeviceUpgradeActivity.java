package com.galsaza.view.pagesdevconfig;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * The firmware-upgrade page: hosts {@link FirmwareUpgradeFragment}, which runs the upgrade of
 * the current device.
 */
public class DeviceUpgradeActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the FragmentManager puts the page back itself, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FirmwareUpgradeFragment()).commit();
        }
    }
}
