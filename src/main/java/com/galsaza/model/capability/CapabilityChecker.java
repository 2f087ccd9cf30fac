package com.galsaza.model.capability;

/**
 * Tests single bits of a CapabilityMask.
 */
public class CapabilityChecker {

    /** Bit n is the value 1 << n (n from 0). */
    public static boolean supports(CapabilityMask mask, int bit) {
        // A null mask or a bit outside 0..63 gives false, never an exception; bit 3 tests the
        // value 8.
        return mask != null && bit >= 0 && bit < 64 && (mask.bits & (1L << bit)) != 0;
    }

    public static boolean hasCapability(CapabilityMask mask, int bit) {
        return supports(mask, bit);
    }
}
