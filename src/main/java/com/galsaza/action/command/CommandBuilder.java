/*
 * Produces the URL strings for commands sent to a speaker, without sending anything. Most public
 * methods go through url(), which puts the prefix DeviceRequester.baseUrl(dev) in front of the
 * text from command(). command() joins a command name and its arguments, URL-encoding each
 * argument. A few methods skip that path: queryPropertyUrl and logUrl take a bare host and secure
 * flag, the slaveUrl pair addresses the master's IP with secure false, and commandUrl appends its
 * text as given. The class holds no state.
 */
package com.galsaza.action.command;

import android.net.Uri;

import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.DeviceRequester;

/**
 * Builds the speaker's command URLs: the speaker's command prefix, a command name and, after a
 * colon, its URL-encoded arguments.
 */
public class CommandBuilder {

    /**
     * The speaker decides the prefix, and every argument reaches the URL only through command(),
     * so each one is encoded.
     */
    private static String url(DeviceItem dev, String command, Object... args) {
        return DeviceRequester.baseUrl(dev) + command(command, args);
    }

    /**
     * Example: command("setDeviceName", "Living Room") gives "setDeviceName:Living%20Room", and
     * with no arguments the result is just the name.
     */
    private static String command(String command, Object... args) {
        StringBuilder sb = new StringBuilder(command);
        for (int i = 0; i < args.length; i++) {
            // Each argument goes through String.valueOf, so an int 3 becomes "3" and a null
            // argument becomes the text "null". The separating colons are added unencoded, while a
            // colon inside an argument is encoded as %3A, so it cannot be read as a separator.
            sb.append(':').append(Uri.encode(String.valueOf(args[i])));
        }
        return sb.toString();
    }

    public static String propertyUrl(DeviceItem dev) {
        return url(dev, "getStatusEx");
    }

    /** The status of a slave, asked through its master. */
    public static String propertyUrl(DeviceItem dev, String slaveIp) {
        return url(dev, "getSlaveStatus", slaveIp);
    }

    /**
     * Used when only a host is known; host and secure go straight to DeviceRequester.baseUrl.
     */
    public static String queryPropertyUrl(String ip, boolean secure) {
        return DeviceRequester.baseUrl(ip, secure) + "getStatusEx";
    }

    public static String logUrl(String ip, boolean secure) {
        return DeviceRequester.baseUrl(ip, secure) + "getDebugInfo";
    }

    public static String debugLogUrl(DeviceItem dev) {
        return url(dev, "getDebugInfo");
    }

    public static String statusUrl(DeviceItem dev) {
        return url(dev, "getStatus");
    }

    public static String statusUrl(DeviceItem dev, String command) {
        return url(dev, "getStatus", command);
    }

    public static String statusInfoUrl(DeviceItem dev) {
        return url(dev, "getStatusInfo");
    }

    public static String infoUrl(DeviceItem dev) {
        return url(dev, "getDeviceInfo");
    }

    /** Sets the speaker's prompt language. */
    public static String infoUrl(DeviceItem dev, String language) {
        return url(dev, "setLanguage", language);
    }

    public static String wifiListUrl(DeviceItem dev) {
        return url(dev, "getWifiApList");
    }

    /** Sets (flag 1, with the password) or clears (flag 0) the hotspot password. */
    public static String flagUrl(DeviceItem dev, int flag, String password) {
        // Both flag and password are always appended, so with flag 0 the caller's password value
        // is still the second argument.
        return url(dev, "setPassword", flag, password);
    }

    /**
     * command is appended verbatim, with no colon and no encoding, so the caller must already have
     * built and encoded it.
     */
    public static String commandUrl(DeviceItem dev, String command) {
        return DeviceRequester.baseUrl(dev) + command;
    }

    /** Asks the speaker to look for new firmware. */
    public static String queryUrl(DeviceItem dev) {
        return url(dev, "checkNewFirmware");
    }

    public static String presetUrl(DeviceItem dev, int preset) {
        return url(dev, "playPreset", preset);
    }

    public static String nameUrl(DeviceItem dev, String name) {
        return url(dev, "setDeviceName", name);
    }

