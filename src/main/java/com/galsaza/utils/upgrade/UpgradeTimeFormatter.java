package com.galsaza.utils.upgrade;

import com.galsaza.view.iotaccountcontrol.util.JsonParser;

import java.util.Locale;

/**
 * Reads the automatic-upgrade window from the speaker's settings reply and writes its times as
 * "HH:mm".
 */
public class UpgradeTimeFormatter {

    /** The settings reply, e.g. {"enable":1,"window":"02:00-05:00"}. */
    static class Settings {
        int enable;
        String window;
    }

    /** The window "HH:mm-HH:mm"; "" when automatic upgrade is off or the reply cannot be read. */
    public static String parse(String settingsResponse) {
        Settings settings = JsonParser.fromJson(settingsResponse, Settings.class);
        // Any enable value other than 1 counts as off and gives "".
        return settings == null || settings.enable != 1 || settings.window == null ? "" : settings.window;
    }

    /** One time as "HH:mm" ("2:0" gives "02:00"); text that is not hours and minutes stays as it is. */
    public static String format(String time) {
        // A null time throws here, before the try. "2:0" splits into "2" and "0".
        String[] parts = time.trim().split(":");
        try {
            return String.format(Locale.US, "%02d:%02d", Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        } catch (RuntimeException e) {
            // A failed parseInt or a missing minute part is caught here, and the trimmed text is
            // returned.
            return time.trim();
        }
    }
}
