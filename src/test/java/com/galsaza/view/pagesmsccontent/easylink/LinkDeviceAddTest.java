package com.galsaza.view.pagesmsccontent.easylink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.SpeakerTest;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.sackit.R;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesdevconfig.DeviceUpgradeActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.amazon.AlexaLoginFragment;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.fragment.BleWpsFragment;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.fragment.CheckUpgradeStatusFragment;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.ui.BleConfigFragment;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.ui.BleFailedFragment;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.ui.BleListFragment;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.ui.BlePwdFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.DevicesSearchLegacyFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.InputPwdLegacyFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.WpsLegacyFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FabriqStepFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.NoWifiFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.SpeakerCompatibleFragment;
import com.galsaza.view.pagesmsccontent.easylink.newlink.NewSetConnectNetworkFragment;
import com.galsaza.view.pagesmsccontent.easylink.direct.DirectSelectDeviceFragment;
import com.ixreno.manager.BleConnectCallback;
import com.ixreno.manager.BleConnector;
import com.ixreno.manager.model.DeviceInfo;
import com.ixreno.manager.util.ByteUtils;
import com.zentalia.statisticslibrary.StatisticManager;
import com.zentalia.statisticslibrary.bean.BLEConnectModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import config.AppConfig;
import standin.SpeakerBle;

public class LinkDeviceAddTest extends SpeakerTest {

    /**
     * This one address names both the Bluetooth device that advertises and the setup-mode speaker
     * found by SpeakerBle.at, so the two must match.
     */
    private static final String ADDRESS = "02:11:22:33:44:55";

    private SpeakerBle setupMode;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void phoneWithBluetoothAndLocation() {
        Application app = WAApplication.instance;
        // With these granted, the WPS step passes its checks. The permission test later denies
        // coarse location to reach the toast.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // A name equal to the ssid makes the flow open the rename page. A different name ends the
        // flow without it.
        speaker.status.put("DeviceName", speaker.status.get("ssid"));
        // An empty essid means the speaker has joined no network. A wrong password leaves it
        // empty.
        speaker.status.put("essid", "");
        // "0" reports no new firmware. "1" makes the flow open the upgrade page.
        speaker.status.put("NewVer", "0");
        // With 0, the firmware check keeps polling instead of ending at once.
        speaker.status.put("update_check_count", 1);
        // With 0, the flow shows "Device isn't online" and finishes.
        speaker.status.put("internet", 1);
        setupMode = new SpeakerBle(speaker, ADDRESS);
        // These are the networks the speaker in setup mode can join; "Guest" has an empty
        // password.
        setupMode.networks.put("Café", "sesame-1234");
        setupMode.networks.put("Guest", "");
    }

    @After
    public void closeScreensAndLeaveSetupMode() {
        for (ActivityController<?> screen : screens) {
            // Every screen a test opened is torn down before setup mode closes, so nothing runs on
            // into the next test.
            screen.pause().stop().destroy();
        }
        setupMode.close();
    }

    /** Runs the main looper, moving the clock on, until the condition holds; fails after 20 s. */
    private static void runUntil(BooleanSupplier condition) {
        // The timeout is wall-clock time, but each round moves the looper clock 100 ms and sleeps
        // at least 2 ms. So 20 s allows at most 10000 rounds, about 1000 s of looper time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // The short sleep lets threads off the main looper, such as network and Bluetooth
            // workers, make progress.
            sleep(2);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static Fragment step(LinkDeviceAddActivity activity) {
        // Pending transactions are committed first, so the frame holds the step just shown.
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);
    }

    private static View view(LinkDeviceAddActivity activity, int id) {
        return step(activity).getView().findViewById(id);
    }

