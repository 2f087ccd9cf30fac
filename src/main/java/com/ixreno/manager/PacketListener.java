package com.ixreno.manager;

/**
 * Receives each packet a connected BLE device sends: its type and its text.
 */
public interface PacketListener {

    void onPacketReceived(int type, String data);

}
