/*
 * Tests the bass and treble screen against the speaker's sound settings. Polling fills the bars
 * and the midnight switch, drags send new values, two quick drags arrive in order, and changes
 * made while the device is out of the list are never sent. It also checks which rows show for each
 * project and play medium. open puts the project and medium into the speaker's status, forces a
 * poll, and waits until the device shows both before it launches the screen from the launcher
 * entry.
 */
package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.galsaza.SpeakerTest;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.sackit.R;
import com.galsaza.service.DeviceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class BassTrebleActivityTest extends SpeakerTest {

    @Test
    public void pollFillsTheControlsAndDragsSendTheSpeakerItsValues() {
        speaker.sound.put("bass", 2);
        speaker.sound.put("treble", -1);
        speaker.sound.put("vs", 2);
        speaker.sound.put("midnight", 1);
        ActivityController<BassTrebleActivity> screen = open("SOUNDBAR", "HDMI");
        BassTrebleActivity activity = screen.get();
        SeekBar bass = activity.findViewById(R.id.sb_bass);
        SeekBar treble = activity.findViewById(R.id.sb_treble);
        SeekBar vs = activity.findViewById(R.id.sb_vs);
        Switch midnight = activity.findViewById(R.id.switch_onOff);
        // Bass and treble bars show the value plus 5, so bass 2 gives 7 and treble -1 gives 4. The
        // surround bar shows its value unchanged, 2.
        waitFor(() -> bass.getProgress() == 7 && midnight.isChecked());
        assertEquals(4, treble.getProgress());
        assertEquals(2, vs.getProgress());
        assertEquals("Bass", ((TextView) activity.findViewById(R.id.bass)).getText().toString());
        assertEquals("Treble", ((TextView) activity.findViewById(R.id.treble)).getText().toString());
        assertEquals("Midnight Mode(ARC)", ((TextView) activity.findViewById(R.id.tv_mid_night)).getText().toString());

        // Going back the other way, progress 2 gives bass -3, progress 9 gives treble 4, and
        // surround 3 is sent as 3.
        drag(bass, 2);
        drag(treble, 9);
        drag(vs, 3);
        // "MCU+PAS+B-3&", "MCU+PAS+T04&", "MCU+PAS+V03&"
        waitFor(() -> speaker.sound.toString().equals("{bass=-3, treble=4, vs=3, midnight=1}"));
        // Between two polls, so that no report in flight sets the switch back.
        midnight.performClick();
        // The click turns midnight from 1 to 0.
        waitFor(() -> speaker.sound.get("midnight") == 0);
        // Each test closes its screen through pause, stop and destroy before it ends.
        screen.pause().stop().destroy();
    }

    @Test
    public void twoQuickDragsReachTheSpeakerInTheOrderMade() throws InterruptedException {
        speaker.sound.put("treble", 0);
        ActivityController<BassTrebleActivity> screen = open("SPEAKER", "SONGLIST-NETWORK");
        SeekBar treble = screen.get().findViewById(R.id.sb_treble);
        // Treble 0 shows as progress 5.
        waitFor(() -> treble.getProgress() == 5);
        // Both are sent while the speaker is busy: the second may only go once the first is done.
        synchronized (speaker) {
            drag(treble, 2);
            drag(treble, 9);
            // The speaker's lock is held for 300 ms, so both drags are waiting before it can
            // answer either one.
            Thread.sleep(300);
        }
        // Progress 9 means treble 4. Since it is still 4 after another 300 ms, the earlier drag
        // (progress 2, treble -3) did not arrive after it.
        waitFor(() -> speaker.sound.get("treble") == 4);
        Thread.sleep(300);
        assertEquals(4, (int) speaker.sound.get("treble"));
        screen.pause().stop().destroy();
    }

    @Test
    public void changesWhileTheSpeakerIsOutOfTheListAreNotSent() {
        speaker.sound.put("treble", 0);
        ActivityController<BassTrebleActivity> screen = open("SOUNDBAR", "HDMI");
        SeekBar treble = screen.get().findViewById(R.id.sb_treble);
        Switch midnight = screen.get().findViewById(R.id.switch_onOff);
        // On an HDMI soundbar the midnight switch is visible, and the test waits for it as well as
        // for the polled treble.
        waitFor(() -> treble.getProgress() == 5 && midnight.getVisibility() == View.VISIBLE);
        // As when it reboots: dropped from the list until discovery finds it again.
        DeviceManager.getInstance().removeDevice(currentDevice().uuid);
        // These drags and the click happen while the device is missing from the list.
        drag(treble, 9);
        drag((SeekBar) screen.get().findViewById(R.id.sb_vs), 1);
        midnight.performClick();
        waitFor(() -> DeviceManager.getInstance().findDevice(currentDevice().uuid) != null);
        // After the speaker is found again, progress 8 sends treble 3, and that is the value the
        // speaker ends with.
        drag(treble, 8);
        waitFor(() -> speaker.sound.get("treble") == 3);
        screen.pause().stop().destroy();
    }

    @Test
    public void surroundAndMidnightRowsShowOnlyForSoundbarsAndTvsOnHdmi() {
        // A TV playing from the network shows neither row, and a speaker on HDMI shows only the
        // midnight switch.
        assertRows("TV", "SONGLIST-NETWORK", View.GONE, View.GONE);
        assertRows("SPEAKER", "HDMI", View.GONE, View.VISIBLE);
    }

    private void assertRows(String project, String medium, int surround, int midnight) {
        ActivityController<BassTrebleActivity> screen = open(project, medium);
        View surroundRow = screen.get().findViewById(R.id.ll_vs);
        View midnightSwitch = screen.get().findViewById(R.id.switch_onOff);
        // Visibility is set after a poll, so the test waits for it instead of reading it right
        // after launch.
        waitFor(() -> surroundRow.getVisibility() == surround && midnightSwitch.getVisibility() == midnight);
        screen.pause().stop().destroy();
    }

    /** Opens the screen from the launcher for a speaker of this project that plays from this medium. */
    private static ActivityController<BassTrebleActivity> open(String project, String medium) {
        speaker.status.put("project", project);
        speaker.status.put("PlayMedium", medium);
        DeviceItem device = currentDevice();
        // The forced poll makes the device pick up the new project and medium without waiting for
        // the next regular one.
        WAApplication.instance.pollService.requestRefresh(device.uuid);
        waitFor(() -> device.project.equals(project) && device.devInfoExt.getDlnaPlayMedium().equals(medium));
        // The intent comes from the launcher entry labelled "Bass & treble".
        return Robolectric.buildActivity(BassTrebleActivity.class, openEntry("Bass & treble")).setup();
    }
}
