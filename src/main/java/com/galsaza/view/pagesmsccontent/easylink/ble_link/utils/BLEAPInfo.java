/*
 * Holds one access point entry from a device's AP list reply.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.utils;

import java.io.Serializable;

public class BLEAPInfo implements Serializable {
    /**
     * Copied as-is into the auth key of the credentials JSON that BleSetupManager sends for the
     * matched entry.
     */
    private String auth;
    private String bssid;
    private int channel;
    private String encry;
    private int extch;
    private int rssi;
    /**
     * BleSetupManager compares this with the target network name, encoded first when the device
     * protocol calls for it; the first equal entry wins.
     */
    private String ssid;

    public String getAuth() {
        return this.auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getBssid() {
        return this.bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public int getChannel() {
        return this.channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getEncry() {
        return this.encry;
    }

    public void setEncry(String encry) {
        this.encry = encry;
    }

    public int getExtch() {
        return this.extch;
    }

    public void setExtch(int extch) {
        this.extch = extch;
    }

    public int getRssi() {
        return this.rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getSsid() {
        return this.ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
