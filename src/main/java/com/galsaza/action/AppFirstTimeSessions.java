package com.galsaza.action;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

/**
 * Whether this is the first run of the app on the phone.
 */
public class AppFirstTimeSessions {

    private static Boolean firstRun = null;

    /** True for the whole of the first run (the process that first asks), false afterwards. */
    public static synchronized boolean getAppRunFirstStatus() {
        // The value is cached on the first call so that every call in this process agrees, even
        // though the stored flag is cleared at once.
        if (firstRun == null) {
            SharedPreferences prefs = WAApplication.instance.getSharedPreferences("app_first_time", Context.MODE_PRIVATE);
            firstRun = prefs.getBoolean("first_run", true);
            if (firstRun) {
                // apply writes in the background, and the cache keeps this process seeing true.
                prefs.edit().putBoolean("first_run", false).apply();
            }
        }
        return firstRun;
    }
}