    /** Opens "Add speaker" in the launcher, as a user does. */
    private ActivityController<LinkDeviceAddActivity> openFromLauncher() {
        screens.add(Robolectric.buildActivity(MusicContentPagersActivity.class).setup());
        MusicContentPagersActivity launcher = (MusicContentPagersActivity) screens.get(screens.size() - 1).get();
        tapEntry(launcher, "Add speaker");
        ActivityController<LinkDeviceAddActivity> link = Robolectric.buildActivity(LinkDeviceAddActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup();
        screens.add(link);
        return link;
    }

    private static boolean back(LinkDeviceAddActivity activity) {
        // Only ACTION_DOWN is sent; the return value tells whether Back was handled.
        return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The speaker in setup mode comes into range of the scan the list step started. */
    private static void advertise() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName((String) speaker.status.get("ssid"));
        // RSSI -50 with timestamp 0; the record's bytes are the setup-mode speaker's own advert.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(SpeakerBle.at(ADDRESS).advert()), -50, 0);
        // Results reach only callbacks already registered, so this must come after the list step
        // has started its scan.
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** From the launcher through the WPS, list, Wi-Fi and configuration steps to the configuration's outcome. */
    private ActivityController<LinkDeviceAddActivity> setUpOverBle(String ssid, String password) {
        ActivityController<LinkDeviceAddActivity> controller = openFromLauncher();
        LinkDeviceAddActivity activity = controller.get();
        assertTrue(step(activity) instanceof BleWpsFragment);
        view(activity, R.id.next).performClick();
        assertTrue(step(activity) instanceof BleListFragment);
        advertise();
        runUntil(() -> ((ListView) view(activity, R.id.vble_list)).getChildCount() == 1);
        View row = ((ListView) view(activity, R.id.vble_list)).getChildAt(0);
        assertEquals(speaker.status.get("ssid"), ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.performClick();
        assertTrue(step(activity) instanceof BlePwdFragment);
        ((EditText) view(activity, R.id.vble_ssid)).setText(ssid);
        ((EditText) view(activity, R.id.vble_pwd)).setText(password);
        view(activity, R.id.next).performClick();
        assertTrue(step(activity) instanceof BleConfigFragment);
        // Configuration ends by replacing its step, with either the firmware check or the failed
        // step.
        runUntil(() -> !(step(activity) instanceof BleConfigFragment));
        return controller;
    }

    /** Whether page is the last screen opened. */
    private static boolean opened(ShadowActivity shadow, Class<?> page) {
        // peek leaves the started Intent in place, so this can be asked again on every round of
        // runUntil.
        ShadowActivity.IntentForResult last = shadow.peekNextStartedActivityForResult();
        return last != null && new ComponentName(WAApplication.instance, page).equals(last.intent.getComponent());
    }

    /** Waits until the flow opens page; returns the Intent it was opened with. */
    private static Intent openedForResult(ShadowActivity shadow, Class<?> page) {
        runUntil(() -> opened(shadow, page));
        // get consumes the entry, so a later opened() only sees a page started after this one.
        return shadow.getNextStartedActivityForResult().intent;
    }

    private static String toastText(LinkDeviceAddActivity activity) {
        return ((TextView) view(activity, R.id.toast_info)).getText().toString();
    }

    private static List<String> records() {
        List<String> modules = new ArrayList<>();
        for (Object record : StatisticManager.getInstance().getRecords()) {
            if (record instanceof BLEConnectModel) {
                // Each record is kept as "module level", for example "startSearch INFO".
                modules.add(((BLEConnectModel) record).getModule() + " " + ((BLEConnectModel) record).getLevel());
            }
        }
        return modules;
    }

    @Test
    public void addSpeakerOpensTheBleWpsStepAndBackGoesBackStepByStep() {
        LinkDeviceAddActivity activity = openFromLauncher().get();
        assertTrue(step(activity) instanceof BleWpsFragment);
        assertEquals("Press to Enter Setup Mode", ((TextView) view(activity, R.id.vtitle)).getText().toString());

        view(activity, R.id.next).performClick();
        assertTrue(step(activity) instanceof BleListFragment);
        // The list step is pushed on the back stack; the first step is not.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        back(activity);
        assertTrue(step(activity) instanceof BleWpsFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void backOnTheWpsStepClosesTheActivity() {
        LinkDeviceAddActivity activity = openFromLauncher().get();
        back(activity);
        assertTrue(activity.isFinishing());

        LinkDeviceAddActivity header = openFromLauncher().get();
        view(header, R.id.vback).performClick();
        assertTrue(header.isFinishing());
    }

    @Test
    public void bleWpsStepChecksLocationBluetoothAndLocationPermission() {
        Application app = WAApplication.instance;
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ActivityController<LinkDeviceAddActivity> controller = openFromLauncher();
        LinkDeviceAddActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);

        assertEquals("Turn on GPS", ((TextView) view(activity, R.id.vtitle)).getText().toString());
        assertEquals(View.VISIBLE, view(activity, R.id.rl_gps).getVisibility());
        view(activity, R.id.btn_gps).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadow.getNextStartedActivity().getAction());
        shadowOf(location).setLocationEnabled(true);
        // Pausing and resuming makes the step read the location switch again.
        controller.pause().resume();
        assertEquals(View.VISIBLE, view(activity, R.id.vcontent_box).getVisibility());
        assertEquals("Press to Enter Setup Mode", ((TextView) view(activity, R.id.vtitle)).getText().toString());

        Button next = (Button) view(activity, R.id.next);
        assertEquals("Turn on Bluetooth", next.getText().toString());
        next.performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadow.getNextStartedActivity().getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The step learns that Bluetooth is on from this broadcast, which is delivered when the
        // looper idles.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        ShadowLooper.idleMainLooper();
        assertEquals("Next", next.getText().toString());
        next.performClick();
        assertTrue(step(activity) instanceof BleListFragment);

        // With location permission denied, Next stays on the WPS step and shows a toast.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LinkDeviceAddActivity denied = openFromLauncher().get();
        view(denied, R.id.next).performClick();
        assertTrue(step(denied) instanceof BleWpsFragment);
        assertEquals("Please open location permissions", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bleSetupFromTheLauncherJoinsTheSpeakerAndEndsOnTheRenamePage() {
        LinkDeviceAddActivity activity = setUpOverBle("Café", "sesame-1234").get();

        // The speaker has joined the network that was typed.
        assertEquals("Café", speaker.status.get("essid"));
        assertTrue(step(activity) instanceof CheckUpgradeStatusFragment);
        DeviceItem device = activity.getCurrentDevice();
        assertEquals(speaker.host(), device.IP);
        assertEquals(speaker.status.get("uuid"), device.uuid);
        // The application holds this same object, not a copy, as both its current and its selected
        // device.
        assertSame(device, WAApplication.instance.currentDevice);
        assertSame(device, WAApplication.instance.selectedDevice);

        ShadowActivity shadow = shadowOf(activity);
        runUntil(() -> "Current version is up to date".equals(toastText(activity)));
        Intent rename = openedForResult(shadow, AliasSettingActivity.class);
        assertEquals("fromWPS", rename.getStringExtra("fromWPS"));
        assertSame(device, AliasSettingActivity.deviceWfupItem.device);

        List<String> records = records();
        // containsAll ignores order and any other records.
        assertTrue(records.toString(), records.containsAll(List.of("startSearch INFO", "startConnectBLE INFO", "startConnectWiFi INFO")));
    }

    @Test
    public void firmwareCheckEndsWithTheUpgradesOutcomeAndOutlivesTurningThePhone() {
        // The speaker reports no checks of its own, so the check polls until the upgrade page reports success.
        speaker.status.put("update_check_count", 0);
        ActivityController<LinkDeviceAddActivity> upgraded = setUpOverBle("Café", "sesame-1234");
        ShadowActivity shadow = shadowOf(upgraded.get());
        // currentLinkState is what the flow reads on resume as the upgrade page's outcome; 0 leads
        // on to the rename page.
        LinkDeviceAddActivity.currentLinkState = 0;
        upgraded.pause().resume();
        openedForResult(shadow, AliasSettingActivity.class);
        // Past the polling's last round the rename page has not been opened again.
        long end = SystemClock.uptimeMillis() + 30000;
        runUntil(() -> SystemClock.uptimeMillis() > end);
        assertFalse(opened(shadow, AliasSettingActivity.class));

        // Turning the phone rebuilds the activity, which knows no device when the check's views come back.
        upgraded.recreate();
    }

    @Test
    public void wrongPasswordOpensTheFailedStepWhichStartsAgain() {
        LinkDeviceAddActivity activity = setUpOverBle("Café", "wrong").get();
        assertTrue(step(activity) instanceof BleFailedFragment);
        assertEquals("", speaker.status.get("essid"));
        assertTrue(records().contains("connectWiFiFail ERROR"));

        view(activity, R.id.vble_retry).performClick();
        assertTrue(step(activity) instanceof BleWpsFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void newFirmwareOpensTheUpgradeWhoseResultLeadsToTheRenamePage() {
        speaker.status.put("NewVer", "1");
        ActivityController<LinkDeviceAddActivity> controller = setUpOverBle("Café", "sesame-1234");
        LinkDeviceAddActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        runUntil(() -> toastText(activity).startsWith("This update contains important feature upgrades"));
        openedForResult(shadow, DeviceUpgradeActivity.class);

        // The upgrade page reports success as it closes; the flow goes on when it is back in front.
        LinkDeviceAddActivity.currentLinkState = 0;
        controller.pause().resume();
        Intent rename = openedForResult(shadow, AliasSettingActivity.class);
        // Result code 2 with "Alexa" set leads on to the Alexa sign-in step.
        shadow.receiveResult(rename, 2, new Intent().putExtra("Alexa", true));
        assertTrue(step(activity) instanceof AlexaLoginFragment);
    }

    @Test
    public void afterSetupCheckEndsTheFlowWhenUpgradeFailsNameIsSetSpeakerIsOfflineOrRenameIsCancelled() {
        speaker.status.put("NewVer", "1");
        ActivityController<LinkDeviceAddActivity> controller = setUpOverBle("Café", "sesame-1234");
        openedForResult(shadowOf(controller.get()), DeviceUpgradeActivity.class);
        // State 1 on resume ends the flow.
        LinkDeviceAddActivity.currentLinkState = 1;
        controller.pause().resume();
        runUntil(() -> controller.get().isFinishing());

        speaker.status.put("NewVer", "0");
        // A name other than the ssid means the speaker is already named, so the check finishes
        // without the rename page.
        speaker.status.put("DeviceName", "Living Room");
        speaker.status.put("alexa_ver", "1.0");
        LinkDeviceAddActivity renamed = setUpOverBle("Café", "sesame-1234").get();
        runUntil(() -> renamed.isFinishing());
        assertFalse(opened(shadowOf(renamed), AliasSettingActivity.class));
        assertTrue(step(renamed) instanceof CheckUpgradeStatusFragment);

        speaker.status.put("DeviceName", speaker.status.get("ssid"));
        speaker.status.put("update_check_count", 0);
        speaker.status.put("internet", 0);
        LinkDeviceAddActivity offline = setUpOverBle("Café", "sesame-1234").get();
        runUntil(() -> "Device isn't online".equals(toastText(offline)));
        runUntil(() -> offline.isFinishing());

        speaker.status.put("internet", 1);
        LinkDeviceAddActivity cancelled = setUpOverBle("Café", "sesame-1234").get();
        Intent rename = openedForResult(shadowOf(cancelled), AliasSettingActivity.class);
        assertFalse(cancelled.isFinishing());
        // A cancelled rename finishes the flow at once.
        shadowOf(cancelled).receiveResult(rename, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void firstStepFollowsTheFirstKnownExtraElseTheSwitches() {
        // Each case is an extra key, its value and the expected first step; null means the frame
        // holds no step.
        Object[][] cases = {
                { "LinkLoader", "no wifi", NoWifiFragment.class },
                { "LinkLoader", "dewalt search", FabriqStepFragment.class },
                { "LinkLoader", "", DevicesSearchLegacyFragment.class },
                { "ConnectNetwork", "", NewSetConnectNetworkFragment.class },
                { "zipcode", "", ZipCodeFragment.class },
                { "isAlexaLanguage", "", null },
                { "EASY_RETRY", "", FabriqStepFragment.class },
                { "DIRECTLINK_FROM_EASYLINK", "", DirectSelectDeviceFragment.class },
                { "fromBLElist", "", DevicesSearchLegacyFragment.class } };
        for (Object[] c : cases) {
            Intent intent = new Intent(WAApplication.instance, LinkDeviceAddActivity.class).putExtra((String) c[0], (String) c[1]);
            Fragment first = step(open(intent));
            // The message names the failing case.
            assertEquals(c[0] + " " + c[1], c[2], first == null ? null : first.getClass());
        }
        // When several known extras are present, the flow follows LinkLoader and ignores zipcode.
        assertTrue(step(open(new Intent().putExtra("LinkLoader", "no wifi").putExtra("zipcode", ""))) instanceof NoWifiFragment);

        // The switches are static and shared by every test; finally puts them back to the values
        // the other tests expect.
        AppConfig.bleEnabled = false;
        try {
            AppConfig.wpsEnabled = true;
            assertTrue(step(open(new Intent())) instanceof WpsLegacyFragment);
            AppConfig.wpsEnabled = false;
            assertTrue(step(open(new Intent())) instanceof InputPwdLegacyFragment);
            // Like every first step, it has no back-stack entry, so Back cannot leave an empty frame.
            AppConfig.speakerCompatible = true;
            LinkDeviceAddActivity compatible = open(new Intent());
            assertTrue(step(compatible) instanceof SpeakerCompatibleFragment);
            assertEquals(0, compatible.getSupportFragmentManager().getBackStackEntryCount());
        } finally {
            AppConfig.bleEnabled = true;
            AppConfig.wpsEnabled = false;
            AppConfig.speakerCompatible = false;
        }
    }

    private LinkDeviceAddActivity open(Intent intent) {
        screens.add(Robolectric.buildActivity(LinkDeviceAddActivity.class, intent).setup());
        return (LinkDeviceAddActivity) screens.get(screens.size() - 1).get();
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheFlow() {
        LinkDeviceAddActivity activity = open(new Intent().putExtra("LinkLoader", "no wifi"));
        // The first Back is handled and only shows the toast.
        assertTrue(back(activity));
        ShadowLooper.idleMainLooper();
        assertEquals("Exit application, please press Back Key again", ShadowToast.getTextOfLatestToast());
        // 2100 ms is longer than the two-second window, so the next Back counts as a first press
        // again.
        sleep(2100);
        assertTrue(back(activity));
        assertFalse(activity.isFinishing());
        assertTrue(back(activity));
        assertTrue(activity.isFinishing());
        assertTrue(WAApplication.instance.exitRequested);
    }

    @Test
    public void bleFramesLongerThanANotificationArriveWholeAndInOrder() throws Exception {
        // With "Café" and "Guest", the speaker offers 10 networks, enough to make the list reply
        // span many notifications.
        for (int i = 1; i <= 8; i++) {
            setupMode.networks.put("Neighbour " + i, "password " + i);
        }
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        // These are the threads that already exist; only a worker thread started after this point
        // is awaited below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        BleConnector connector = new BleConnector(new DeviceInfo.Builder().setDevice(device).setIdentification(ADDRESS)
                .setPayload(ByteUtils.parseManufacturerData(setupMode.advert())).build());
        List<String> packets = new ArrayList<>();
        connector.connect(new BleConnectCallback() {
            @Override
            public void onStartConnect() {
            }

            @Override
            public void onDisconnect(boolean isActiveDisConnected, BluetoothGatt gatt, int status) {
            }

            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onConnectSuccess(BluetoothGatt gatt, int status) {
                packets.add("connected");
            }

            @Override
            public void onConnectFailure(Exception e) {
            }
        });
        // Commands go out only after the connection succeeds.
        runUntil(() -> packets.size() == 1);
        connector.addListener((type, data) -> packets.add(type + " " + data));
        connector.writeCodeCommand(4097, "", null);
        connector.writeCodeCommand(4103, "", null);
        // The two replies must arrive in the order the commands were written.
        runUntil(() -> packets.size() == 3);
        connector.disconnect();
        // The connector's worker thread ends with it.
        runUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> "LPBLEConnector".equals(t.getName()) && !before.contains(t)));

        assertEquals("4097 {\"commonInfo\":{\"protocolVersion\":\"1.0.3\"}}", packets.get(1));
        assertTrue(packets.get(2).startsWith("4103 "));
        JSONArray aps = new JSONObject(packets.get(2).substring(5)).getJSONArray("aplist");
        assertEquals(10, aps.length());
        assertEquals("4E65696768626F75722038", aps.getJSONObject(9).getString("ssid"));
        // 23 - 3 = 20 payload bytes per notification at the default ATT MTU. More than 40 × 20 =
        // 800 characters means the reply was joined from over 40 notifications.
        assertTrue(packets.get(2).length() > 40 * (23 - 3));
    }
}
