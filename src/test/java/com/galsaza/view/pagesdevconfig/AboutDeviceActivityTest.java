/*
 * Drives the Speaker info page (AboutDeviceActivity) in Robolectric against the speaker that
 * SpeakerTest provides. The tests edit the speaker's status map to shape each row, either before
 * opening the page or before asking the poll service to refresh. Rows are found by their type
 * number through position, then read as model items (row), built as views (view, toggleOf) or
 * clicked through the ListView (tap). The tests then check dialogs, toasts, started activities and
 * the speaker's status. Each test's status edits are undone through a class-wide snapshot, and
 * every page a test opened is torn down afterwards.
 */
package com.galsaza.view.pagesdevconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.galsaza.SpeakerTest;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceSettingItem;
import com.galsaza.sackit.R;
import com.galsaza.view.pagesmsccontent.ContainerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import config.AppConfig;

public class AboutDeviceActivityTest extends SpeakerTest {

    /**
     * Copy of the speaker's status taken before the first test of this class; static so it
     * outlives JUnit's new instance per test.
     */
    private static Map<String, Object> factory;
    /**
     * The page most recently opened by open; every helper reads this one.
     */
    private AboutDeviceActivity page;
    /**
     * Each controller open built during this test, so closePages can tear each down; a fresh list
     * per test, since JUnit makes a new instance for each.
     */
    private final List<ActivityController<AboutDeviceActivity>> opened = new ArrayList<>();

    @BeforeClass
    public static void keepFactoryState() {
        factory = new HashMap<>(speaker.status);
    }

    @Before
    public void factoryState() {
        // putAll only overwrites keys the snapshot holds; a key a test adds that the snapshot
        // lacks stays in the status for later tests.
        speaker.status.putAll(factory);
    }

