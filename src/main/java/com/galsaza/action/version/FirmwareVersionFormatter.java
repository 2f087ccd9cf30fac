package com.galsaza.action.version;

/**
 * A firmware version as shown to users.
 */
public class FirmwareVersionFormatter {

    /** Dotted numbers lose their leading zeros ("04.02.8020" shows as "4.2.8020"); other text stays as it is, null is "". */
    public static String format(String firmware) {
        String version = firmware == null ? "" : firmware.trim();
        // Only zeros followed by a digit are dropped, so a lone zero stays: "0" stays "0" and
        // "00.10" becomes "0.10".
        return version.matches("[0-9.]+") ? version.replaceAll("(^|\\.)0+(?=\\d)", "$1") : version;
    }
}
