/*
 * Stand-in for the UPnP stack's registry listener (see AndroidUpnpService).
 */
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.RemoteDevice;

public interface RegistryListener {

    /**
     * Only the add event exists here; Cling's listener also has discovery, update, removal,
     * local-device and shutdown methods.
     */
    void remoteDeviceAdded(Registry registry, RemoteDevice device);
}