    /** Closed, so that they do not go on reloading (with their loading dialog) in later tests. */
    @After
    public void closePages() {
        for (ActivityController<AboutDeviceActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void showsTheSpeakersPage() {
        // The speaker stores an end of 00:00, which the page shows as 24:00, as asserted below.
        speaker.status.put("silenceUpgradeTime", "22:00-00:00");
        open();
        List<Integer> types = new ArrayList<>();
        for (DeviceSettingItem item : page.listAdapter.getItems()) {
            types.add(item.type);
        }
        // The whole ordered list of row types, -1 entries included, so adding, dropping or moving
        // any row fails here.
        assertEquals(Arrays.asList(-1, 19, 20, -1, 8, 13, 5, 12, -1, 1, 15, 10, -1, 0, 3, 7, 4, 9, 11), types);
        assertEquals("Speaker Info", ((TextView) page.findViewById(R.id.vtitle)).getText().toString());
        assertEquals("22:00-24:00", row(20).value);
        // The type-8 row shows the connected network, taken from essid as the next test shows.
        assertEquals("HomeNet", row(8).value);
        assertEquals("96%", row(13).value);
        assertEquals("4.2.8020.12", row(3).value);
        assertEquals("EN_US", row(9).value);
        // The type-1 row mirrors the status's ssid key, which editTheHotspotSsid changes through
        // that row's dialog.
        assertEquals(speaker.status.get("ssid"), row(1).value);
        assertTrue(toggleOf(19).isChecked());
        assertTrue(toggleOf(15).isChecked());
        // A freshly built row view has its label as the first child.
        assertEquals("Firmware Version", ((TextView) ((ViewGroup) view(3)).getChildAt(0)).getText().toString());
    }

    @Test
    public void reloadsWhenTheSpeakersStatusIsLoadedAgain() {
        open();
        // The page only picks the change up after the poll service refreshes this device, so the
        // test waits instead of asserting at once.
        speaker.status.put("essid", "OfficeNet");
        WAApplication.instance.pollService.requestRefresh(currentDevice().uuid);
        waitFor(() -> "OfficeNet".equals(row(8).value));
    }

    @Test
    public void firmwareRowOffersTheNewVersion() {
        speaker.status.put("NewVer", "4.2.9000");
        // The prompt joins NewVer and mcu_ver_new with a dot: 4.2.9000 and 13 give 4.2.9000.13.
        speaker.status.put("mcu_ver_new", "13");
        open();
        WAApplication.instance.pollService.requestRefresh(currentDevice().uuid);
        // After the refresh the firmware row switches to view type 2, the state in which a tap
        // offers the upgrade.
        waitFor(() -> row(3).viewType == 2);
        tap(3);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Find new version 4.2.9000.13", text(prompt, R.id.dlg_message));
        assertEquals("Upgrade", text(prompt, R.id.dlg_confirm));
        prompt.findViewById(R.id.dlg_confirm).performClick();
        Intent upgrade = shadowOf(page).getNextStartedActivity();
        assertEquals(DeviceUpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        // Confirming both starts the upgrade page and finishes this one.
        assertTrue(page.isFinishing());
    }

    @Test
    public void firmwareRowWithBackupFirmwareOrNothingNew() {
        // build_backup 1 makes the row report a firmware error even though a new version is set
        // too.
        speaker.status.put("build_backup", 1);
        speaker.status.put("NewVer", "4.2.9000");
        open();
        tap(3);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("Firmware occurs error, please upgrade", text(error, R.id.dlg_message));
        error.findViewById(R.id.dlg_confirm).performClick();
        Intent upgrade = nextStarted();
        assertEquals(DeviceUpgradeActivity.class.getName(), upgrade.getComponent().getClassName());

        // With no new version, confirm leads to DeviceConnectAPActivity instead, with
        // FLAG_ACTIVITY_CLEAR_TOP set, checked by masking the flags.
        speaker.status.put("NewVer", "0");
        tap(3);
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_confirm).performClick();
        Intent connect = nextStarted();
        assertEquals(DeviceConnectAPActivity.class.getName(), connect.getComponent().getClassName());
        assertTrue((connect.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Once a refresh clears the backup state, a tap asks the speaker to check for updates,
        // which it counts in update_check_count.
        speaker.status.put("build_backup", 0);
        WAApplication.instance.pollService.requestRefresh(currentDevice().uuid);
        waitFor(() -> !currentDevice().devStatus.isBuildBackup());
        tap(3);
        waitFor(() -> speaker.status.get("update_check_count").equals(1));
    }

    @Test
    public void hotspotSwitchesSendTheLabelCommand() {
        // With a password already set and securemode 1, turning the type-15 switch on needs no
        // dialog: SSIDStrategy goes straight to 2.
        speaker.status.put("psk", "secret123");
        speaker.status.put("securemode", "1");
        open();
        toggleOf(15).performClick();
        waitFor(() -> "2".equals(row(15).value));
        assertEquals("2", speaker.status.get("SSIDStrategy"));
        assertEquals("The speaker's SSID is hidden", ShadowToast.getTextOfLatestToast());

        // An empty SSIDStrategy makes the page show a type-14 row instead, driven by hideSSID.
        speaker.status.put("SSIDStrategy", "");
        WAApplication.instance.pollService.requestRefresh(currentDevice().uuid);
        waitFor(() -> position(14) >= 0);
        assertTrue(toggleOf(14).isChecked());
        toggleOf(14).performClick();
        waitFor(() -> "0".equals(row(14).value));
        assertEquals("0", speaker.status.get("hideSSID"));
        assertEquals("The speaker's SSID is not hidden", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hotspotValuesFlip() {
        // SSIDStrategy 2 leaves the type-15 switch off.
        speaker.status.put("SSIDStrategy", "2");
        open();
        assertFalse(toggleOf(15).isChecked());
        toggleOf(15).performClick();
        // Turning it on shows the toast at once but changes nothing on the speaker: SSIDStrategy
        // stays 2 until a password goes through the dialog that opens.
        ShadowLooper.idleMainLooper();
        assertEquals("The speaker's SSID is not hidden", ShadowToast.getTextOfLatestToast());
        assertEquals("2", speaker.status.get("SSIDStrategy"));
        submitPassword("goodpass1");
        // The password is sent first, then SSIDStrategy 0.
        waitFor(() -> "0".equals(speaker.status.get("SSIDStrategy")));
        assertEquals("goodpass1", speaker.status.get("psk"));
    }

    @Test
    public void setAndClearTheHotspotPassword() {
        String ssid = (String) speaker.status.get("ssid");
        // A saved Wi-Fi network for the speaker's SSID, quoted as WifiConfiguration expects, so
        // that setting the password can be seen to remove it.
        WifiManager wifi = (WifiManager) WAApplication.instance.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"" + ssid + "\"";
        wifi.addNetwork(saved);
        open();
        view(10).performClick();
        submitPassword("goodpass1");
        // Setting the password finishes the page.
        waitFor(() -> page.isFinishing());
        assertEquals("goodpass1", speaker.status.get("psk"));
        assertEquals("1", speaker.status.get("securemode"));
        // The new password is kept in the wifi_config preferences under the SSID.
        assertEquals("goodpass1", passwords().getString(ssid, null));
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
        // A request for SSIDStrategy 2 still follows the password while the page is finishing.
        waitFor(() -> "2".equals(speaker.status.get("SSIDStrategy")));

        open();
        view(10).performClick();
        // The dialog's clear button sends an empty psk and removes the stored password.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_clear).performClick();
        waitFor(() -> "".equals(speaker.status.get("psk")));
        assertNull(passwords().getString(ssid, null));
        // The page closes on a 3 s delay after clearing, so the clock is run forward before
        // checking.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(page.isFinishing());
    }

    @Test
    public void passwordNeedsEightCharacters() {
        open();
        view(10).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dlg_input)).setText("1234567");
        dialog.findViewById(R.id.dlg_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Password length needs to be at least 8", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Exactly eight characters are accepted.
        submitPassword("12345678");
        waitFor(() -> "12345678".equals(speaker.status.get("psk")));
    }

    @Test
    public void passwordRequestTimesOutAfterThirtySeconds() throws Exception {
        // A loopback server socket with a backlog of one that never accepts, so a request sent to
        // it gets no answer.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            open();
            view(10).performClick();
            // Redirected only once the dialog is open, so the page loaded normally and only the
            // submitted password goes to the silent socket.
            currentDevice().IP = "127.0.0.1:" + silent.getLocalPort();
            Dialog dialog = submitPassword("goodpass1");
            // At 29 s of looper time the waiting dialog is still up; one more second reaches the
            // 30 s timeout, which closes it and the page.
            ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
            assertTrue(dialog.isShowing());
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertFalse(dialog.isShowing());
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void passwordAnswerAfterTheTimeoutIsTakenByTheClosedPage() {
        open();
        view(10).performClick();
        // Taken out of opened so closePages does not tear this page down a second time.
        ActivityController<AboutDeviceActivity> controller = opened.remove(opened.size() - 1);
        // The speaker answers only once the page has timed out and is gone.
        synchronized (speaker) {
            submitPassword("goodpass1");
            ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
            assertTrue(page.isFinishing());
            // Destroyed while the speaker's lock is still held, so the answer arrives for a page
            // that no longer exists.
            controller.pause().stop().destroy();
        }
        // Once the lock is released the speaker applies the password.
        waitFor(() -> "goodpass1".equals(speaker.status.get("psk")));
        // The hotspot request that follows the answer still goes out.
        waitFor(() -> "2".equals(speaker.status.get("SSIDStrategy")));
    }

    @Test
    public void passwordProtectionSwitch() {
        // An empty SSIDStrategy gives the page the type-21 password switch used here.
        speaker.status.put("SSIDStrategy", "");
        open();
        toggleOf(21).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancelling the dialog leaves the row at 0.
        dialog.findViewById(R.id.dlg_cancel).performClick();
        assertEquals("0", row(21).value);

        toggleOf(21).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dlg_input)).setText("protect99");
        dialog.findViewById(R.id.dlg_confirm).performClick();
        waitFor(() -> "protect99".equals(speaker.status.get("psk")));
        assertEquals("1", speaker.status.get("securemode"));
        // Toasts are posted to the main looper, so it is run before reading the latest toast.
        ShadowLooper.idleMainLooper();
        assertEquals("The password has reset", ShadowToast.getTextOfLatestToast());

        // With protection on, turning the switch off needs no dialog and sends securemode 0.
        toggleOf(21).performClick();
        waitFor(() -> "0".equals(speaker.status.get("securemode")));
        ShadowLooper.idleMainLooper();
        assertEquals("The password has closed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void factoryResetRestoresTheSpeakerAndClosesThePage() throws InterruptedException {
        // A name and language other than the reset values, loaded by a refresh, so the reset can
        // be seen to change both.
        speaker.status.put("DeviceName", "Kitchen");
        speaker.status.put("language", "zh_cn");
        open();
        DeviceItem device = currentDevice();
        WAApplication.instance.pollService.requestRefresh(device.uuid);
        waitFor(() -> device.Name.equals("Kitchen"));
        tap(11);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Restore Factory Settings", text(confirm, R.id.dlg_message));
        confirm.findViewById(R.id.dlg_confirm).performClick();
        // After the reset the speaker reports en_us and Living Room, and the device item follows.
        waitFor(() -> "en_us".equals(speaker.status.get("language")));
        waitFor(() -> device.Name.equals("Living Room"));
        // The poll that follows closes the page after 6 s, on the main thread: not while it is held.
        Thread.sleep(6500);
        assertFalse(page.isFinishing());
        waitFor(() -> page.isFinishing());
    }

    @Test
    public void promptLanguageFromTheList() {
        open();
        tap(9);
        // With the snapshot's settings the list offers these three, in this order.
        assertEquals(Arrays.asList("Chinese", "English", "German"), languageChoices());
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_body)).getChildAt(0).performClick();
        waitFor(() -> "zh_cn".equals(speaker.status.get("language")));
        // The page finishes only after a 3 s delay, not when the speaker takes the language.
        assertFalse(page.isFinishing());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(page.isFinishing());
    }

    @Test
    public void languageListFollowsCapabilityBits() {
        // Four bits set in the languages mask yield exactly the three names asserted below.
        speaker.status.put("languages", (1 << 12) | (1 << 5) | (1 << 8) | (1 << 4));
        open();
        tap(9);
        assertEquals(Arrays.asList("Japanese", "Spanish", "Italian"), languageChoices());

        ShadowDialog.getLatestDialog().dismiss();
        // With one bit set the row turns into a plain value row (view type 0), and a tap opens no
        // dialog: the latest dialog is still the one from before.
        speaker.status.put("languages", 1 << 2);
        WAApplication.instance.pollService.requestRefresh(currentDevice().uuid);
        waitFor(() -> row(9).viewType == 0);
        assertEquals("EN_US", row(9).value);
        Dialog before = ShadowDialog.getLatestDialog();
        tap(9);
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void languageDialogWithoutListMode() {
        // languageListMode is static and shared, so the finally block puts it back for the other
        // tests.
        AppConfig.languageListMode = false;
        try {
            open();
            tap(9);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // In this mode the choices are radio buttons in dlg_list, and the choice is sent only
            // on confirm.
            ViewGroup choices = dialog.findViewById(R.id.dlg_list);
            for (int i = 0; i < choices.getChildCount(); i++) {
                RadioButton choice = (RadioButton) choices.getChildAt(i);
                if (choice.getText().toString().equals("French")) {
                    choice.performClick();
                }
            }
            dialog.findViewById(R.id.dlg_confirm).performClick();
            // French is sent in lower case.
            waitFor(() -> "french".equals(speaker.status.get("language")));
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            assertTrue(page.isFinishing());
        } finally {
            AppConfig.languageListMode = true;
        }
    }

    @Test
    public void editTheHotspotSsid() {
        open();
        tap(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dlg_confirm).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming an empty field toasts and keeps the dialog open.
        assertEquals("Content is empty", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.dlg_input)).setText("  Kitchen Speaker ");
        dialog.findViewById(R.id.dlg_confirm).performClick();
        waitFor(() -> "Kitchen Speaker".equals(speaker.status.get("ssid")));
        // The app's device item takes the new name, and the page then finishes.
        waitFor(() -> currentDevice().ssidName.equals("Kitchen Speaker"));
        waitFor(() -> page.isFinishing());
    }

    @Test
    public void automaticUpgradeSwitchAndTimeWindow() {
        speaker.status.put("silenceUpgradeTime", "02:00-05:00");
        open();
        // With a window saved, turning automatic upgrade off removes the type-20 row and clears
        // silenceUpgradeTime on the speaker.
        toggleOf(19).performClick();
        waitFor(() -> position(20) < 0);
        assertEquals("", speaker.status.get("silenceUpgradeTime"));

        // Turning it back on sends the earlier window 02:00-05:00 to the speaker and shows it in
        // the row again.
        toggleOf(19).performClick();
        waitFor(() -> position(20) >= 0);
        assertEquals("02:00-05:00", speaker.status.get("silenceUpgradeTime"));
        assertEquals("02:00-05:00", row(20).value);

        tap(20);
        Intent timePage = nextStarted();
        // Tapping the window row opens ContainerActivity on the silence_upgrade_fragment tag;
        // building that activity from the intent checks that it starts.
        assertEquals("silence_upgrade_fragment", timePage.getStringExtra("FRAGMENT_TAG"));
        assertNotNull(Robolectric.buildActivity(ContainerActivity.class, timePage).setup().get());
    }

    @Test
    public void automaticUpgradeWithoutSavedWindowOpensTheTimePage() {
        open();
        toggleOf(19).performClick();
        // Without a saved window, turning the switch on opens the time page instead and leaves
        // silenceUpgradeTime empty.
        Intent timePage = nextStarted();
        assertEquals(ContainerActivity.class.getName(), timePage.getComponent().getClassName());
        assertEquals("silence_upgrade_fragment", timePage.getStringExtra("FRAGMENT_TAG"));
        assertEquals("", speaker.status.get("silenceUpgradeTime"));
    }

    @Test
    public void backLeavesThePage() {
        open();
        page.findViewById(R.id.vback).performClick();
        assertTrue(page.isFinishing());
    }

    /** Opens Speaker info from the launcher, as a user does, and waits for its list. */
    private void open() {
        // setup runs the page through create, start and resume; the controller is kept for
        // closePages.
        opened.add(Robolectric.buildActivity(AboutDeviceActivity.class, openEntry("Speaker info")).setup());
        page = opened.get(opened.size() - 1).get();
        // The list fills asynchronously, so the test waits for at least one row.
        waitFor(() -> page.listAdapter.getCount() > 0);
    }

    private int position(int type) {
        List<DeviceSettingItem> items = page.listAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).type == type) {
                return i;
            }
        }
        // Returns -1 when no row has the type; row then fails on get(-1), so tests wait on
        // position where a row may be absent.
        return -1;
    }

