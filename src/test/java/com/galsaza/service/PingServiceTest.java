/*
 * Tests the service the app starts when it launches. Its foreground notification shows the current
 * track, its next and play buttons drive the speaker, and its sweep marks found speakers as
 * reachable. startedService takes the intent the app queued and runs it through create and
 * startCommand. shownNotification inflates the latest foreground notification's remote views, so
 * texts can be read and buttons clicked. After each test the service is destroyed and every
 * album-info observer is removed.
 */
package com.galsaza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galsaza.SpeakerTest;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.sackit.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.teleal.cling.registry.Registry;

import java.util.LinkedHashMap;
import java.util.Map;

public class PingServiceTest extends SpeakerTest {

    /**
     * Every test has to assign this through startedService, because stopTheService destroys it
     * without checking.
     */
    private ServiceController<PingService> service = null;

    @After
    public void stopTheService() {
        service.destroy();
        AlbumInfoNotifier.getInstance().deleteObservers();
    }

    /** The service the program started at its start, created and started. */
    private ServiceController<PingService> startedService() {
        // This is the intent the app recorded when it started the service, and the assert checks
        // that it targets PingService.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PingService.class.getName(), started.getComponent().getClassName());
        // The service is built from that same intent and given one start command, with flags 0 and
        // start id 1.
        return Robolectric.buildService(PingService.class, started).create().startCommand(0, 1);
    }

    /** The notification's view as the phone shows it. */
    private View shownNotification() {
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // Each call inflates a new view tree from the newest notification, so a check made after a
        // click sees the updated texts.
        return notification.contentView.apply(service.get(), new FrameLayout(service.get()));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theNotificationShowsWhatPlaysAndItsButtonsDriveTheSpeaker() {
        currentDevice();
        speaker.queueName = "Evening";
        speaker.tracks.clear();
        // Two tracks are queued, so next has a second title and artist to show.
        for (String[] t : new String[][] {{"One", "Ann"}, {"Two", "Bob"}}) {
            Map<String, String> track = new LinkedHashMap<String, String>();
            track.put("title", t[0]);
            track.put("artist", t[1]);
            speaker.tracks.add(track);
        }
        speaker.index = 0;
        // The app has loaded the track before the service starts, which then shows no song.
        waitFor(() -> "One".equals(WAApplication.instance.selectedDevice.devInfoExt.albumInfo.title));
        service = startedService();
        assertEquals("No song", text(shownNotification(), R.id.notification_text_title));

        // The click goes through the inflated notification's button, as a tap on the phone would.
        shownNotification().findViewById(R.id.notification_button_next).performClick();
        // The wait needs both conditions: the speaker has moved to track 1, and a newer
        // notification shows its title.
        waitFor(() -> speaker.index == 1 && text(shownNotification(), R.id.notification_text_title).equals("Two"));
        assertEquals("Bob", text(shownNotification(), R.id.notification_text_artist));

        shownNotification().findViewById(R.id.notification_button_play).performClick();
        // Play sends its command to the speaker, and the test waits until the speaker reports that
        // it is not playing.
        waitFor(() -> !speaker.playing);
    }

    @Test
    public void theSweepFindsTheFoundSpeakersReachable() {
        DeviceItem device = currentDevice();
        Registry registry = DeviceManager.getInstance().getUpnpService().getRegistry();
        // The reachable map is emptied and the searching flag is set before the service starts, so
        // any entry that appears comes from this sweep.
        WAApplication.isSearchingDevices = true;
        WAApplication.reachableDeviceMap.clear();
        service = startedService();
        waitFor(() -> WAApplication.reachableDeviceMap.containsKey(device.uuid));
        WAApplication.isSearchingDevices = false;
        // A speaker that answers stays in the UPnP registry after the sweep.
        long end = System.currentTimeMillis() + 1000;
        // For a full second, every check finds at least one remote device still in the registry.
        while (System.currentTimeMillis() < end) {
            assertFalse(registry.getRemoteDevices().isEmpty());
        }
        // The sweep leaves exactly one device in the list, and the current and selected devices
        // stay the same object.
        assertEquals(1, DeviceManager.getInstance().getDeviceList().size());
        assertSame(device, WAApplication.instance.currentDevice);
        assertSame(device, WAApplication.instance.selectedDevice);
    }
}
