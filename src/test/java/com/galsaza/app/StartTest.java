/*
 * Starts the launcher activity and checks that the app selects the speaker SpeakerTest provides.
 * The checks cover the speaker's uuid, the firmware it reports, and the header, which shows the
 * speaker's name once it has been read.
 */
package com.galsaza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.TextView;

import com.galsaza.SpeakerTest;
import com.galsaza.model.DeviceItem;
import com.galsaza.sackit.R;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends SpeakerTest {

    @Test
    public void startFindsTheSpeakerAndShowsItsName() {
        MusicContentPagersActivity activity = Robolectric.buildActivity(MusicContentPagersActivity.class).setup().get();
        // The activity runs inside the same WAApplication instance that the test inspects.
        assertSame(WAApplication.instance, activity.getApplication());

        DeviceItem device = currentDevice();
        assertSame(device, WAApplication.instance.selectedDevice);
        assertEquals(speaker.status.get("uuid"), device.uuid);
        assertEquals("4.2.8020", device.devStatus.firmware);
        TextView head = activity.findViewById(R.id.view_head);
        // The name arrives after the speaker answers, so the test waits for it instead of
        // asserting at once.
        waitFor(() -> head.getText().toString().equals("Living Room"));
    }
}
