package com.galsaza.action.security;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * How each speaker, by host, is spoken to: "http", "https", "https 2.0" or "https 3.0".
 */
public class SecurityModeStore {

    /**
     * A concurrent map, so it can be set and read from any thread. A null host or mode throws
     * NullPointerException.
     */
    private static final Map<String, String> MODES = new ConcurrentHashMap<String, String>();

    public static void setSecurityMode(String host, String mode) {
        // A later report for the same host replaces the earlier mode.
        MODES.put(host, mode);
    }

    /** Null for a host no speaker reported. */
    public static String getSecurityMode(String host) {
        return MODES.get(host);
    }
}
