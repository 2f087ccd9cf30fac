package com.galsaza.model;

/**
 * One row of the speaker-info list: its kind, title, value and how it is shown.
 */
public class DeviceSettingItem {

    /** Row kind: -1 for a section header, 0..22 for the setting rows. */
    public int type;
    /** 0 plain or switch, 1 tappable, 2 carries the firmware-update mark. */
    public int viewType;
    public String title;
    public String value;
    /**
     * A new row is visible but not enabled until it is set.
     */
    public boolean enabled;
    public boolean visible = true;
    public String securityMode;
    public String ssid;
    public String ssidStrategy;
}
