package com.galsaza;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.sackit.R;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    /**
     * One speaker per test class, shared by all its tests.
     */
    protected static Speaker speaker;

    @BeforeClass
    public static void startSpeaker() throws Exception {
        speaker = new Speaker();
        // Set in @BeforeClass, before Robolectric builds the app for the first test, so discovery
        // reads it.
        System.setProperty("speaker.hosts", speaker.start(0));
    }

    @AfterClass
    public static void stopSpeaker() {
        speaker.stop();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        // Wall-clock deadline: the looper runs and the sleeps below count toward the 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Runs posted main-thread work, so callbacks delivered there can change the condition.
            ShadowLooper.idleMainLooper();
            try {
                // Gives background threads time to answer between looper runs.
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

    /** Starts the launcher once the speaker is found, taps its menu entry and returns the intent it started. */
    protected static Intent openEntry(String title) {
        MusicContentPagersActivity launcher = Robolectric.buildActivity(MusicContentPagersActivity.class).setup().get();
        // Waits until discovery has found the speaker before tapping.
        currentDevice();
        tapEntry(launcher, title);
        // Null if the tap started no activity.
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** Taps the launcher's menu entry of that title, as a user does. */
    protected static void tapEntry(MusicContentPagersActivity launcher, String title) {
        ViewGroup menu = launcher.findViewById(R.id.vmenu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Every child of the menu must be a Button, or the cast throws.
            Button entry = (Button) menu.getChildAt(i);
            // Every entry with exactly this title is clicked; if none matches, nothing is tapped.
            if (entry.getText().toString().equals(title)) {
                entry.performClick();
            }
        }
    }

    /** Drags the bar's thumb to progress and lets go, as a finger does. */
    protected static void drag(SeekBar bar, int progress) {
        // Maps progress to x inside the padding: width 200, padding 10 each side, max 100 and
        // progress 50 give x = 10 + 180 * 50 / 100 = 100.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
            // All three events share one timestamp and the bar's vertical middle.
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0));
        }
    }
}
