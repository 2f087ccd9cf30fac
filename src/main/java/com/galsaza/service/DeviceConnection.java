package com.galsaza.service;

import com.galsaza.model.DeviceItem;
import com.galsaza.service.callback.DlnaCallback;
import com.galsaza.utils.http.DeviceRequester;
import com.galsaza.utils.http.HttpResponse;
import com.zentalia.control.command.CommandSender;

import java.util.HashMap;
import java.util.Map;

/**
 * The control channel to one speaker: each action is a POST of its argument to
 * http://&lt;IP&gt;/upnp/&lt;Action&gt;, and the speaker's reply is the action's "Result".
 */
public class DeviceConnection {

	/** Sends pass-through command strings to the speaker. */
	public class Client implements CommandSender {

		public void sendCommand(String command) {
			action("PassThrough", command, null);
		}

		@Override
		public void send(String command) {
			sendCommand(command);
		}
	}

	final DeviceItem device;
	private final Client client = new Client();

	DeviceConnection(DeviceItem device) {
		this.device = device;
	}

	public Client getClient() {
		return client;
	}

	public CommandSender getCommandSender() {
		return client;
	}

	/** Runs one action on the speaker; the callback may be null. */
	void action(String name, String argument, final DlnaCallback callback) {
		String url = "http://" + device.IP + "/upnp/" + name;
		DeviceRequester.forDevice(device).post(url, new DeviceRequester.ResponseListener() {
			@Override
			public void onSuccess(Object response) {
				Map<String, Object> result = new HashMap<String, Object>();
				result.put("Result", ((HttpResponse) response).content);
				if (callback != null) {
					callback.onSuccess(result);
				}
			}

			@Override
			public void onFailure(Exception e) {
				if (callback != null) {
					callback.onFailure(e);
				}
			}
		}, null, argument);
	}
}
