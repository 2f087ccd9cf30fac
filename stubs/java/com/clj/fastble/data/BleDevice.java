// Stand-in for the BLE library com.clj.fastble (not served): a device as the library knows it,
// under the obfuscated names the app spells.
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

    /** Its key: the device address. */
    public String a() {
        return device.getAddress();
    }

    public BluetoothDevice d() {
        return device;
    }

    /** The advertising data. */
    public byte[] e() {
        return scanRecord;
    }

    /** The signal strength in dBm. */
    public int f() {
        return rssi;
    }
}
