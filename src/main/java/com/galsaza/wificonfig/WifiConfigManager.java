package com.galsaza.wificonfig;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own memory of the password of each speaker hotspot, by SSID.
 */
public class WifiConfigManager {

    private final SharedPreferences prefs;

    public WifiConfigManager(Context context) {
        // The application context keeps this manager from holding on to an activity or fragment.
        prefs = context.getApplicationContext().getSharedPreferences("wifi_config", Context.MODE_PRIVATE);
    }

    /** Stores the password for the SSID; an empty or null password forgets it. */
    public void saveConfig(String ssid, String password) {
        // A null SSID is ignored; nothing is stored or removed.
        if (ssid == null) {
            return;
        }
        if (password == null || password.isEmpty()) {
            prefs.edit().remove(ssid).apply();
        } else {
            prefs.edit().putString(ssid, password).apply();
        }
    }
}
