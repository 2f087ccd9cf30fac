// Stand-in for the BLE library com.clj.fastble (not served): a device as the library knows it.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

/**
 * A Bluetooth device with its last signal strength and advertising data.
 */
public class BleDevice {

    private final BluetoothDevice device;
    private final int rssi;
    private final byte[] scanRecord;

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    /** The device address. */
    public String getMac() {
        // A null device throws here, where the library's BleDevice answers null.
        return device.getAddress();
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** The advertising data. */
    public byte[] getScanRecord() {
        return scanRecord;
    }

    /** The signal strength in dBm. */
    public int getRssi() {
        return rssi;
    }
}
