/*
 * Tests the EQ fragment inside ContainerActivity. The bars follow the speaker, drags and the reset
 * button set it, the page copes with opening before any speaker answers and with resuming while
 * the speaker is out of the list, and a report arriving just after a drag leaves the bar alone.
 * openEq keeps the page and both bars in fields for the steps that follow.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.SeekBar;

import com.galsaza.SpeakerTest;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.sackit.R;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.pagesmsccontent.ContainerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class EqualizerFragmentTest extends SpeakerTest {

    private ActivityController<ContainerActivity> page;
    private SeekBar bass;
    private SeekBar treble;

    private void openEq() {
        page = Robolectric.buildActivity(ContainerActivity.class, openEntry("EQ")).setup();
        bass = page.get().findViewById(R.id.vseekbar1);
        treble = page.get().findViewById(R.id.vseekbar2);
    }

    @Test
    public void barsShowTheSpeakerAndDragsAndResetSetIt() {
        speaker.sound.put("bass", 2);
        speaker.sound.put("treble", -3);
        openEq();
        // Each bar shows the value plus 5, so bass 2 gives 7 and treble -3 gives 2.
        waitFor(() -> bass.getProgress() == 7 && treble.getProgress() == 2);

        drag(bass, 9);
        drag(treble, 0);
        // Progress 9 gives bass 4, and progress 0 gives treble -5.
        waitFor(() -> speaker.sound.get("bass") == 4 && speaker.sound.get("treble") == -5);
        // Reset sets both values on the speaker to 0, and both bars go back to 5.
        page.get().findViewById(R.id.vbtn5).performClick();
        waitFor(() -> speaker.sound.get("bass") == 0 && speaker.sound.get("treble") == 0);
        assertEquals(5, bass.getProgress());
        assertEquals(5, treble.getProgress());

        page.get().findViewById(R.id.vback).performClick();
        assertTrue(page.get().isFinishing());
        page.pause();
    }

    @Test
    public void opensWithoutASpeakerAndResumesWithoutItsConnection() {
        // As the system restores the page in a new process, before any speaker has answered.
        synchronized (speaker) {
            // The intent names the EQ fragment directly, as a restored page would, instead of
            // coming from the launcher entry.
            Intent eq = new Intent(WAApplication.instance, ContainerActivity.class).putExtra("FRAGMENT_TAG", "EQ");
            page = Robolectric.buildActivity(ContainerActivity.class, eq).setup();
            // While the speaker's lock is held, this drag happens before any speaker has answered.
            drag(page.get().findViewById(R.id.vseekbar1), 8);
            page.get().findViewById(R.id.vback).performClick();
            assertTrue(page.get().isFinishing());
            page.pause().stop().destroy();
        }

        openEq();
        // As when the speaker reboots: dropped from the list until discovery finds it again.
        DeviceManager.getInstance().removeDevice(currentDevice().uuid);
        // Resuming while the device is out of the list must not break the page, and the test then
        // waits for discovery to add it back.
        page.pause().resume();
        waitFor(() -> DeviceManager.getInstance().findDevice(currentDevice().uuid) != null);
        page.pause();
    }

    @Test
    public void speakerReportsWithinASecondOfADragLeaveTheBarAlone() throws InterruptedException {
        openEq();
        DeviceItem device = currentDevice();
        // The first bass and treble reply has to be in before the drag, so that later changes to
        // bassValue come from replies.
        waitFor(() -> device.bass_trebleResult != null);
        drag(bass, 8);
        // Progress 8 gives bass 3.
        waitFor(() -> device.bassValue == 3);
        // The speaker's bass changes at the speaker; the treble drag's query reports it at once.
        speaker.sound.put("bass", -5);
        drag(treble, 6);
        waitFor(() -> device.bassValue == -5);
        // The device has taken the reported -5, but because that report came within a second of
        // the drag, the bar stays at 8.
        assertEquals(8, bass.getProgress());

        Thread.sleep(1000);
        page.pause().resume();
        // After a second has passed and the page has resumed, the bar follows the report: -5 + 5 =
        // 0.
        waitFor(() -> bass.getProgress() == 0);
        page.pause();
    }
}
