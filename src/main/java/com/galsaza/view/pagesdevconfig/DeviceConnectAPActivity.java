package com.galsaza.view.pagesdevconfig;

import android.app.Activity;

/**
 * The page that connects to a speaker through its own hotspot; only named here.
 */
public class DeviceConnectAPActivity extends Activity {
}
