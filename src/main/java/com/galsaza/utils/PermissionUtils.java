package com.galsaza.utils;

import android.app.Activity;
import android.widget.Toast;

/**
 * What the app does when the user answers the location permission request.
 */
public class PermissionUtils {

    /**
     * Only a toast; the permission is not asked for again.
     */
    public static void showPermissionDenied(Activity activity) {
        Toast.makeText(activity, "Location permission denied: nearby speakers and Wi-Fi networks cannot be found.",
                Toast.LENGTH_LONG).show();
    }

    /** Nothing waits on the grant: the scans read the permission when they start. */
    public static void onPermissionGranted() {
    }
}
