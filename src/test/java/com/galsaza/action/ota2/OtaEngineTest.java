/*
 * Tests two things: how the speaker's status replies are parsed, and how an AbstractOtaListener
 * turns stage reports into paced steps on the main looper. Robolectric keeps the main looper
 * paused, so idleMainLooper advances virtual time and runs whatever steps fall due in it. recorder
 * writes each step, each stop and each completed device into the caller's list and array. The
 * tests then read the newest entry with last.
 */
package com.galsaza.action.ota2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.galsaza.action.ota2.model.OtaStatus;
import com.galsaza.action.ota2.update.AbstractOtaListener;
import com.galsaza.model.DeviceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OtaEngineTest {

    @Test
    public void parsesTheSpeakersStatusReplies() {
        // A JSON reply with numeric status and progress gives a status object carrying both
        // values.
        OtaStatus status = OtaStatus.parse("{\"status\":3,\"progress\":40}");
        assertEquals(3, status.getStatus());
        assertEquals(40, status.getProgress());
        // A status sent as the string "6" still parses, and a fractional progress of 12.7 does not
        // stop the parse.
        assertEquals(6, OtaStatus.parse("{\"status\":\"6\",\"progress\":12.7}").getStatus());
        // A reply without progress, a status that is not a number, and text that is not JSON all
        // give null rather than an object.
        assertNull(OtaStatus.parse("{\"status\":1}"));
        assertNull(OtaStatus.parse("{\"status\":\"busy\",\"progress\":0}"));
        assertNull(OtaStatus.parse("unknown command"));
    }

    /** Each report moves a counter of 100 points a stage over 5 s; a stop drops the steps due, 300 completes. */
    @Test
    public void countsTheStagesOfTheReports() {
        List<String> seen = new ArrayList<>();
        DeviceItem[] completed = new DeviceItem[1];
        AbstractOtaListener listener = recorder(seen, completed);
        listener.onStatusChanged(report(1, 50, 0, 0));
        // At 95 ms a step, the 50 points from 0 take 50 steps and 4.75 s, so all of them fit in
        // the 5 s and the list holds exactly 50 entries.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(50, seen.size());
        assertEquals("1:50/0/0", last(seen));
        listener.onStatusChanged(report(3, 100, 40, 0));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("3:100/40/0", last(seen));
        // The finished report is checked with no idling, so it reaches onStatus at once instead of
        // being paced.
        listener.onStatusChanged(report(8, 100, 100, 100));
        assertEquals("8:100/100/100", last(seen));
        // The write report is followed by a stop before any time passes, so none of its steps run
        // and the stop is the last entry.
        listener.onStatusChanged(report(3, 100, 60, 0));
        listener.onStopped(report(5, 0, 0, 0));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("stopped 5", last(seen));

        DeviceItem device = new DeviceItem();
        listener.onStart(device);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Only the first character is read as the stage, which works here because 6 is a single
        // digit.
        assertEquals(6, Integer.parseInt(last(seen).substring(0, 1)));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The completion arrives about 5 s after onStart and carries the very device object that
        // was passed in.
        assertSame(device, completed[0]);
    }

    /** A report that comes while the steps of an earlier one are pending takes their place. */
    @Test
    public void aNewReportReplacesThePendingSteps() {
        List<String> seen = new ArrayList<>();
        AbstractOtaListener listener = recorder(seen, new DeviceItem[1]);
        listener.onStatusChanged(report(1, 50, 0, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // 1000 ms at 95 ms a step gives 10 whole steps, so the counter stands at 10 of 50.
        assertEquals("1:10/0/0", last(seen));
        // 50 points to go, one step each 95 ms as before: only the new report's steps count.
        listener.onStatusChanged(report(1, 60, 0, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // From 10 toward 60, 2000 / 95 gives 21 more steps, which leaves the counter at 31.
        assertEquals("1:31/0/0", last(seen));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("1:60/0/0", last(seen));

        // The finished update's status stays, with no step of the write report after it.
        listener.onStatusChanged(report(3, 100, 40, 0));
        // One second into the write report's steps, the finished report arrives and its status has
        // to remain the last one.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        listener.onStatusChanged(report(8, 100, 100, 100));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("8:100/100/100", last(seen));
    }

    /** Notes each step as "stage:download/update/reboot", each stop, and the device of the completion. */
    private static AbstractOtaListener recorder(List<String> seen, DeviceItem[] completed) {
        return new AbstractOtaListener() {
            @Override
            public void onStatus(OtaStatus status) {
                // Each step is written as stage:download/update/reboot, for example "1:50/0/0".
                seen.add(status.getStatus() + ":" + status.getDownloadPercent() + "/" + status.getUpdatePercent() + "/" + status.getRebootPercent());
            }

            @Override
            public void onComplete(DeviceItem device) {
                // A one-slot array, so the anonymous listener can hand the device back to the
                // test.
                completed[0] = device;
            }

            @Override
            public void onStage(OtaStatus status) {
                seen.add("stopped " + status.getStatus());
            }
        };
    }

    private static OtaStatus report(int stage, int download, int update, int reboot) {
        // The second constructor argument is 0, and only the three percentages are set afterwards.
        OtaStatus status = new OtaStatus(stage, 0);
        status.setDownloadPercent(download);
        status.setUpdatePercent(update);
        status.setRebootPercent(reboot);
        return status;
    }

    private static String last(List<String> seen) {
        // Throws if nothing has been recorded yet.
        return seen.get(seen.size() - 1);
    }
}
