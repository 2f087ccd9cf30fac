/*
 * Checks the launcher's Current queue view against the speaker's track list. Each test refills the
 * speaker with three tracks, the second current and paused, opens the entry and waits until the
 * list shows the expected row count. Taps, queue changes on the speaker and changes of play medium
 * are then traced to the list, the speaker, the play statistics and the PingService notification.
 * Observers left on AlbumInfoNotifier are removed after each test, so pages from earlier tests get
 * no updates.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.SpeakerTest;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.sackit.R;
import com.galsaza.service.PingService;
import com.zentalia.statisticslibrary.StatisticManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import config.ThemeConfig;

public class CurrentQueueFragmentTest extends SpeakerTest {

    @BeforeClass
    public static void playFromTheSongList() {
        // Set once for the class: a song-list medium, whose queue the page shows.
        speaker.status.put("PlayMedium", "SONGLIST-NETWORK");
    }

    @Before
    public void fillTheQueue() {
        speaker.queueName = "Road trip";
        speaker.tracks.clear();
        speaker.tracks.add(track("One", "Ann", "Tidal"));
        speaker.tracks.add(track("Two", "Bob", "Tidal"));
        speaker.tracks.add(track("Three", "Cid", "Deezer"));
        // Index 1 makes Two the marked track.
        speaker.index = 1;
        speaker.playing = false;
    }

    @After
    public void forgetThePages() {
        AlbumInfoNotifier.getInstance().deleteObservers();
    }

    static Map<String, String> track(String title, String artist, String source) {
        // The linked map keeps the keys in insertion order; playUri is a fixed prefix plus the
        // title.
        Map<String, String> track = new LinkedHashMap<String, String>();
        track.put("title", title);
        track.put("artist", artist);
        track.put("playUri", "http://songs.example/" + title);
        track.put("source", source);
        return track;
    }

    /** Opens the launcher's "Current queue" entry once the speaker's status is loaded. */
    private static MusicContentPagersActivity openQueue() {
        // Called only for its effect; the returned item is not needed.
        currentDevice();
        MusicContentPagersActivity launcher = Robolectric.buildActivity(MusicContentPagersActivity.class).setup().get();
        tapEntry(launcher, "Current queue");
        // Lets 20 ms of main-looper time pass so the tapped entry can start loading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return launcher;
    }

    private static ListView shownList(MusicContentPagersActivity launcher, int rows) {
        ListView list = (ListView) launcher.findViewById(R.id.vlist);
        // Waits for the list to be visible, to have an adapter and to hold exactly the expected
        // count.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() == rows);
        // The ListView has no child views until laid out; populateItems creates them so getChildAt
        // works.
        shadowOf(list).populateItems();
        return list;
    }

    private static TextView title(ListView list, int row) {
        return (TextView) list.getChildAt(row).findViewById(android.R.id.text1);
    }

    @Test
    public void theQueueShowsTheSpeakersTracksWithThePlayingOneMarked() {
        MusicContentPagersActivity launcher = openQueue();
        ListView list = shownList(launcher, 3);
        assertEquals("One", title(list, 0).getText().toString());
        assertEquals("Three", title(list, 2).getText().toString());
        // Only the current track, at index 1, takes the theme's primary color; the others use the
        // text color.
        assertEquals(ThemeConfig.primaryColor, title(list, 1).getCurrentTextColor());
        assertEquals(ThemeConfig.textColor, title(list, 0).getCurrentTextColor());
        assertEquals(View.INVISIBLE, launcher.findViewById(R.id.vhint).getVisibility());
        assertEquals("CURRENT", ((TextView) launcher.findViewById(R.id.vtitle)).getText().toString());
    }

    @Test
    public void tappingATrackPlaysItAndReportsThePlay() throws Exception {
        MusicContentPagersActivity launcher = openQueue();
        ListView list = shownList(launcher, 3);
        // Tapping the third row makes the speaker switch to index 2 and play.
        list.getChildAt(2).performClick();
        waitFor(() -> speaker.index == 2 && speaker.playing);
        assertEquals(View.GONE, launcher.findViewById(R.id.vmenu).getVisibility());
        // The play record carries the tapped track's source and the speaker's uuid.
        assertEquals("Deezer", field(lastPlayRecord(), "source"));
        assertEquals(currentDevice().devStatus.uuid, field(lastPlayRecord(), "deviceUid"));
        // What the speaker plays now comes back as an album update, and the list marks it.
        waitFor(() -> "Three".equals(currentDevice().devInfoExt.albumInfo.title));
        waitFor(() -> {
            // Re-populated on each try, because the list redraws when the album update arrives.
            shadowOf(list).populateItems();
            return title(list, 2).getCurrentTextColor() == ThemeConfig.primaryColor;
        });
    }

    @Test
    public void aQueueChangeMadeOnTheSpeakerReachesTheListAndTheNotification() {
        MusicContentPagersActivity launcher = openQueue();
        shownList(launcher, 3);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The PingService intent the app started is run by hand, since Robolectric only records
        // started services.
        ServiceController<PingService> service = Robolectric.buildService(PingService.class, started).create().startCommand(0, 1);
        // Both changes are made under the speaker's lock, so no answer sees the fourth track
        // without its index.
        synchronized (speaker) {
            speaker.tracks.add(track("Four", "Dee", "Tidal"));
            speaker.index = 3;
        }
        ListView list = shownList(launcher, 4);
        assertEquals("Four", title(list, 3).getText().toString());
        waitFor(() -> {
            Notification shown = shadowOf(service.get()).getLastForegroundNotification();
            // The notification's RemoteViews are inflated to read the title text.
            View text = shown.contentView.apply(service.get(), new FrameLayout(service.get()));
            return ((TextView) text.findViewById(R.id.notification_text_title)).getText().toString().equals("Four");
        });
        service.destroy();
    }

    @Test
    public void onlySongListMediaHaveAQueueToShow() {
        DeviceItem device = currentDevice();
        String[] media = {"HDMI", "SPOTIFY", "songlist-local"};
        // The lower-case songlist-local still shows the list, so the song-list match ignores case.
        boolean[] shown = {false, false, true};
        for (int i = 0; i < media.length; i++) {
            String medium = media[i];
            speaker.status.put("PlayMedium", medium);
            WAApplication.instance.pollService.requestRefresh(device.uuid);
            // Waits for the refresh to bring the new medium into the device item before opening
            // the page.
            waitFor(() -> device.devInfoExt.getDlnaPlayMedium().equals(medium));
            MusicContentPagersActivity launcher = openQueue();
            if (shown[i]) {
                shownList(launcher, 3);
            } else {
                // Other media show the hint and hide the list; the medium names each failing
                // assertion.
                assertEquals(medium, View.VISIBLE, launcher.findViewById(R.id.vhint).getVisibility());
                assertEquals(medium, View.INVISIBLE, launcher.findViewById(R.id.vlist).getVisibility());
            }
        }
        // Restores the class's medium for later tests.
        speaker.status.put("PlayMedium", "SONGLIST-NETWORK");
    }

    private static Object lastPlayRecord() throws Exception {
        List<?> records = StatisticManager.getInstance().getRecords();
        // The newest record is the last; an empty list would throw.
        return records.get(records.size() - 1);
    }

    /** Reads a field of a stand-in that keeps its records to itself. */
    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the record's own class, not at its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
