package com.galsaza.model;

/**
 * A speaker handed to the rename screen together with how it was found ("upnp").
 */
public class DeviceWFUPItem {

    /**
     * Both references are fixed at construction; the DeviceItem they point to can still change.
     */
    public final String source;
    public final DeviceItem device;

    public DeviceWFUPItem(String source, DeviceItem device) {
        this.source = source;
        this.device = device;
    }
}
