package com.galsaza.view.pagesmsccontent.amazon;

import com.galsaza.model.DeviceItem;

/**
 * What a voice-assistant page works on: the speaker, and the frame its later pages go into.
 */
public class DataInfo {

    public DeviceItem deviceItem;
    /**
     * A view id of the container the later pages go into.
     */
    public int frameId;
}
