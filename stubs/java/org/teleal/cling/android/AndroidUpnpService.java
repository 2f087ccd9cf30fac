/*
 * Stand-in for the UPnP stack's Android service, which is not served: it owns the registry and,
 * in place of SSDP, searches the hosts that the setting (system property) "speaker.hosts" names,
 * a comma-separated host:port list. Members keep the names the app's code calls.
 */
package org.teleal.cling.android;

import org.teleal.cling.registry.Registry;

public class AndroidUpnpService {

	private final Registry registry = new Registry();

	/** The registry of found devices. */
	public Registry b() {
		return registry;
	}

	/** Searches the configured hosts on a background thread; each answer is added to the registry. */
	public void search() {
		final String hosts = System.getProperty("speaker.hosts", "");
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (String host : hosts.split(",")) {
					if (host.trim().length() > 0) {
						registry.discover(host.trim());
					}
				}
			}
		}, "upnp-search").start();
	}
}
