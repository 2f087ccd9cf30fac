package com.galsaza.action;

import static org.junit.Assert.assertEquals;

import com.galsaza.SpeakerTest;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.http.RequestCallback;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class DeviceCommandsTest extends SpeakerTest {

	@Test
	public void getDevicePropertyStoresTheSpeakersStatus() {
		DeviceItem device = currentDevice();
		device.devStatus = null;
		AtomicReference<DeviceProperty> reply = new AtomicReference<>();
		DeviceCommands.getDeviceProperty(device, null, new DeviceCommands.DevicePropertyCallback() {
			@Override
			public void onSuccess(String content, DeviceProperty property) {
				reply.set(property);
			}

			@Override
			public void onFailure(Throwable error) {
			}
		});
		waitFor(() -> reply.get() != null);
		assertEquals(reply.get(), device.devStatus);
		assertEquals(speaker.status.get("mac"), device.devStatus.mac);
	}

	@Test
	public void renameChangesTheSpeakersName() {
		DeviceItem device = currentDevice();
		AtomicReference<Object> reply = new AtomicReference<>();
		DeviceCommands.requestWithName(device, "Kitchen & Hall", new RequestCallback() {
			@Override
			public void onSuccess(Object response) {
				reply.set(response);
			}
		});
		waitFor(() -> reply.get() != null);
		WAApplication.instance.pollService.requestRefresh(device.uuid);
		waitFor(() -> device.Name.equals("Kitchen & Hall"));
	}
}
