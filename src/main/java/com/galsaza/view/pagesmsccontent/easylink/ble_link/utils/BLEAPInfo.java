package com.galsaza.view.pagesmsccontent.easylink.ble_link.utils;

import java.io.Serializable;

public class BLEAPInfo implements Serializable {
    private String auth;
    private String bssid;
    private int channel;
    private String encry;
    private int extch;
    private int rssi;
    private String ssid;

    public String getAuth() {
        return this.auth;
    }

    public void setAuth(String auth2) {
        this.auth = auth2;
    }

    public String getBssid() {
        return this.bssid;
    }

    public void setBssid(String bssid2) {
        this.bssid = bssid2;
    }

    public int getChannel() {
        return this.channel;
    }

    public void setChannel(int channel2) {
        this.channel = channel2;
    }

    public String getEncry() {
        return this.encry;
    }

    public void setEncry(String encry2) {
        this.encry = encry2;
    }

    public int getExtch() {
        return this.extch;
    }

    public void setExtch(int extch2) {
        this.extch = extch2;
    }

    public int getRssi() {
        return this.rssi;
    }

    public void setRssi(int rssi2) {
        this.rssi = rssi2;
    }

    public String getSsid() {
        return this.ssid;
    }

    public void setSsid(String ssid2) {
        this.ssid = ssid2;
    }
}
