package com.galsaza.service;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galsaza.action.DeviceCommands;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The speakers found on the network. Each device the UPnP registry finds becomes a DeviceItem
 * once its status is loaded; the first one becomes the device the screens work on.
 */
public class DeviceManager implements RegistryListener {

    private static final DeviceManager instance = new DeviceManager();

    /**
     * Copy-on-write, so findDevice can iterate while a status callback adds a speaker, with no
     * ConcurrentModificationException.
     */
    private final List<DeviceItem> devices = new CopyOnWriteArrayList<DeviceItem>();
    private AndroidUpnpService upnpService = null;

    public static DeviceManager getInstance() {
        return instance;
    }

    /** Forgets the speakers found so far and searches again. */
    public void startDiscovery() {
        // Every speaker drops out of the list until the new search finds it and its status loads
        // again.
        devices.clear();
        if (upnpService != null) {
            // Only one UPnP service runs at a time; the old one is shut down before it is
            // replaced.
            upnpService.shutdown();
        }
        upnpService = new AndroidUpnpService();
        // The listener is registered before the search, so replies to it reach remoteDeviceAdded.
        upnpService.getRegistry().addListener(this);
        upnpService.search();
    }

    public AndroidUpnpService getUpnpService() {
        return upnpService;
    }

    /**
     * A speaker joins the list only after its status loads; until then findDevice and
     * getConnection do not see it.
     */
    @Override
    public void remoteDeviceAdded(Registry registry, RemoteDevice remoteDevice) {
        // A speaker found again keeps the item held for its uuid.
        DeviceItem item = findDevice(remoteDevice.getIdentity().getUdn());
        if (item == null) {
            item = new DeviceItem();
            item.uuid = remoteDevice.getIdentity().getUdn();
        }
        item.IP = remoteDevice.getIdentity().getHost();
        item.Name = remoteDevice.getFriendlyName();
        // If the status fails to load, a new speaker stays out of the list.
        loadStatus(item);
    }

    /** Loads the status of the speaker with this uuid again. */
    public void requestRefresh(String uuid) {
        DeviceItem item = findDevice(uuid);
        if (item != null) {
            loadStatus(item);
        }
    }

    private void loadStatus(final DeviceItem item) {
        DeviceCommands.loadDeviceProperty(item, new DeviceCommands.DevicePropertyCallback() {
            @Override
            public void onSuccess(String content, DeviceProperty property) {
                // The UPnP friendly name stays when the status carries no name.
                item.Name = property.DeviceName == null ? item.Name : property.DeviceName;
                item.ssidName = property.ssid == null ? "" : property.ssid;
                item.project = property.project == null ? "" : property.project;
                item.devInfoExt.setVerUpdateFlag(property.hasNewVersion() ? 1 : 0);
                item.devInfoExt.setDlnaPlayMedium(property.PlayMedium);
                // A speaker found again is the same item and is not added twice.
                if (!devices.contains(item)) {
                    devices.add(item);
                }
                // This must follow the add: getConnection returns null for a uuid that is not in
                // the list.
                DeviceServiceManager.getInstance().getConnection(item.uuid).subscribe();
                WAApplication app = WAApplication.instance;
                // The current speaker loaded again (a new item after its reboot) stays the current one.
                if (app.currentDevice == null || app.currentDevice.uuid.equals(item.uuid)) {
                    app.currentDevice = item;
                    app.selectedDevice = item;
                }
                // The broadcast goes last, so receivers read the updated list and current speaker.
                LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("UPDATE_DEVICE_PROPERTIES"));
            }

            @Override
            public void onFailure(Throwable error) {
                // Failure changes nothing: no item fields are set and the list is untouched.
                error.printStackTrace();
            }
        });
    }

    /**
     * Returns null when no speaker has this uuid, including for a null uuid.
     */
    public DeviceItem findDevice(String uuid) {
        for (DeviceItem item : devices) {
            if (item.uuid.equals(uuid)) {
                return item;
            }
        }
        return null;
    }

    /** The master of a slave, whose Router holds the master's uuid. */
    public DeviceItem findDeviceByRouter(String router) {
        return findDevice(router);
    }

    public DeviceItem getDeviceItemByMac(String mac) {
        for (DeviceItem item : devices) {
            // Case is ignored in the MAC match; items without a devStatus and a null mac match
            // nothing.
            if (item.devStatus != null && mac != null && mac.equalsIgnoreCase(item.devStatus.mac)) {
                return item;
            }
        }
        return null;
    }

    public List<DeviceItem> getDeviceList() {
        // A copy: callers may change it without touching the found list.
        return new ArrayList<DeviceItem>(devices);
    }

    public boolean hasDevices() {
        return !devices.isEmpty();
    }

    public void removeDevice(String uuid) {
        DeviceItem item = findDevice(uuid);
        if (item != null) {
            devices.remove(item);
            // Out of the UPnP registry too, so that discovery finds it again once it answers.
            upnpService.getRegistry().removeDevice(new RemoteDeviceIdentity(uuid, item.IP));
        }
    }
}
