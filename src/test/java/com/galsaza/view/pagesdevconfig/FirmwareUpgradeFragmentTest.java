/*
 * Runs DeviceUpgradeActivity end to end: upgradeIntent reaches it from the launcher through
 * Speaker info as a user would. runUntilDialog then advances the main looper faster than real time
 * until a MessageDialog shows. Along the way it samples the three stage percentages into sorted
 * sets and notes whether the speaker left the device list. The tests then check the dialog text,
 * the sampled percentages, the speaker's firmware and how the device is found again after its
 * reboot. The sets and the flag belong to one test instance, so each test starts with them empty.
 */
package com.galsaza.view.pagesdevconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.SpeakerTest;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceSettingItem;
import com.galsaza.sackit.R;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.views.view.progress.ProgressWheel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

public class FirmwareUpgradeFragmentTest extends SpeakerTest {

    /** The percentages each stage row showed, and whether the speaker dropped out of the list. */
    private final Set<String> download = new TreeSet<>(), update = new TreeSet<>(), reboot = new TreeSet<>();
    /**
     * Set once the speaker's MAC is missing from DeviceManager at any sampled step, and never
     * cleared.
     */
    private boolean unlisted;

    @Test
    public void upgradesTheSpeakerAndFindsItAgainAfterItsReboot() {
        speaker.status.put("firmware", "4.2.8020");
        // otaFailure 0 lets the upgrade succeed; with 5 the failure test ends in the failure
        // dialog.
        speaker.otaFailure = 0;
        DeviceItem before = currentDevice();
        String mac = before.devStatus.mac;
        Activity page = startUpgrade();
        // The app-wide flag is raised as soon as the upgrade page starts.
        assertTrue(WAApplication.upgradeInProgress);
        MessageDialog done = runUntilDialog(page);

        assertEquals("Update successful", ((TextView) done.findViewById(R.id.dlg_message)).getText().toString());
        // Success offers only the confirm button.
        assertEquals(View.GONE, done.findViewById(R.id.dlg_cancel).getVisibility());
        assertEquals("DEVICE UPDATE", text(page, R.id.vtxt1));
        // Each stage showed some value strictly between 0% and 100% at least once.
        assertTrue(showsAPercent(download) && showsAPercent(update) && showsAPercent(reboot));
        assertTrue(reboot.contains("100%"));
        ProgressWheel wheel = page.findViewById(R.id.id_progresswheel);
        assertEquals(100, wheel.currentProgress());
        assertTrue(unlisted);
        // Found again by discovery, with the new firmware that getStatusEx reports.
        waitFor(() -> DeviceManager.getInstance().getDeviceItemByMac(mac) != null);
        DeviceItem after = DeviceManager.getInstance().getDeviceItemByMac(mac);
        // Rediscovery creates a new DeviceItem, which replaces the old one as both current and
        // selected device.
        assertNotSame(before, after);
        assertSame(after, WAApplication.instance.currentDevice);
        assertSame(after, WAApplication.instance.selectedDevice);
        assertEquals("4.2.9000", after.devStatus.firmware);
        assertEquals("4.2.9000", speaker.status.get("firmware"));

        // Confirming closes the page and lowers the upgrade flag.
        done.findViewById(R.id.dlg_confirm).performClick();
        assertTrue(page.isFinishing());
        assertFalse(WAApplication.upgradeInProgress);
    }

