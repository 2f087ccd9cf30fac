/*
 * Byte helpers for BLE advertising data: copying ranges, reading manufacturer data or the complete
 * local name from a scan record, reading integers in either byte order, and hex formatting.
 */
package com.ixreno.manager.util;

import android.util.Log;

import java.util.Arrays;

public class ByteUtils {

    /**
     * Returns null instead of throwing when the input is null or the range lies outside it; a
     * negative len still throws, since the array is allocated outside the try.
     */
    public static byte[] subBytes(byte[] input, int off, int len) {
        byte[] result = new byte[len];
        try {
            System.arraycopy(input, off, result, 0, len);
        } catch (Exception e) {
            return null;
        }
        return result;
    }

    /**
     * Each structure is a length byte, then a type byte and len-1 data bytes, hence len--. For 05
     * FF 01 02 03 04, the data is 01 02 03 04. The last 0xFF structure wins, and its data starts
     * with the two bytes read as mhigh and mlow.
     */
    public static byte[] parseManufacturerData(byte[] scanRecord) {
        if (null == scanRecord) return null;
        int position = 0;
        byte[] data = null;
        try {

            while (position < scanRecord.length) {
                int len = (int) scanRecord[position++] & 0xFF;
                // A zero length byte ends the scan, so trailing padding is skipped.
                if (len == 0) break;
                len--;
                int type = (int) scanRecord[position++] & 0xFF;
                if (type == 0xFF) {
                    // 0xFF is MANUFACTURER_SPECIFIC_DATA
                    byte mhigh = scanRecord[position + 1];
                    byte mlow = scanRecord[position];
                    data = subBytes(scanRecord, position, len);
                }
                position += len;
            }

        } catch (Exception e) {
            // On a truncated record, whatever data was found before the failure is still returned.
            Log.e("LPBLEServiceManager", "unable to parse scan record: " + Arrays.toString(scanRecord));
        }
        return data;
    }

    /**
     * Returns the first type 0x09 structure as text, or an empty string if none is found before a
     * zero length or zero type. For 04 09 'A' 'B' 'C' it returns "ABC".
     */
    public static String parseDeviceName(byte[] scanRecord) {
        String name = "";
        int index = 0;
        while (index < scanRecord.length) {
            int len = scanRecord[index++];

            if (len == 0) break;
            int type = (scanRecord[index++] & 0xFF);
            if (type == 0) break;

            // copyOfRange pads with zeros if the range runs past the end of the record.
            byte[] data = Arrays.copyOfRange(scanRecord, index, index + len - 1);

            index += len - 1;

            // 0x09 is COMPLETE_LOCAL_NAME
            if (type == 0x09) {
                name = new String(data);
                break;
            }
        }
        return name;
    }

    /**
     * Reads from the last byte down: {0x01, 0x02} gives 0x0201 = 513. Only the first four bytes
     * survive the shifts, and null gives 0.
     */
    public static int readLittleEndian(byte[] bytes) {
        int result = 0;
        if (null == bytes) return result;
        for (int i = bytes.length - 1; i >= 0; i--) {
            result = (result << 8) | (bytes[i] & 0xff);
        }
        return result;
    }

    /**
     * {0x01, 0x02} gives 258; for arrays longer than four bytes only the last four count.
     */
    public static int readBigEndian(byte[] bytes) {
        int result = 0;
        for (int i = 0; i < bytes.length; i++) {
            result = (result << 8) | (bytes[i] & 0xff);
        }
        return result;
    }

    /**
     * Each byte becomes two lowercase digits, with 0x0A giving "0a"; null or empty input returns
     * null rather than "".
     */
    public static String toHex(byte[] data) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (null == data || data.length <= 0) {
            return null;
        }
        for (int i = 0; i < data.length; i++) {
            int v = data[i] & 0xFF;
            String hexStr = Integer.toHexString(v);
            if (hexStr.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hexStr);
        }
        return stringBuilder.toString();
    }

    /**
     * Masking turns the signed byte into 0 to 255: -1 gives 255.
     */
    public static int toUnsigned(byte value) {
        return (value & 0xFF);
    }

}
