package com.galsaza.view.pagesdevconfig;

import androidx.fragment.app.FragmentActivity;

/**
 * The firmware-upgrade page.
 */
public class DeviceUpgradeActivity extends FragmentActivity {
}
