package com.galsaza.utils.upgrade;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

/**
 * The automatic-upgrade window last used on each speaker, kept on the phone by speaker uuid, so
 * that switching automatic upgrade on again can send the same window.
 */
public class SilenceUpgradeStore {

    private static final SilenceUpgradeStore instance = new SilenceUpgradeStore();

    public static SilenceUpgradeStore getInstance() {
        return instance;
    }

    private static SharedPreferences prefs() {
        // The keys of this private preferences file are speaker uuids.
        return WAApplication.instance.getSharedPreferences("silence_upgrade", Context.MODE_PRIVATE);
    }

    public void save(String window, String uuid) {
        // One key per uuid, so a new save replaces the old window. apply writes in the background,
        // and a later load already sees the value.
        prefs().edit().putString(uuid, window).apply();
    }

    /** The saved window, or null. */
    public String load(String uuid) {
        return prefs().getString(uuid, null);
    }
}
