/*
 * Checks that the launcher's menu and its content pages share the screen correctly in
 * MusicContentPagersActivity. The class setup reads the speaker's port and stops the speaker, so
 * the activity starts with no speaker. The test then restarts the speaker on that same port and
 * waits until the menu entries become enabled. tap and idle drive the interface: after each click
 * they run pending fragment transactions and advance the main looper by 50 ms, so the assertions
 * see the page the click opened.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.SpeakerTest;
import com.galsaza.sackit.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MusicContentPagersActivityTest extends SpeakerTest {

    private static int port;

    /** The speaker is off when the app starts. */
    @BeforeClass
    public static void switchTheSpeakerOff() {
        // host() is split at the colon and the second part is parsed. A host of the form
        // "name:port" therefore yields the port, and the later start(port) reuses it.
        port = Integer.parseInt(speaker.host().split(":")[1]);
        speaker.stop();
    }

    private MusicContentPagersActivity launcher;

    @Test
    public void entriesWaitForASpeakerAndPagesHaveTheScreenUntilLeft() throws Exception {
        launcher = Robolectric.buildActivity(MusicContentPagersActivity.class).setup().get();
        // Before any speaker is up, only these two entries are enabled. Starting the speaker
        // enables seven, and the head then shows the speaker's name.
        assertEquals("[Skin colour, Add speaker]", enabledEntries().toString());
        speaker.start(port);
        waitFor(() -> enabledEntries().size() == 7);
        TextView head = launcher.findViewById(R.id.view_head);
        View menu = launcher.findViewById(R.id.vmenu);
        assertEquals("Living Room", head.getText().toString());

        // The sign-in page has the screen and writes its head; its back arrow leaves Amazon Music.
        tap("Amazon Music");
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals("Amazon Login", head.getText().toString());
        // With the menu gone, the content frame sits right below the head, so the page takes the
        // rest of the screen.
        assertEquals(head.getBottom(), launcher.findViewById(R.id.vcontent).getTop());
        launcher.findViewById(com.zentalia.amazonmusic_library.R.id.back_btn).performClick();
        idle();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals("Living Room", head.getText().toString());
        // Leaving also hides the loading view, so nothing from the sign-in page stays over the
        // menu.
        assertEquals(View.GONE, launcher.findViewById(R.id.vloading).getVisibility());

        // System Back leaves the sign-in page and the current queue the same way.
        for (String entry : new String[] { "Amazon Music", "Current queue" }) {
            tap(entry);
            assertEquals(entry, View.GONE, menu.getVisibility());
            launcher.onBackPressed();
            idle();
            assertEquals(entry, View.VISIBLE, menu.getVisibility());
            // Back removes the page from the content frame instead of finishing the activity,
            // which stays open after both presses.
            assertEquals(0, ((ViewGroup) launcher.findViewById(R.id.vcontent)).getChildCount());
        }
        assertFalse(launcher.isFinishing());
    }

    private List<String> enabledEntries() {
        List<String> enabled = new ArrayList<String>();
        ViewGroup menu = launcher.findViewById(R.id.vmenu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i).isEnabled()) {
                // Each enabled child is cast to Button, so the menu is expected to hold only
                // buttons.
                enabled.add(((Button) menu.getChildAt(i)).getText().toString());
            }
        }
        return enabled;
    }

    private void tap(String title) {
        tapEntry(launcher, title);
        idle();
    }

    private void idle() {
        // Running the pending transactions attaches the new page at once. The 50 ms of main-looper
        // time then lets work posted by that page run before the next assertion.
        launcher.getSupportFragmentManager().executePendingTransactions();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