    @Test
    public void aFailedWriteEndsInTheFailureDialog() {
        speaker.status.put("firmware", "4.2.8020");
        speaker.otaFailure = 5;
        Activity page = startUpgrade();
        MessageDialog failed = runUntilDialog(page);

        assertEquals("Upgrade failed", ((TextView) failed.findViewById(R.id.dlg_message)).getText().toString());
        assertEquals("Cancel", ((Button) failed.findViewById(R.id.dlg_cancel)).getText().toString());
        assertTrue(showsAPercent(download));
        // The failed write leaves the speaker's firmware unchanged.
        assertEquals("4.2.8020", speaker.status.get("firmware"));
        failed.findViewById(R.id.dlg_confirm).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aFirstStatusPollThatFailsIsFollowedByTheNextOne() throws IOException, InterruptedException {
        speaker.status.put("firmware", "4.2.8020");
        speaker.otaFailure = 0;
        DeviceItem device = currentDevice();
        String ip = device.IP;
        Intent upgrade = upgradeIntent();
        Activity page;
        // The start request waits for the speaker, which is out of reach when the first poll goes.
        synchronized (speaker) {
            page = Robolectric.buildActivity(DeviceUpgradeActivity.class, upgrade).setup().get();
            try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                // The socket closes when the try block ends, so the first poll meets a port with
                // nothing listening.
                device.IP = "127.0.0.1:" + closed.getLocalPort();
            }
        }
        // Runs what comes back, but not the clock, so the next poll is not due yet.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Restored, so the next poll reaches the speaker and the upgrade finishes normally.
        device.IP = ip;
        MessageDialog done = runUntilDialog(page);
        assertEquals("Update successful", ((TextView) done.findViewById(R.id.dlg_message)).getText().toString());
    }

    private Activity startUpgrade() {
        return Robolectric.buildActivity(DeviceUpgradeActivity.class, upgradeIntent()).setup().get();
    }

    /** Speaker info, its firmware row once the speaker reports a new version, Confirm: what opens the upgrade page. */
    private Intent upgradeIntent() {
        // NewVer makes the refresh set the device's version update flag to 1, which the firmware
        // row needs to offer the upgrade.
        speaker.status.put("NewVer", "4.2.9000");
        MusicContentPagersActivity launcher = Robolectric.buildActivity(MusicContentPagersActivity.class).setup().get();
        WAApplication.instance.pollService.requestRefresh(currentDevice().uuid);
        waitFor(() -> currentDevice().devInfoExt.getVerUpdateFlag() == 1);
        tapEntry(launcher, "Speaker info");
        ActivityController<AboutDeviceActivity> controller = Robolectric.buildActivity(AboutDeviceActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        AboutDeviceActivity info = controller.get();
        waitFor(() -> info.listAdapter.getCount() > 0);
        List<DeviceSettingItem> items = info.listAdapter.getItems();
        int row = 0;
        // Linear scan for the type-3 firmware row; if it is absent the scan runs past the end of
        // the list and throws.
        while (items.get(row).type != 3) {
            row++;
        }
        ListView list = info.findViewById(R.id.vlist);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Confirm in the new-version prompt starts the upgrade page, whose intent is taken from
        // the info page.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_confirm).performClick();
        Intent upgrade = shadowOf(info).getNextStartedActivity();
        // Closed, so that it does not go on reloading (with its loading dialog) in later tests.
        controller.pause().stop().destroy();
        return upgrade;
    }

    /**
     * Runs the clock twenty times as fast as real time, so that the engine polls the speaker every
     * quarter second, noting what the stage rows show, until a dialog ends the run.
     */
    private MessageDialog runUntilDialog(Activity page) {
        String mac = currentDevice().devStatus.mac;
        // Real-time marks: start bounds the whole run, last the step since the previous pass.
        long start = System.currentTimeMillis(), last = start;
        while (!(ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing())) {
            // Fails once 30 s of real time pass without a showing MessageDialog.
            assertTrue("no dialog", last - start < 30000);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            long now = System.currentTimeMillis();
            // Each real millisecond advances the looper by 20, so a 20 ms sleep runs about 400 ms
            // of app time.
            ShadowLooper.idleMainLooper((now - last) * 20, TimeUnit.MILLISECONDS);
            last = now;
            download.add(text(page, R.id.id_txt_download_precent));
            update.add(text(page, R.id.id_txt_update_precent));
            reboot.add(text(page, R.id.id_txt_reboot_precent));
            unlisted |= DeviceManager.getInstance().getDeviceItemByMac(mac) == null;
        }
        return (MessageDialog) ShadowDialog.getLatestDialog();
    }

    private static boolean showsAPercent(Set<String> shown) {
        // Matches 1% to 99%, so 0% and 100% do not count as progress shown.
        return shown.stream().anyMatch(p -> p.matches("[1-9][0-9]?%"));
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
