package com.galsaza.view.pagesdevconfig;

import android.app.Activity;

/**
 * Placeholder for the firmware upgrade page (written by the firmware issue).
 */
public class DeviceUpgradeActivity extends Activity {
}
