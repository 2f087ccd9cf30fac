package com.galsaza.utils;

/**
 * Wi-Fi signal helpers.
 */
public class SignalUtils {

    /** Signal quality 0..100 from an RSSI in dBm: -100 dBm or less is 0, -50 dBm or more is 100. */
    public static int toPercent(String rssi) {
        try {
            int dbm = Integer.parseInt(rssi.trim());
            // Each dBm is 2 percent: -70 gives 60, -40 gives 120 and is clamped to 100, -120 is
            // clamped to 0.
            return Math.max(0, Math.min(100, 2 * (dbm + 100)));
        } catch (RuntimeException e) {
            // Null or non-numeric input (NullPointerException, NumberFormatException) counts as no
            // signal.
            return 0;
        }
    }

    /** Second gate, beside AppConfig.showSetupNextPage, for the page after setup; always on. */
    public static boolean isEnabled() {
        return true;
    }
}
