package com.galsaza.model.capability;

/**
 * A speaker's capability bits: one word (such as the language mask) or the two status words
 * `capability` and `cap1`.
 */
public class CapabilityMask {

    final long bits;

    public CapabilityMask(int flags) {
        // The mask stops a negative int from filling bits 32..63: -1 gives 0xffffffff.
        bits = flags & 0xffffffffL;
    }

    /** Bits 0..31 come from capability, bits 32..63 from cap1. */
    public CapabilityMask(int capability, int cap1) {
        // cap1 needs no mask because the shift drops its sign bits; capability 5 and cap1 1 give
        // 0x100000005.
        bits = (capability & 0xffffffffL) | ((long) cap1 << 32);
    }
}
