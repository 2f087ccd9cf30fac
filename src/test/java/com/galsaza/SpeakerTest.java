package com.galsaza;

import static org.junit.Assert.fail;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import standin.Speaker;

/**
 * Base of the tests that run the app against the stand-in speaker on loopback: the speaker starts
 * before the app, and the setting "speaker.hosts" points discovery at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SpeakerTest {

	protected static Speaker speaker;

	@BeforeClass
	public static void startSpeaker() throws Exception {
		speaker = new Speaker();
		System.setProperty("speaker.hosts", speaker.start(0));
	}

	@AfterClass
	public static void stopSpeaker() {
		speaker.stop();
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The device the start found. */
	protected static DeviceItem currentDevice() {
		waitFor(() -> WAApplication.instance.currentDevice != null);
		return WAApplication.instance.currentDevice;
	}
}
