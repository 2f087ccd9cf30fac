package com.galsaza.model;

/**
 * One speaker as the app knows it: identity, address, names, its master when grouped, its last
 * status and its bass/treble state.
 */
public class DeviceItem {

    /**
     * The key for finding the speaker's connection, and the id carried in its messages.
     */
    public String uuid = "";
    /** Host, may carry ":port". */
    public String IP = "";
    public String Name = "";
    /** The speaker's own hotspot SSID. */
    public String ssidName = "";
    /** "slave" when the speaker is grouped under a master. */
    public String pendSlave = "";
    /** On a slave, the master's uuid. */
    public String Router = "";
    public String project = "";

    /**
     * Starts as null; check it before reading the status.
     */
    public DeviceProperty devStatus = null;
    public DeviceInfoExt devInfoExt = new DeviceInfoExt();

    /** The speaker's last bass/treble reply; empty until it answered. */
    public String bass_trebleResult = null;
    /**
     * Filled from the speaker's pass-through report; each value is 0 until that report arrives.
     */
    public int bassValue = 0;
    public int trebleVlue = 0;
    public int vsValue = 0;
    public int mValue = 0;

    @Override
    public String toString() {
        // Shows only the name, uuid and IP.
        return "DeviceItem{" + Name + ", " + uuid + ", " + IP + "}";
    }
}
