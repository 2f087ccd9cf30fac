package com.galsaza.action.vtuner;

import android.os.Build;

/**
 * The app's vTuner partner figures, sent with each token request.
 */
public class VTunerConfig {

    public static String getVendorId() {
        return "sackit";
    }

    public static String getVendorKey() {
        return "sackit-vtuner";
    }

    /** The phone's model. */
    public static String getModelName() {
        // The phone's model, not the speaker's.
        return Build.MODEL;
    }

    /** The app's version. */
    public static String getVersionName() {
        // Fixed text, not read from the installed package.
        return "1.0";
    }
}
