package com.galsaza.model;

/**
 * One Wi-Fi access point as a speaker reports it in its scan list.
 */
public class WifiApInfo {

    /**
     * This is a plain holder; it keeps whatever values it is given, with no checks.
     */
    public String ssid;
    public String bssid;
    public String auth;
    public String encry;
    public int channel;
    public int extch;
    public int rssi;
}
