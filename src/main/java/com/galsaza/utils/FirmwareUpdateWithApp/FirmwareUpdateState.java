package com.galsaza.utils.FirmwareUpdateWithApp;

/**
 * Whether a firmware upgrade has been started from the app.
 */
public class FirmwareUpdateState {

	public static boolean upgrading = false;
}
