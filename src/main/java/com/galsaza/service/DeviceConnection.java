package com.galsaza.service;

import com.galsaza.model.DeviceItem;
import com.galsaza.service.callback.DlnaCallback;
import com.galsaza.utils.http.DeviceRequester;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.view.pagesdevcenter.equalizersettings.event.EqStatusEvent;
import com.zentalia.control.command.CommandSender;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * The control channel to one speaker: each action is a POST of its argument to
 * http://&lt;IP&gt;/upnp/&lt;Action&gt;, and the speaker's reply is the action's "Result".
 */
public class DeviceConnection {

	/** Sends pass-through command strings to the speaker and takes in its report. */
	public class Client implements CommandSender {

		public void sendCommand(String command) {
			action("PassThrough", command, new DlnaCallback() {
				@Override
				public void onSuccess(Map result) {
					readReport((String) result.get("Result"));
				}
			});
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

	/**
	 * Takes the speaker's pass-through report, "MCU+PAS+EQ:&lt;name&gt;:&lt;value&gt;&amp;" for bass, treble,
	 * vs and midnight, into the device, and posts bass and treble for the EQ page.
	 */
	private void readReport(String report) {
		device.bass_trebleResult = report;
		for (String entry : report.split("&")) {
			String key = entry.substring(0, entry.lastIndexOf(':') + 1);
			int value = Integer.parseInt(entry.substring(key.length()));
			if (key.equals("MCU+PAS+EQ:bass:")) {
				device.bassValue = value;
				EventBus.getDefault().post(new EqStatusEvent(device.uuid, key, value));
			} else if (key.equals("MCU+PAS+EQ:treble:")) {
				device.trebleVlue = value;
				EventBus.getDefault().post(new EqStatusEvent(device.uuid, key, value));
			} else if (key.equals("MCU+PAS+EQ:vs:")) {
				device.vsValue = value;
			} else if (key.equals("MCU+PAS+EQ:midnight:")) {
				device.mValue = value;
			}
		}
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
