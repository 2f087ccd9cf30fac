/*
 * Stand-in for the UPnP stack's device identity (see AndroidUpnpService): the device's UDN and
 * the host:port it answered from.
 */
package org.teleal.cling.model.meta;

public class RemoteDeviceIdentity {

    private final String udn;
    private final String host;

    public RemoteDeviceIdentity(String udn, String host) {
        this.udn = udn;
        this.host = host;
    }

    /** The device's UDN, without "uuid:". */
    public String getUdn() {
        // Cling gives a UDN object here, not text.
        return udn;
    }

    public String getHost() {
        return host;
    }
}