    private DeviceSettingItem row(int type) {
        return page.listAdapter.getItems().get(position(type));
    }

    /** The row as the list shows it. */
    private View view(int type) {
        ListView list = page.findViewById(R.id.vlist);
        // A new view on each call, with no recycled view passed, so it reflects the item as it is
        // now.
        return list.getAdapter().getView(position(type), null, list);
    }

    private Switch toggleOf(int type) {
        ViewGroup row = (ViewGroup) view(type);
        // The switch is taken to be the row's last child.
        return (Switch) row.getChildAt(row.getChildCount() - 1);
    }

    private void tap(int type) {
        ListView list = page.findViewById(R.id.vlist);
        // The position is passed as both position and id.
        list.performItemClick(view(type), position(type), position(type));
    }

    private Dialog submitPassword(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dlg_input)).setText(password);
        dialog.findViewById(R.id.dlg_confirm).performClick();
        return dialog;
    }

    private Intent nextStarted() {
        // peek waits without consuming, so the intent is still there for getNextStartedActivity.
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        return shadowOf(page).getNextStartedActivity();
    }

    private List<String> languageChoices() {
        // The language names are the body's children, in order, each read as a TextView.
        ViewGroup body = ShadowDialog.getLatestDialog().findViewById(R.id.dlg_body);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < body.getChildCount(); i++) {
            names.add(((TextView) body.getChildAt(i)).getText().toString());
        }
        return names;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static SharedPreferences passwords() {
        return WAApplication.instance.getSharedPreferences("wifi_config", Context.MODE_PRIVATE);
    }
}