    /** Sets the hidden-SSID flag or the hotspot strategy. */
    public static String labelUrl(DeviceItem dev, String value) {
        return url(dev, "setHotspot", value);
    }

    /**
     * Same command as fetchUrl, with the index as its only argument.
     */
    public static String countUrl(DeviceItem dev, int index) {
        return url(dev, "getValue", index);
    }

    public static String fetchUrl(DeviceItem dev) {
        return url(dev, "getValue");
    }

    public static String idUrl(DeviceItem dev, String id) {
        return url(dev, "setContentId", id);
    }

    public static String keyUrl(DeviceItem dev, String key) {
        return url(dev, "setKey", key);
    }

    public static String tokenUrl(DeviceItem dev, String token) {
        return url(dev, "setToken", token);
    }

    public static String versionUrl(DeviceItem dev) {
        return url(dev, "getVersion");
    }

    /**
     * Gives the same URL as statusUrl(dev).
     */
    public static String defaultUrl(DeviceItem dev) {
        return url(dev, "getStatus");
    }

    /** The slave's status, asked through its master at masterIp. */
    public static String slaveUrl(DeviceItem dev, String masterIp) {
        // The URL is addressed to the master, not to dev; dev only supplies its IP as the
        // argument, and the master is always addressed with secure false.
        return DeviceRequester.baseUrl(masterIp, false) + command("getSlaveStatus", dev.IP);
    }

    public static String slaveUrl(DeviceItem dev, String masterIp, int index) {
        return DeviceRequester.baseUrl(masterIp, false) + command("setSlaveIndex", dev.IP, index);
    }

    public static String numberUrl(DeviceItem dev, int number) {
        return url(dev, "setNumber", number);
    }

    public static String toggleUrl(DeviceItem dev, int count) {
        return url(dev, "setCount", count);
    }

    public static String toggleUrl(DeviceItem dev, boolean open) {
        // The boolean is sent as 1 or 0.
        return url(dev, "setSwitch", open ? 1 : 0);
    }

    public static String indexUrl(DeviceItem dev, int index) {
        return url(dev, "setIndex", index);
    }

    public static String firmwareServerUrl(DeviceItem dev) {
        return url(dev, "getUpdateServer");
    }

    public static String setUpdateServerUrl(DeviceItem dev, String server) {
        return url(dev, "setUpdateServer", server);
    }

    public static String timezoneUrl(DeviceItem dev, String offset, String dst, String zoneId) {
        // The three values are encoded separately, in the order offset, dst, zoneId.
        return url(dev, "setTimeZone", offset, dst, zoneId);
    }

    public static String timeOffsetUrl(DeviceItem dev, float offset) {
        // The float goes through String.valueOf, so 5.5f is sent as "5.5" and -3f as "-3.0".
        return url(dev, "setTimeOffset", offset);
    }

    /** The automatic-upgrade settings. */
    public static String settingsUrl(DeviceItem dev) {
        return url(dev, "getUpgradeSettings");
    }

    /** Turns automatic upgrade off (window null) or on within the window "HH:mm-HH:mm". */
    public static String autoUpgradeUrl(DeviceItem dev, String window) {
        // Example: window "02:00-04:00" gives "setAutoUpgrade:1:02%3A00-04%3A00", because the
        // colons inside the window are encoded.
        return window == null ? url(dev, "setAutoUpgrade", 0) : url(dev, "setAutoUpgrade", 1, window);
    }

    public static String valueUrl(DeviceItem dev, String value) {
        return url(dev, "setValue", value);
    }

    public static String optionUrl(DeviceItem dev, String option) {
        return url(dev, "setOption", option);
    }

    public static String batteryUrl(DeviceItem dev) {
        return url(dev, "getBattery");
    }

    /** Resets the speaker to its factory settings. */
    public static String resetUrl(DeviceItem dev) {
        return url(dev, "restoreToDefault");
    }

    /** Sets the speaker's hotspot SSID. */
    public static String ssidUrl(DeviceItem dev, String ssid) {
        return url(dev, "setSsid", ssid);
    }
}
