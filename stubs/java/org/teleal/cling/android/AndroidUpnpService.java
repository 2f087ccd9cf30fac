/*
 * Stand-in for the UPnP stack's Android service, which is not served: it owns the registry and,
 * in place of SSDP, searches the hosts that the setting (system property) "speaker.hosts" names,
 * a comma-separated host:port list.
 */
package org.teleal.cling.android;

import org.teleal.cling.registry.Registry;

/**
 * Cling's AndroidUpnpService is an interface with no search or shutdown; searching belongs to its
 * ControlPoint.
 */
public class AndroidUpnpService {

    private final Registry registry = new Registry();
    private volatile boolean running = true;

    /** The registry of found devices. */
    public Registry getRegistry() {
        return registry;
    }

    /**
     * Searches the configured hosts on a background thread every half second until shutdown, as
     * the devices' announcements keep coming; a device the registry does not hold is added to it.
     */
    public void search() {
        final String hosts = System.getProperty("speaker.hosts", "");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    for (String host : hosts.split(",")) {
                        if (host.trim().length() > 0 && !registry.holds(host.trim())) {
                            registry.discover(host.trim());
                        }
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "upnp-search");
        thread.setDaemon(true);
        thread.start();
    }

    public void shutdown() {
        running = false;
    }
}
