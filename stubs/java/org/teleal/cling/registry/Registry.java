/*
 * Stand-in for the UPnP stack's device registry (see AndroidUpnpService): it reads each host's
 * device description and keeps the devices found.
 */
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Registry {

    private final List<RemoteDevice> devices = new CopyOnWriteArrayList<RemoteDevice>();
    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<RegistryListener>();

    public void addListener(RegistryListener listener) {
        listeners.add(listener);
    }

    /** The devices found. */
    public Collection<RemoteDevice> getRemoteDevices() {
        return new ArrayList<RemoteDevice>(devices);
    }

    /** Removes the device with this identity. */
    public void removeDevice(RemoteDeviceIdentity identity) {
        for (RemoteDevice device : devices) {
            if (device.getIdentity().getUdn().equals(identity.getUdn())) {
                // Cling's registry tells its listeners when a device is removed; this one removes
                // it without telling them.
                devices.remove(device);
            }
        }
    }

    /** Whether a device found at host is held. */
    public boolean holds(String host) {
        for (RemoteDevice device : devices) {
            if (device.getIdentity().getHost().equals(host)) {
                return true;
            }
        }
        return false;
    }

    /** Reads the device description at http://host/description.xml; a host that does not answer is skipped. */
    public void discover(String host) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://" + host + "/description.xml").openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            String xml = out.toString("UTF-8");
            String udn = element(xml, "UDN").replaceFirst("^uuid:", "");
            RemoteDevice device = new RemoteDevice(new RemoteDeviceIdentity(udn, host), element(xml, "friendlyName"));
            // A device found again is removed and added anew, so listeners get remoteDeviceAdded
            // for it once more, unlike in Cling.
            removeDevice(device.getIdentity());
            devices.add(device);
            for (RegistryListener listener : listeners) {
                listener.remoteDeviceAdded(this, device);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String element(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : "";
    }
}
