/*
 * Holds BLE scan settings: fast-scan flag, a ScanSettings scan mode and a service UUID. Instances
 * come only from Builder.build(), which copies the builder's fields. The builder shown has no
 * setters, so build() yields the defaults.
 */
package com.ixreno.manager.config;

import android.bluetooth.le.ScanSettings;

public class Config {

    private boolean fastBleScan = false;
    /**
     * Holds a ScanSettings SCAN_MODE constant, balanced by default.
     */
    private int scanMode = ScanSettings.SCAN_MODE_BALANCED;
    private String serviceUuid = "";

    private Config() {
    }

    public boolean isFastBleScan() {
        return fastBleScan;
    }

    public int getScanMode() {
        return scanMode;
    }

    public String getServiceUuid() {
        return serviceUuid;
    }

    public static class Builder {
        private boolean fastBleScan = false;
        private int scanMode = ScanSettings.SCAN_MODE_BALANCED;
        private String serviceUuid = "";

        public Config build() {
            Config config = new Config();
            // Config has no setters, so these values are fixed once build returns.
            config.fastBleScan = fastBleScan;
            config.scanMode = scanMode;
            config.serviceUuid = serviceUuid;
            return config;
        }
    }

}
