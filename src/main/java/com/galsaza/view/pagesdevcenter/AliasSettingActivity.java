package com.galsaza.view.pagesdevcenter;

import android.app.Activity;

import com.galsaza.model.DeviceWFUPItem;

/**
 * Placeholder for the rename page (written by the device-centre issue): the speaker it renames.
 */
public class AliasSettingActivity extends Activity {

	public static DeviceWFUPItem deviceWfupItem;
}
