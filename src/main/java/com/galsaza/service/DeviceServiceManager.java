package com.galsaza.service;

import com.galsaza.model.DeviceItem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out the control channel of each found speaker.
 */
public class DeviceServiceManager {

    private static final DeviceServiceManager instance = new DeviceServiceManager();

    private final Map<String, DeviceConnection> connections = new ConcurrentHashMap<String, DeviceConnection>();

    public static DeviceServiceManager getInstance() {
        return instance;
    }

    /** The channel to the speaker with this uuid, or null when no such speaker is found. */
    public DeviceConnection getConnection(String uuid) {
        // Speakers not yet in the list get no channel and nothing is cached.
        DeviceItem device = DeviceManager.getInstance().findDevice(uuid);
        if (device == null) {
            return null;
        }
        DeviceConnection connection = connections.get(uuid);
        // A cached channel is reused only for this very item object; a new item for the same uuid
        // gets a new channel.
        if (connection == null || connection.device != device) {
            connection = new DeviceConnection(device);
            connections.put(uuid, connection);
        }
        return connection;
    }
}
