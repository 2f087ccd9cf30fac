package com.ixreno.manager.time;

public interface Callback {

    void onResult(String device, String event, String message);

}
