/*
 * Describes a scanned BLE device built from a BluetoothDevice, an identification string and a raw
 * payload. build() parses the payload: bytes 0 to 7 become four big-endian 2-byte fields, and
 * bytes 8 to 13 become a 6-byte mac. A null payload or one shorter than 14 bytes leaves the
 * numbers at 0 and mac null, so isValid returns false. toString prints the parsed fields for valid
 * devices and otherwise only the identification.
 */
package com.ixreno.manager.model;

import android.bluetooth.BluetoothDevice;

import com.ixreno.manager.util.ByteUtils;

import java.util.Arrays;

public class DeviceInfo {

    private BluetoothDevice device;
    private String name;
    private String model;
    private String identification;
    /**
     * Null until a payload of at least 14 bytes is parsed; bytes are kept in payload order.
     */
    private byte[] mac;

    // 2bytes
    private int tag = 0;
    /**
     * Each 2-byte field is read unsigned, so it ranges from 0 to 65535.
     */
    private int platform = 0;
    private int version = 0;
    private int pid = 0;

    private void parse(byte[] bytes) {
        if (null == bytes || bytes.length < 14) return;
        // For payload bytes 0x00 0x02 at offset 2, platform becomes 2.
        tag = ByteUtils.readBigEndian(ByteUtils.subBytes(bytes, 0, 2));
        platform = ByteUtils.readBigEndian(ByteUtils.subBytes(bytes, 2, 2));
        version = ByteUtils.readBigEndian(ByteUtils.subBytes(bytes, 4, 2));
        pid = ByteUtils.readBigEndian(ByteUtils.subBytes(bytes, 6, 2));
        mac = ByteUtils.subBytes(bytes, 8, 6);
    }

    @Override
    public String toString() {
        if (isValid()) {
            // "%4x" pads with spaces to four digits and replace turns them into zeros: platform 2
            // gives "   2", then "0x0002".
            return "{" +
                    "tag=" + String.format("0x%4x", tag).replace(" ", "0") +
                    ", platform=" + String.format("0x%4x", platform).replace(" ", "0") +
                    ", version=" + String.format("0x%4x", version).replace(" ", "0") +
                    ", pid=" + String.format("0x%4x", pid).replace(" ", "0") +
                    ", mac=" + Arrays.toString(mac) +
                    '}';
        }
        return "{" + "identification=" + getIdentification() + "}";
    }

    public byte[] getMac() {
        return mac;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getIdentification() {
        return identification;
    }

    public boolean isValid() {
        // Platform is never negative, so "> 0" here means non-zero.
        return tag == 19536 && platform > 0;
    }

    private DeviceInfo() {
    }

    public static class Builder {
        private BluetoothDevice device;
        /**
         * No setter exists for name or model, so build copies null for both.
         */
        private String name;
        private String model;
        private String identification;
        private byte[] payload;

        public Builder setDevice(BluetoothDevice device) {
            this.device = device;
            return this;
        }

        public Builder setIdentification(String identification) {
            this.identification = identification;
            return this;
        }

        public Builder setPayload(byte[] payload) {
            this.payload = payload;
            return this;
        }

        public DeviceInfo build() {
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.identification = identification;
            deviceInfo.device = device;
            deviceInfo.name = name;
            deviceInfo.model = model;
            // Parsed last, after the other fields are copied; the payload array itself is not
            // kept.
            deviceInfo.parse(payload);
            return deviceInfo;
        }
    }

}
