/*
 * Reassembles one message from chunks. The Builder fixes type, sequence and the expected total
 * length, and build allocates that many bytes. append copies each chunk at the current position,
 * so bytes land in call order. toText returns the text only once exactly length bytes have
 * arrived.
 */
package com.ixreno.manager.model;

public class FrameBuffer {

    private int type = 0;
    private int sequence = 0;
    private int length = 0;
    private int position = 0;
    private byte[] data;

    private FrameBuffer() {
    }

    public int getSequence() {
        return sequence;
    }

    /**
     * A chunk larger than the remaining space makes System.arraycopy throw
     * IndexOutOfBoundsException before position changes. For example, with length 10, appends of 6
     * then 4 bytes fill the buffer.
     */
    public void append(byte[] bytes) {
        if (null == bytes) {
            return;
        }
        int length = bytes.length;
        System.arraycopy(bytes, 0, data, position, length);
        position += length;
    }

    public String toText() {
        // A partial buffer returns null; a full one is decoded with the platform default charset.
        if (length == position) {
            return new String(data);
        }
        return null;
    }

    public static class Builder {
        private int sequence;
        private int type = 0;
        private int length;

        public Builder(int type, int sequence, int length) {
            this.type = type;
            this.sequence = sequence;
            this.length = length;
        }

        public FrameBuffer build() {
            FrameBuffer frameBuffer = new FrameBuffer();
            frameBuffer.sequence = sequence;
            frameBuffer.type = type;
            frameBuffer.length = length;
            // A negative length here throws NegativeArraySizeException.
            frameBuffer.data = new byte[frameBuffer.length];
            return frameBuffer;
        }
    }

}
