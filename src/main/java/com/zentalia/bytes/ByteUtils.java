package com.zentalia.bytes;

public class ByteUtils {

    /**
     * Extracts 32-bit data from buffer to an integer value in little-endian format.
     */
    public static int readIntLE(byte[] buf, int offset) {
        // Each byte is masked after shifting because Java bytes are signed and would otherwise
        // sign-extend into the higher bits. For example, bytes 0x01 0x00 0x00 0x80 give
        // 0x80000001.
        return (buf[offset] & 0xff) + ((buf[offset + 1] << 8) & 0xff00) + ((buf[offset + 2] << 16) & 0xff0000)
                + ((buf[offset + 3] << 24) & 0xff000000);
    }

    /**
     * Sets integer value as 32-bit data to the buffer in little-endian format.
     */
    public static void writeIntLE(byte[] buf, int offset, int value) {
        // Writes the lowest byte first. The cast to byte keeps only the low 8 bits of each shifted
        // value.
        buf[offset] = (byte) (value & 0xff);
        buf[offset + 1] = (byte) ((value & 0xff00) >> 8);
        buf[offset + 2] = (byte) ((value & 0xff0000) >> 16);
        buf[offset + 3] = (byte) ((value & 0xff000000) >> 24);
    }

    public static long toUnsignedLong(int value) {
        return value & 0xffffffffL;
    }
}
