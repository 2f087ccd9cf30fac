package com.galsaza.view.pagesmsccontent.easylink.ble_link.utils;

/**
 * Text commands of the BLE 1.0 setup protocol; the speaker's replies start with "LP0.1:".
 */
public class BleProtocol {

    private static final String PREFIX = "LP0.1:";
    private static final String ERROR = PREFIX + "NETRES:ERR:CODE:";

    /** Opens a setup session. */
    public static String startCommand() {
        return PREFIX + "START";
    }

    /** Asks the speaker to join the network ssid with the password pwd. */
    public static String wifiCommand(String ssid, String pwd) {
        return PREFIX + "WIFI:" + ssid + ":" + pwd;
    }

    /** The code of a "LP0.1:NETRES:ERR:CODE:n" reply; -1 when it holds none. */
    public static int parseErrorCode(String reply) {
        try {
            // The first 22 characters are skipped without a check: "LP0.1:NETRES:ERR:CODE:7" gives
            // 7.
            return Integer.parseInt(reply.substring(ERROR.length()).trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
