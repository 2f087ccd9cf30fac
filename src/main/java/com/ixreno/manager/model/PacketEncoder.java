/*
 * Builds a frame of 'P','L', the message type and the payload length, each as two little-endian
 * bytes, then the payload in the default charset. For example, type 0x0102 and "hi" give
 * 'P','L',0x02,0x01,0x02,0x00,'h','i'.
 */
package com.ixreno.manager.model;

public class PacketEncoder {

    public static byte[] encode(int msgType, String msg) {
        int len = msg.getBytes().length;
        byte[] data = msg.getBytes();

        byte[] frame = new byte[6 + len];

        int index = 0;
        // prefix bytes
        frame[index++] = 'P';
        frame[index++] = 'L';
        // msg type
        frame[index++] = (byte) (msgType & 0xff);
        frame[index++] = (byte) ((msgType >> 8) & 0xff);

        // msg length
        frame[index++] = (byte) (len & 0xff);
        // Only the low 16 bits of the length are written, so payloads over 65535 bytes wrap.
        frame[index++] = (byte) ((len >> 8) & 0xff);

        // copy data
        System.arraycopy(data, 0, frame, index, data.length);

        return frame;
    }

}
