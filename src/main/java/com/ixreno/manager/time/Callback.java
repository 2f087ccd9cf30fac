package com.ixreno.manager.time;

/**
 * Receives one result as tag, level and payload strings.
 */
public interface Callback {

    void onResult(String tag, String level, String payload);

}
