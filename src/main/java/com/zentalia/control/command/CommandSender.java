package com.zentalia.control.command;

/**
 * Sends a pass-through command string ("MCU+PAS+...&") to a speaker.
 */
public interface CommandSender {

    /**
     * Returns nothing; no reply or failure comes back through this call.
     */
    void send(String command);
}
