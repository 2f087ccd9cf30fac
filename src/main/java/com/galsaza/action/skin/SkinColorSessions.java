/*
 * Keeps the skin choice in the private preferences file "skin_color". Every read and write goes
 * through prefs(), which returns null until WAApplication.instance is set. Until then, reads give
 * the defaults (type 0, path null) and writes are dropped. Writes use apply(), so later reads in
 * this process see the new value at once, while the disk write finishes in the background.
 */
package com.galsaza.action.skin;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

/**
 * Remembers the chosen skin across runs: its type (0 black, 1 violet, 2 white), APK path and
 * package name.
 */
public class SkinColorSessions {

    private static final String PREFS = "skin_color";

    public static int getSkinType() {
        SharedPreferences prefs = prefs();
        return prefs == null ? 0 : prefs.getInt("skin_type", 0);
    }

    public static void saveSkinType(int type) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putInt("skin_type", type).apply();
        }
    }

    /** The saved skin APK's path, or null when no skin is saved. */
    public static String getSkinResourcePath() {
        SharedPreferences prefs = prefs();
        // A path never saved reads as null, which is also the answer before the application
        // exists.
        return prefs == null ? null : prefs.getString("skin_resource_path", null);
    }

    public static void saveSkinResourcePath(String path) {
        saveString("skin_resource_path", path);
    }

    public static void saveSkinPackName(String packName) {
        saveString("skin_pack_name", packName);
    }

    /**
     * For SharedPreferences, putString with a null value removes the key, so saving a null path
     * clears it.
     */
    private static void saveString(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }

    private static SharedPreferences prefs() {
        WAApplication app = WAApplication.instance;
        return app == null ? null : app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
