package com.galsaza.action.firmware;

/**
 * Answer of {@link FirmwareUpdateCallback#checkAndUpgrade}.
 */
public interface FirmwareUpdateListener {

    /** found: the speaker answered and names new firmware to upgrade to. */
    void onResult(boolean found);
}
