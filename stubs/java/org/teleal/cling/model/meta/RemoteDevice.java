/*
 * Stand-in for the UPnP stack's remote device (see AndroidUpnpService).
 */
package org.teleal.cling.model.meta;

public class RemoteDevice {

    private final RemoteDeviceIdentity identity;
    private final String friendlyName;

    public RemoteDevice(RemoteDeviceIdentity identity, String friendlyName) {
        this.identity = identity;
        this.friendlyName = friendlyName;
    }

    public RemoteDeviceIdentity getIdentity() {
        return identity;
    }

    /**
     * Cling keeps this name in the device's details, not on the device itself.
     */
    public String getFriendlyName() {
        return friendlyName;
    }
}
