package com.galsaza.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The phone's own saved Wi-Fi networks (not the app's password store, WifiConfigManager).
 */
public class WifiConfigHelper {

    private final WifiManager wifiManager;

    public WifiConfigHelper(Context context) {
        // Holds the application context, not the caller's, so no Activity is kept alive.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** Makes the phone forget the network saved for this SSID, so it does not join it with an old password. */
    public void deleteConfig(String ssid) {
        if (wifiManager == null || ssid == null) {
            return;
        }
        List<WifiConfiguration> networks;
        try {
            // A SecurityException (missing permission) means nothing is removed.
            networks = wifiManager.getConfiguredNetworks();
        } catch (SecurityException e) {
            return;
        }
        // A null list also means nothing is removed.
        if (networks == null) {
            return;
        }
        // Every saved entry that matches is removed, not just the first. A bare-name match catches
        // an SSID saved without quotes.
        for (WifiConfiguration network : networks) {
            // Android stores a UTF-8 SSID in double quotes.
            if (("\"" + ssid + "\"").equals(network.SSID) || ssid.equals(network.SSID)) {
                // The removeNetwork result is not checked.
                wifiManager.removeNetwork(network.networkId);
            }
        }
    }
}
