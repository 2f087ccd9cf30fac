package com.galsaza.model;

import com.google.gson.Gson;

/**
 * A speaker's status as its status query reports it; each JSON key fills the field of the same
 * name, and a key the speaker leaves out stays null.
 */
public class DeviceProperty {

    public String uuid;
    public String DeviceName;
    public String ssid;
    public String essid;
    public String rssi;
    public String hideSSID;
    public String SSIDStrategy;
    public String securemode;
    /**
     * psk starts empty and mcu_ver_new starts as "0"; every other text field starts null.
     */
    public String psk = "";
    public String security;
    public String firmware;
    public String release;
    public String mcu_ver;
    public String mcu_ver_new = "0";
    public String NewVer;
    public String mac;
    public String language;
    /**
     * The number fields start at 0, not null.
     */
    public int languages;
    public Object zipcode;
    public String timeZone;
    public String alexa_ver;
    public String project;
    public int capability;
    public int cap1;
    public int internet;
    public int build_backup;
    public int update_check_count;
    /** "HH:mm-HH:mm" from the settings query, or empty. */
    public String silenceUpgradeTime;
    /** What the speaker plays from, e.g. "SONGLIST-NETWORK" or "HDMI". */
    public String PlayMedium;

    /**
     * Marked transient, so Gson neither reads nor writes it.
     */
    private transient boolean cancelClick = false;

    /** Tells the project types that have the virtual-surround and midnight rows. */
    public static class projectTypes {

        public static boolean isTypeA(String project) {
            // These are prefix tests: "SOUNDBAR_X" is type A and "TV1" is type B; null is neither.
            return project != null && project.startsWith("SOUNDBAR");
        }

        public static boolean isTypeB(String project) {
            return project != null && project.startsWith("TV");
        }
    }

    public static DeviceProperty withJsonConvert(String json) {
        // Gson gives null for empty input, and this turns it into an IllegalArgumentException;
        // malformed JSON throws from Gson itself.
        DeviceProperty property = new Gson().fromJson(json, DeviceProperty.class);
        if (property == null) {
            throw new IllegalArgumentException("empty status");
        }
        return property;
    }

    /** 1 when the speaker is online. */
    public int getInternet() {
        return internet;
    }

    public boolean hasNewVersion() {
        // null, "" and "0" all mean no new version; any other text, such as "1.2", means there is
        // one.
        return NewVer != null && NewVer.length() > 0 && !NewVer.equals("0");
    }

    /** True when the speaker runs its backup firmware. */
    public boolean isBuildBackup() {
        // Only the value 1 counts as the backup build.
        return build_backup == 1;
    }

    /** Records that the user answered the upgrade prompt. */
    public void setCancelClick(boolean clicked) {
        cancelClick = clicked;
    }
}
