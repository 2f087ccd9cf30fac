package com.galsaza.model;

/**
 * Where a speaker's commands go: its address and transport scheme.
 */
public class DeviceInfoParam {

    /**
     * Read together with security to build the address for commands.
     */
    public String IP;
    /** "http", "https", "https 2.0" or "https 3.0"; null means http. */
    public String security;
}
