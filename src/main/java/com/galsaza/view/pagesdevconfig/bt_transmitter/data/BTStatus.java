package com.galsaza.view.pagesdevconfig.bt_transmitter.data;

/**
 * A Bluetooth-transmitter status sent to the speaker.
 */
public class BTStatus {

    /**
     * The whole status the speaker is sent; BTStatus carries nothing else.
     */
    public int mServer;
}
