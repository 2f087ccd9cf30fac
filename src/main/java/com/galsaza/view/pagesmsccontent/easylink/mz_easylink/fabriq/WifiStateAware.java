package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

/**
 * A step told when the phone joins or leaves a Wi-Fi network.
 */
public interface WifiStateAware {

    /**
     * Implemented by steps whose content depends on the phone's current network.
     */
    void onWifiConnected();

    void onWifiDisconnected();
}
