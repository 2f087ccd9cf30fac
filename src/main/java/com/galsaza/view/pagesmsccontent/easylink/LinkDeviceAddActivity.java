/*
 * Runs a device-linking wizard inside one container frame (R.id.vlink_add_frame), showing one step
 * fragment at a time. onCreate registers the Wi-Fi receiver and picks the first step, either from
 * an intent extra or, when no recognized extra is present, from AppConfig flags in a fixed
 * priority order. goToStep and goToStepWithStack set the setting-mode flag, map a STEPLINK
 * constant to a fragment in createStepFragment, and hand it to replaceFragment, which swaps it in
 * on the UI thread. Public static fields hold wizard state that any class can read, and onCreate
 * and onDestroy reset part of it. The activity also routes the Back key and Wi-Fi broadcasts to
 * the current fragment and installs BLE logging hooks that onDestroy removes.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixreno.manager.BleManager;
import com.ixreno.manager.time.Callback;
import com.ixreno.manager.util.AppLog;
import com.zentalia.statisticslibrary.StatisticManager;
import com.zentalia.statisticslibrary.bean.BLEConnectModel;
import com.skin.SkinResource;
import com.galsaza.action.AppFirstTimeSessions;
import com.galsaza.action.log.LogUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.vendor.BaiduStepFactory;
import com.galsaza.vendor.EasylinkRouter;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.WifiApInfo;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.model.easylink.SpeakerSelectModeItem;
import com.galsaza.sackit.R;
import com.galsaza.utils.AppDirUtils;
import com.galsaza.utils.PermissionUtils;
import com.galsaza.utils.statusbar.StatusBarHelper;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.amazon.AmazonAlexaFragment;
import com.galsaza.view.pagesmsccontent.amazon.AmazonAuthorizeFragment;
import com.galsaza.view.pagesmsccontent.amazon.AmazonKeyListener;
import com.galsaza.view.pagesmsccontent.amazon.AmazonStatusFragment;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.easylink.direct.DirectAlmostDoneFragment;
import com.galsaza.view.pagesmsccontent.easylink.direct.DirectChooseNetworkFragment;
import com.galsaza.view.pagesmsccontent.easylink.direct.DirectConnectFailedFragment;
import com.galsaza.view.pagesmsccontent.easylink.direct.DirectConnectSuccessFragment;
import com.galsaza.view.pagesmsccontent.easylink.direct.DirectDeviceListFragment;
import com.galsaza.view.pagesmsccontent.easylink.direct.DirectResearchFragment;
import com.galsaza.view.pagesmsccontent.easylink.direct.DirectSelectDeviceFragment;
import com.galsaza.view.pagesmsccontent.easylink.direct.legacy.DirectAlmostDoneLegacyFragment;
import com.galsaza.view.pagesmsccontent.easylink.direct.page.DirectPageFragment;
import com.galsaza.view.pagesmsccontent.easylink.direct.step.DirectStepFragment;
import com.galsaza.view.pagesmsccontent.easylink.ez3.DirectSelectDeviceNewFragment;
import com.galsaza.view.pagesmsccontent.easylink.ez3.Ez3AnotherNetworkFragment;
import com.galsaza.view.pagesmsccontent.easylink.ez3.Ez3ChooseAplistFragment;
import com.galsaza.view.pagesmsccontent.easylink.ez3.Ez3ConnectFailedFragment;
import com.galsaza.view.pagesmsccontent.easylink.ez3.Ez3ConnectingFragment;
import com.galsaza.view.pagesmsccontent.easylink.ez3.Ez3InputWifiPasswordFragment;
import com.galsaza.view.pagesmsccontent.easylink.ez3.Ez3SuccessFragment;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.ui.BleCard24gFragment;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.ui.BleConfigFragment;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.ui.BleFailedFragment;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.ui.BleListFragment;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.ui.BlePwdFragment;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.fragment.BleSetupFragment;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.ui.BleSuccessFragment;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.fragment.BleWpsFragment;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_2.ui.BleListV2Fragment;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_2.ui.BleWpsV2Fragment;
import com.galsaza.view.pagesmsccontent.easylink.newlink.NewDevicesSearchFragment;
import com.galsaza.view.pagesmsccontent.easylink.newlink.NewDevicesSettingFragment;
import com.galsaza.view.pagesmsccontent.easylink.newlink.NewFailedFragment;
import com.galsaza.view.pagesmsccontent.easylink.newlink.NewRetryFragment;
import com.galsaza.view.pagesmsccontent.easylink.newlink.NewSetConnectNetworkFragment;
import com.galsaza.view.pagesmsccontent.easylink.newlink.NewStepDeviceConfigFragment;
import com.galsaza.view.pagesmsccontent.easylink.newlink.NewStepPwdFragment;
import com.galsaza.view.pagesmsccontent.easylink.newlink.NewStepWpsFragment;
import com.galsaza.view.pagesmsccontent.easylink.newlink.NewSuccessFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.DeviceAddFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.DeviceDropModeFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.DevicesSearchLegacyFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FailedLegacyFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.InputPwdLegacyFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.MzDefaultFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.MzEasylinkFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.PowerNoticeFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.RetryLegacyFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.SetConnectNetworkLegacyFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.SuccessLegacyFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.WpsLegacyFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.ConnectFailedFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.DeviceAddStepFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.DeviceConfigFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.DeviceModeFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.DevicesSearchFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.DirectFailedFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.DirectSuccessFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.HelpFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.InputPwdFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.Link2p4gFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.NetworkConfigFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.NoWifiFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.SetConnectNetworkFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.SpeakerCompatibleFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.StepWpsFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.SuccessFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.UserCancelFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FabriqStepFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.WifiStateAware;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo.ZoloFragment;

import config.AppConfig;

import java.lang.ref.WeakReference;

/**
 * Implements Callback through onResult, which forwards BLE statistics records, and AppLog.Sink
 * through write, which forwards log lines. initBleLink registers this instance with both.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class LinkDeviceAddActivity extends FragmentActivity implements Callback, AppLog.Sink {
    /**
     * The single request code used by every request in checkPermissions.
     * onRequestPermissionsResult acts only on this code and ignores any other.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Static, so the value outlives each instance. onCreate and onDestroy both set it to -1.
     */
    public static int currentLinkState = -1;
    public static boolean linkRunning = false;
    public static boolean linkPaused = false;
    public static boolean isEnabled = true;
    public static boolean wifiFlagB = false;
    /**
     * Read only when the LinkLoader extra is present. If true, onCreate loads no step, so the
     * frame stays empty until something else navigates.
     */
    public static boolean skipStepLoading = false;
    public static String linkDeviceName = "";
    public static String linkDeviceId = "";
    public static String linkDeviceType = "";
    public static String linkDeviceMac = "";
    public static String linkWifiPassword = "";
    /**
     * Set true for the LinkLoader path and false for the default path. The other intent branches
     * leave whatever value a previous instance stored.
     */
    public static boolean fromLinkLoader = false;
    public static int retryCount = 0;
    /**
     * Written only by updateSettingFlag, so it reflects the last step reached through goToStep or
     * goToStepWithStack.
     */
    public static boolean isSettingMode = false;
    public static boolean skipWpsStep = false;
    public static WifiInfo connectedWifiInfo;

    public static boolean isDirectLink = false;
    public static SpeakerSelectModeItem selectedSpeakerMode;
    public static ScanResult selectedScanResult;
    public static WifiApInfo selectedDeviceInfo;
    public static WifiInfo lastWifiInfo;

    public String wifiSsid = "";
    public String wifiPassword = "";

    /**
     * Keeps the launching intent when the activity was opened with the ConnectNetwork extra.
     */
    private Intent connectNetworkIntent;

    /**
     * Each branch below opens its first step with addToBackStack false. The back stack is
     * therefore empty on the first screen, and onKeyDown then skips its back-stack block.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set. The permission dialog is asynchronous, so onCreate
        // continues before the user answers.
        checkPermissions();
        setContentView(R.layout.act_link_add);
        // These are static fields that keep the previous run's values, so each new wizard starts
        // from a clean retry count, WPS flag and link state.
        this.retryCount = 0;
        this.skipWpsStep = false;
        this.currentLinkState = -1;

        setupWindow();
        // Registered before any step is shown so the first fragment can already receive Wi-Fi
        // connect and disconnect broadcasts.
        registerWifiReceiver();
        Intent intent = getIntent();
        // With no intent, no step is loaded, although the receiver is already registered.
        if (intent == null) {
            return;
        }

        if (intent.hasExtra("LinkLoader")) {
            this.fromLinkLoader = true;
            if (!skipStepLoading) {
                // The extra's text picks the first screen. For example, "no wifi" opens
                // LINK_NOWIFI, "dewalt search" opens LINK_DEWALT_BLE_SEARCH, and any other value
                // opens the device search.
                if (intent.getStringExtra("LinkLoader").equals("no wifi")) {
                    goToStepWithStack(LinkDeviceAddActivity.STEPLINK.LINK_NOWIFI, false);
                } else if (intent.getStringExtra("LinkLoader").equals("dewalt search")) {
                    goToStepWithStack(LinkDeviceAddActivity.STEPLINK.LINK_DEWALT_BLE_SEARCH, false);
                } else {
                    goToStepWithStack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, false);
                }
            }
        } else if (intent.hasExtra("ConnectNetwork")) {
            goToStepWithStack(LinkDeviceAddActivity.STEPLINK.LINK_NEW_SET_CONNECT_NETWORK, false);
            connectNetworkIntent = intent;
        } else if (intent.hasExtra("zipcode")) {
            goToStepWithStack(LinkDeviceAddActivity.STEPLINK.LINK_ZIP_CODE, false);
        } else if (intent.hasExtra("isAlexaLanguage")) {
            goToStepWithStack(LinkDeviceAddActivity.STEPLINK.LINK_ALEXA_LANGUAGE, false);
        } else if (intent.hasExtra("ALEXA_ACCOUNT_STATUS")) {
            // Both booleans default to false when absent. A missing ALEXA_SPLASH therefore leads
            // to the authorize screen rather than the profile splash.
            boolean isBind = intent.getBooleanExtra("ALEXA_ACCOUNT_STATUS", false);
            boolean isSplash = intent.getBooleanExtra("ALEXA_SPLASH", false);
            // Copies the application's selected device into this activity so getCurrentDevice
            // returns it. The same value is written back to WAApplication.
            setCurrentDevice(WAApplication.instance.selectedDevice);
            if (isSplash) {
                // The cast assumes the "data" extra holds an AlexaProfileInfo. Any other
                // serializable type throws ClassCastException.
                showAlexaProfile((AlexaProfileInfo) intent.getSerializableExtra("data"));
            } else {
                showAmazonFragment(isBind);
            }
        } else if (intent.hasExtra("spotify_login")) {
            checkSpotifyLogin();
        } else if (intent.hasExtra("EASY_RETRY")) {
            goToStepWithStack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_ADD_STEP2, false);
        } else if (intent.hasExtra("DIRECTLINK_FROM_EASYLINK")) {
            goToStepWithStack(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE, false);
        } else if (intent.hasExtra("fromBLElist")) {
            goToStepWithStack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, false);
        } else {
            this.fromLinkLoader = false;
            if (AppConfig.baiduLoginEnabled) {
                goToStepWithStack(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_LOGIN_READY, false);
            } else if (AppConfig.bleEnabled || AppConfig.bleWpsV2Enabled) {
                goToStepWithStack(LinkDeviceAddActivity.STEPLINK.LINK_BLE_WPS, false);
            } else if (AppConfig.directEnabled) {
                if (AppConfig.directDeviceListEnabled) {
                    goToStepWithStack(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_DEVICE_LIST, false);
                } else {
                    goToStepWithStack(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE, false);
                }
            } else if (AppConfig.wpsEnabled) {
                goToStepWithStack(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS, false);
            } else if (AppConfig.speakerCompatible) {
                goToStepWithStack(LinkDeviceAddActivity.STEPLINK.LINK_SPEAKER_COMPATIBLE, false);
            } else if (AppConfig.is2p4g) {
                goToStepWithStack(LinkDeviceAddActivity.STEPLINK.LINK_2P4G, false);
            } else {
                goToStepWithStack(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD, false);
            }
        }
    }

    /**
     * Requests only what is missing. If both storage and location are missing, all three
     * permissions are asked for. If only storage is missing, write and read are asked for. If only
     * location is missing, just location is asked for. If both are granted, nothing is requested.
     */
    public void checkPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSION_REQUEST_CODE);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSION_REQUEST_CODE);
        }
        // Checks the state before any dialog is answered. On a first launch without storage
        // access, logger setup happens later in onRequestPermissionsResult instead.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            LogUtil.AppLogger.init(this);
            if (AppFirstTimeSessions.getAppRunFirstStatus()) {
                AppDirUtils.ensureDir(AppConfig.firstRunDir);
            }
        }
    }

    /**
     * Walks permissions and grantResults pair by pair. If the request is interrupted, both arrays
     * are empty and the loop does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int result = grantResults[i];
                    // Write and read are tested separately. Granting both runs the logger init and
                    // directory check once for each of them, so twice.
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                            || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                        if (result == PackageManager.PERMISSION_GRANTED) {
                            LogUtil.AppLogger.init(this);
                            if (AppFirstTimeSessions.getAppRunFirstStatus()) {
                                AppDirUtils.ensureDir(AppConfig.firstRunDir);
                            }
                        }
                    } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                        // Each location result is reported to PermissionUtils, either as denied
                        // (which shows the denied notice) or as granted.
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            PermissionUtils.showPermissionDenied(this);
                        } else {
                            PermissionUtils.onPermissionGranted();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Tells the application object that this activity resumed, after the framework's own resume
     * work.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ((WAApplication) this.getApplication()).onActivityResumed();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the callback and the log sink installed by initBleLink, so BleManager and AppLog,
        // which outlive this activity, no longer hold or call back into a destroyed instance.
        BleManager.getInstance().setLogger(null);
        AppLog.setSink(null);
        // Resets the shared link state so a later reader does not see this instance's progress.
        this.currentLinkState = -1;
        // Must run on destroy, because the receiver registered in onCreate holds a reference to
        // this activity.
        unregisterWifiReceiver();
    }

    /**
     * Time of the last Back press that showed the exit toast. A second press within 2000 ms exits.
     * For example, a press at t=10000 shows the toast, and a press at t=11500 (1500 ms later) sets
     * exitRequested and finishes. A press at t=12500 instead shows a new toast and restarts the
     * window.
     */
    long lastBackPressTime = 0;

    /**
     * Non-Back keys go straight to super. For Back, fragments on the back stack are checked first,
     * then the current fragment's type picks the handler. Most handlers return false without
     * calling super, so the activity's default Back behavior does not run for them.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);
            // Inside this block only MzEasylinkFragment subclasses are handled. The four types
            // listed first do nothing here and fall through to the type checks below. The three
            // double-press types exit or warn. Every other subclass handles Back itself and the
            // event is consumed.
            if (fragment instanceof MzEasylinkFragment) {
                if (fragment instanceof DevicesSearchLegacyFragment
                        || fragment instanceof NetworkConfigFragment
                        || fragment instanceof ZoloFragment || fragment instanceof BleConfigFragment) {
                    // left to the checks below
                } else if (fragment instanceof DirectFailedFragment
                        || fragment instanceof NoWifiFragment || fragment instanceof DevicesSearchFragment) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - lastBackPressTime <= 2000) {
                            WAApplication.instance.exitRequested = true;
                            // Cleared so the next press after a cancelled exit starts a new
                            // two-second window.
                            lastBackPressTime = 0;
                            finish();
                        } else {
                            lastBackPressTime = currentTime;
                            WAApplication.instance.showToast(
                                    this,
                                    true,
                                    SkinResource
                                            .getString("content_Exit_application__please_press_Back_Key_again"));
                        }
                        return true;
                    }
                } else {
                    ((MzEasylinkFragment) fragment).onBackPressed();
                    return true;
                }
            } else if (fragment instanceof AmazonKeyListener
                    && fragment instanceof AmazonAlexaFragment) {
                ((AmazonAlexaFragment) fragment).handleKeyEvent(keyCode, event);
            }
        }

        // Reached for the first screen, which has an empty back stack, and for fragments the block
        // above let fall through. Branch order matters: a fragment matching several checks only
        // gets the first matching handler.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);
        if (fragment instanceof WpsLegacyFragment) {
            ((WpsLegacyFragment) fragment).onBackPressed();
        } else if (fragment instanceof BleWpsV2Fragment) {
            ((BleWpsV2Fragment) fragment).onBackPressed();
        } else if (fragment instanceof DevicesSearchLegacyFragment
                || fragment instanceof DevicesSearchFragment
                || fragment instanceof NoWifiFragment
                || fragment instanceof BleListV2Fragment) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastBackPressTime <= 2000) {
                    WAApplication.instance.exitRequested = true;
                    lastBackPressTime = 0;
                    finish();
                } else {
                    lastBackPressTime = currentTime;
                    WAApplication.instance.showToast(
                            this,
                            true,
                            SkinResource
                                    .getString("content_Exit_application__please_press_Back_Key_again"));
                }
                return true;
            }
        } else if (fragment instanceof InputPwdLegacyFragment) {
            ((InputPwdLegacyFragment) fragment).onBackPressed();
        } else if (fragment instanceof InputPwdFragment) {
            ((InputPwdFragment) fragment).onBackPressed();
        } else if (fragment instanceof PowerNoticeFragment) {
            ((PowerNoticeFragment) fragment).onBackPressed();
        } else if (fragment instanceof BleWpsFragment) {
            ((BleWpsFragment) fragment).onBackPressed();
        } else if (fragment instanceof DirectSelectDeviceFragment) {
            ((DirectSelectDeviceFragment) fragment).onBackPressed();
        } else if (BaiduStepFactory.getInstance().isBaiduFragment(fragment)) {
            ((MzEasylinkFragment) fragment).onBackPressed();
        } else if (fragment instanceof DirectPageFragment) {
            ((DirectPageFragment) fragment).onBackPressed();
        } else if (fragment instanceof DirectDeviceListFragment) {
            ((DirectDeviceListFragment) fragment).onBackPressed();
        } else if (fragment instanceof DirectStepFragment) {
            ((DirectStepFragment) fragment).onBackPressed();
        } else if (fragment instanceof BleSetupFragment) {
            ((BleSetupFragment) fragment).onBackPressed();
        } else if (fragment instanceof AmazonStatusFragment) {
            return super.onKeyDown(keyCode, event);
        } else if (fragment instanceof AmazonAlexaFragment) {
            return super.onKeyDown(keyCode, event);
        } else if (EasylinkRouter.getInstance().isMzFragment(fragment)) {
            ((MzEasylinkFragment) fragment).onBackPressed();
        }
        // Returning false without calling super means the framework's Back handling is not
        // triggered here.
        return false;
    }

    /**
     * The four setting steps turn the flag on and every other step turns it off, so any navigation
     * away from a setting screen clears it. It runs before the fragment is built, so the flag is
     * already current when the new fragment is created.
     */
    private void updateSettingFlag(STEPLINK step) {
        switch (step) {
            case LINK_DEVICES_SETTING:
                isSettingMode = true;
                break;
            case LINK_NEW_DEVICES_SETTING:
                isSettingMode = true;
                break;
            case LINK_SET_CONNECT_NETWORK:
                isSettingMode = true;
                break;
            case LINK_NEW_SET_CONNECT_NETWORK:
                isSettingMode = true;
                break;
            default:
                isSettingMode = false;
                break;
        }
    }

    /**
     * Always records the step on the back stack, so Back pops to the previous step.
     * goToStepWithStack leaves that choice to the caller.
     */
    public void goToStep(STEPLINK step) {
        updateSettingFlag(step);
        Fragment fragment = getStepFragment(step);
        replaceFragment(fragment, true);
    }

    /**
     * If the step throws in createStepFragment (the two NULL steps), the exception is raised here
     * on the caller's thread, after the setting flag has already been updated.
     */
    public void goToStepWithStack(STEPLINK step, boolean addToBackStack) {
        updateSettingFlag(step);
        Fragment fragment = getStepFragment(step);
        replaceFragment(fragment, addToBackStack);
    }

    /**
     * The wizard's screens. Each constant carries a free-text label, and several constants share
     * the same text. Which fragment appears depends only on the constant, through the switch in
     * createStepFragment.
     */
    public enum STEPLINK {
        LINK_ZIP_CODE("choose language of Alexa"),
        LINK_ALEXA_LANGUAGE("choose language of Alexa"),


        LINK_YZ_STEP1("input pwd"),
        LINK_YZ_STEP2("show wps"),
        LINK_YZ_STEP3("link right now"),
        LINK_YZ_STEP4("link failed and retry"),
        LINK_YZ_OK("link successful"),
        LINK_YZ_OK_THEN_DEVICES_STATUS("link ok then access devices status"),
        LINK_YZ_RETRY("link retry"),
        LINK_YZ_FAILED("link failed"),
        LINK_YZ_DEVICES_SEARCH("device search for 2 seconds"),

        LINK_YZ_DEVICES_SETTING("device setting"),
        LINK_YZ_SET_CONNECT_NETWORK("setting connect network"),

        LINK_STEP_WPS("show wps"),
        LINK_POWER_NOTICE("power notice"),

        LINK_DEVICE_MODE("device mode"),
        LINK_DEVICE_DROP_MODE("device mode"),

        LINK_INPUT_PWD("input pwd"),
        LINK_STEP_DEVICE_CONFIG("link config stop"),
        LINK_STEP_NULL("link failed and retry"),
        LINK_SUCCESS("link successful"),
        LINK_RETRY("link retry"),
        LINK_FAILED("link failed"),
        LINK_DIRECT_FAILED("link direct failed"),
        LINK_DIRECT_SUCCESS("link direct success"),
        LINK_DEVICES_SEARCH("device search for 2 seconds"),

        LINK_DEVICES_SELECT_MODE("fabriq select device mode"),
        LINK_DEVICES_ADDED("fabriq device added"),
        LINK_DEVICES_ADD_STEP1("fabriq device add step1"),
        LINK_DEVICES_ADD_STEP2("fabriq device add step2"),
        LINK_DEVICES_ADD_STEP3("fabriq device add step3"),
        LINK_ALEXA_1("fabriq alexa step 1"),
        LINK_ALEXA_2("fabriq alexa step 2"),
        LINK_ALEXA_3("fabriq alexa step 3"),
        LINK_ALEXA_4("fabriq alexa step 4"),
        LINK_DEVICES_HELP("fabriq link help"),
        LINK_DEVICES_SETTING("device setting"),
        LINK_SET_CONNECT_NETWORK("setting connect network"),
        LINK_SPEAKER_COMPATIBLE("device compatible"),
        LINK_2P4G("2.4G"),
        LINK_USER_CANCEL("link user cancel"),
        LINK_NOWIFI("please open wifi"),
        LINK_NETWORK_CONFIG("network config"),

        LINK_HELP("help"),
        LINK_NEW_STEP_PWD("input password"),
        LINK_NEW_STEP_WPS("show wps"),
        LINK_NEW_STEP_DEVICE_CONFIG("link config stop"),
        LINK_NEW_STEP_NULL("link failed and retry"),
        LINK_NEW_SUCCESS("link successful"),
        LINK_NEW_RETRY("link retry"),
        LINK_NEW_FAILED("link failed"),
        LINK_NEW_DEVICES_SEARCH("device search for 2 seconds"),

        LINK_NEW_DEVICES_SETTING("device setting"),
        LINK_NEW_SET_CONNECT_NETWORK("setting connect network"),
        LINK_DIRECT_DEVICE_LIST("direct device list"),
        LINK_DIRECT_SELECT_DEVICE("direct select your device"),
        LINK_DIRECT_CHOOSE_NETWORK("direct choose your network"),
        LINK_DIRECT_ALMOST_DONE("direct almost done"),
        LINK_DIRECT_CONNECT_FAILED("direct connect failed"),
        LINK_DIRECT_RESEARCH("direct research"),
        LINK_DIRECT_CONNECT_SUCCESS("direct connect success"),

        LINK_DIRECTEZ3_CHOOSE_APLIST("direct ez3 choose speaker reback aplist"),
        LINK_DIRECTEZ3_INPUT_WIFI_PASSWORD("direct ez3 input wifi password"),
        LINK_DIRECTEZ3_ANOTHER_NETWORK("direct ez3 recheck another"),
        LINK_DIRECTEZ3_CONNECT_FAILED("direct ez3 connect failed"),
        LINK_DIRECTEZ3_CONNECTING("direct ez3 connecting"),
        LINK_DIRECTEZ3_SUCCESS("direct ez3 success"),

        LINK_BAIDU_DIRECT_SELECT_MODE("select the mode of pair"),
        LINK_BAIDU_DIRECT_READY("ready to direct for baidu"),
        LINK_BAIDU_DIRECT_DEVICE_LIST("device list"),
        LINK_BAIDU_DIRECT_CHOOSE_NETWORK("select device for Baidu"),
        LINK_BAIDU_DIRECT_CONFIGURATION("connect for Baidu"),
        LINK_BAIDU_DIRECT_SUCCESS("connect failed for Baidu"),
        LINK_BAIDU_DIRECT_FAILED("connect success for Baidu"),
        LINK_BAIDU_LOGIN_READY("login in Baidu"),
        LINK_BAIDU_LOGIN_SUCCESS("login success for Baidu"),

        LINK_BLE_24G("the page of ble 24g"),
        LINK_BLE_WPS("the page of ble wps"),
        LINK_BLE_LIST("the list of ble device"),
        LINK_BLE_PWD("input password"),
        LINK_BLE_CONFIG("config device with ble"),
        LINK_BLE_SUCCESS("connect success"),
        LINK_BLE_FAILED("connect failed"),
        LINK_DEWALT_CONNECT_MODE("dewalt connect mode"),
        LINK_DEWALT_BLE_SEARCH("dewalt ble search");


        private String desc;

        private STEPLINK(String desc) {
            this.desc = desc;
        }
    }

    /**
     * Posts the swap with runOnUiThread, so steps can be requested from background threads. When
     * called on the UI thread it runs at once. Like any commit(), it throws IllegalStateException
     * if run after the activity has saved its state.
     */
    public void replaceFragment(final Fragment fragment, final boolean addToBackStack) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null fragment, for example from LINK_ALEXA_LANGUAGE or a step without a case,
                // leaves the current screen in place.
                if (fragment == null) {
                    return;
                }
                FragmentManager manager = getSupportFragmentManager();
                if (manager == null) {
                    return;
                }
                FragmentTransaction transaction = manager.beginTransaction();
                if (transaction == null) {
                    return;
                }
                // Replace removes whatever fragment is in the frame. With a back-stack entry, Back
                // restores it. Without one, the previous fragment is gone for good.
                transaction.replace(R.id.vlink_add_frame, fragment);
                if (addToBackStack) {
                    transaction.addToBackStack(null);
                }
                transaction.commit();
            }
        });

    }

    /**
     * Passes createStepFragment's result through unchanged, null included.
     */
    private Fragment getStepFragment(STEPLINK step) {
        Fragment fragment = createStepFragment(step);
        if (fragment != null) {
            return fragment;
        }
        return null;
    }

    /**
     * Builds a new fragment for each call, without arguments. AppConfig.newUiEnabled picks between
     * new-UI and legacy classes for several steps. LINK_NEW_STEP_NULL and LINK_STEP_NULL throw
     * IllegalArgumentException. LINK_ALEXA_LANGUAGE and every constant without a case return null,
     * so navigating to them changes nothing on screen.
     */
    private Fragment createStepFragment(STEPLINK step) {
        switch (step) {
            case LINK_NEW_STEP_PWD:
                return new NewStepPwdFragment();
            case LINK_NEW_STEP_WPS:
                return new NewStepWpsFragment();
            case LINK_NEW_STEP_DEVICE_CONFIG:
                return new NewStepDeviceConfigFragment();
            case LINK_NEW_STEP_NULL:
                throw new IllegalArgumentException("not implements null");

            case LINK_NEW_SUCCESS:
                return new NewSuccessFragment();
            case LINK_NEW_FAILED:
                return new NewFailedFragment();

            case LINK_NEW_RETRY:
                return new NewRetryFragment();

            // Six steps share one fragment class, created the same way whichever of them is
            // requested.
            case LINK_DEVICES_SETTING:
            case LINK_DEVICES_ADD_STEP3:
            case LINK_ALEXA_1:
            case LINK_ALEXA_2:
            case LINK_ALEXA_3:
            case LINK_ALEXA_4:
                if (AppConfig.newUiEnabled) {
                    return new DeviceAddStepFragment();
                }
                return new DeviceAddFragment();

            case LINK_NEW_DEVICES_SETTING:
                return new NewDevicesSettingFragment();
            case LINK_SET_CONNECT_NETWORK:
                if (AppConfig.newUiEnabled) {
                    return new SetConnectNetworkFragment();
                }
                return new SetConnectNetworkLegacyFragment();
            case LINK_NEW_SET_CONNECT_NETWORK:
                return new NewSetConnectNetworkFragment();

            case LINK_NEW_DEVICES_SEARCH:
                return new NewDevicesSearchFragment();

            case LINK_STEP_WPS:
                if (AppConfig.newUiEnabled) {
                    return new StepWpsFragment();
                }
                return new WpsLegacyFragment();

            case LINK_DEVICE_MODE:
                return new DeviceModeFragment();

            case LINK_INPUT_PWD:
                if (AppConfig.newUiEnabled) {
                    return new InputPwdFragment();
                }
                return new InputPwdLegacyFragment();
            case LINK_STEP_DEVICE_CONFIG:
                if (AppConfig.newUiEnabled) {
                    return new DeviceConfigFragment();
                }
                // The legacy UI has no separate config screen and gets the default fragment.
                return createDefaultFragment();
            case LINK_POWER_NOTICE:
                return new PowerNoticeFragment();
            case LINK_STEP_NULL:
                throw new IllegalArgumentException("not implements null");

            case LINK_SUCCESS:
                if (AppConfig.newUiEnabled) {
                    return new SuccessFragment();
                }
                return new SuccessLegacyFragment();
            case LINK_FAILED:
                if (AppConfig.newUiEnabled) {
                    return new ConnectFailedFragment();
                }
                return new FailedLegacyFragment();
            case LINK_DIRECT_FAILED:
                return new DirectFailedFragment();
            case LINK_DIRECT_SUCCESS:
                return new DirectSuccessFragment();

            case LINK_RETRY:
                if (AppConfig.newUiEnabled) {
                    return new ConnectFailedFragment();
                }
                return new RetryLegacyFragment();
            case LINK_DEVICES_SEARCH:
                if (AppConfig.newUiEnabled) {
                    return new DevicesSearchFragment();
                }
                return new DevicesSearchLegacyFragment();

            // The Fabriq steps and both Dewalt steps map to the same FabriqStepFragment.
            case LINK_DEVICES_SELECT_MODE:
            case LINK_DEVICES_ADDED:
            case LINK_DEVICES_ADD_STEP1:
            case LINK_DEVICES_ADD_STEP2:
            case LINK_DEVICES_HELP:
            case LINK_DEWALT_BLE_SEARCH:
            case LINK_DEWALT_CONNECT_MODE:
                return new FabriqStepFragment();
            case LINK_USER_CANCEL:
                return new UserCancelFragment();

            case LINK_DEVICE_DROP_MODE:
                return new DeviceDropModeFragment();
            case LINK_ALEXA_LANGUAGE:
                return null;
            case LINK_ZIP_CODE:
                return new ZipCodeFragment();

            case LINK_SPEAKER_COMPATIBLE:
                return new SpeakerCompatibleFragment();
            case LINK_2P4G:
                return new Link2p4gFragment();

            case LINK_NOWIFI:
                return new NoWifiFragment();

            case LINK_NETWORK_CONFIG:
                // This step's fragment is always created with drop mode enabled.
                NetworkConfigFragment fragment = new NetworkConfigFragment();
                fragment.setDropModeEnabled(true);
                return fragment;

            case LINK_HELP:
                return new HelpFragment();

            case LINK_DIRECT_DEVICE_LIST:
                return new DirectDeviceListFragment();
            case LINK_DIRECT_SELECT_DEVICE:
                if (AppConfig.newDirectSelectUi) {
                    return new DirectSelectDeviceNewFragment();
                }
                return new DirectSelectDeviceFragment();
            case LINK_DIRECT_CHOOSE_NETWORK:
                return new DirectChooseNetworkFragment();

            // Baidu screens come from the BaiduStepFactory singleton. The Back handler relies on
            // that factory to recognize them again.
            case LINK_BAIDU_LOGIN_READY:
                return BaiduStepFactory.getInstance().createLoginReady();
            case LINK_BAIDU_LOGIN_SUCCESS:
                return BaiduStepFactory.getInstance().createLoginSuccess();
            case LINK_BAIDU_DIRECT_SELECT_MODE:
                return BaiduStepFactory.getInstance().createDirectSelectMode();
            case LINK_BAIDU_DIRECT_READY:
                return BaiduStepFactory.getInstance().createDirectReady();
            case LINK_BAIDU_DIRECT_DEVICE_LIST:
                return BaiduStepFactory.getInstance().createDirectDeviceList();
            case LINK_BAIDU_DIRECT_CHOOSE_NETWORK:
                return BaiduStepFactory.getInstance().createDirectChooseNetwork();
            case LINK_BAIDU_DIRECT_CONFIGURATION:
                return BaiduStepFactory.getInstance().createDirectConfiguration();
            case LINK_BAIDU_DIRECT_SUCCESS:
                return BaiduStepFactory.getInstance().createDirectSuccess();
            case LINK_BAIDU_DIRECT_FAILED:
                return BaiduStepFactory.getInstance().createDirectFailed();

            case LINK_DIRECTEZ3_CHOOSE_APLIST:
                return new Ez3ChooseAplistFragment();
            case LINK_DIRECTEZ3_INPUT_WIFI_PASSWORD:
                return new Ez3InputWifiPasswordFragment();
            case LINK_DIRECTEZ3_ANOTHER_NETWORK:
                return new Ez3AnotherNetworkFragment();
            case LINK_DIRECTEZ3_CONNECT_FAILED:
                return new Ez3ConnectFailedFragment();
            case LINK_DIRECTEZ3_CONNECTING:
                return new Ez3ConnectingFragment();
            case LINK_DIRECTEZ3_SUCCESS:
                return new Ez3SuccessFragment();
            case LINK_DIRECT_ALMOST_DONE:
                // Chooses the newer almost-done screen only when isDirectAlmostDoneSupported
                // allows it.
                if (isDirectAlmostDoneSupported()) {
                    return new DirectAlmostDoneFragment();
                } else {
                    return new DirectAlmostDoneLegacyFragment();
                }
            case LINK_DIRECT_CONNECT_FAILED:
                return new DirectConnectFailedFragment();
            case LINK_DIRECT_RESEARCH:
                return new DirectResearchFragment();
            case LINK_DIRECT_CONNECT_SUCCESS:
                return new DirectConnectSuccessFragment();

            case LINK_BLE_24G:
                return new BleCard24gFragment();
            case LINK_BLE_WPS:
                // Building this step also installs the BLE log sink and, if enabled, the
                // statistics callback. This happens every time the step is built, for both the V2
                // and the legacy fragment.
                initBleLink();
                if (AppConfig.bleWpsV2Enabled) {
                    return new BleWpsV2Fragment();
                }
                return new BleWpsFragment();
            case LINK_BLE_LIST:
                return new BleListFragment();
            case LINK_BLE_PWD:
                return new BlePwdFragment();
            case LINK_BLE_CONFIG:
                return new BleConfigFragment();
            case LINK_BLE_SUCCESS:
                return new BleSuccessFragment();
            case LINK_BLE_FAILED:
                return new BleFailedFragment();
            default:
                return null;
        }
    }

    /**
     * With needsSdkCheck set, the newer screen needs API 26 (Android O) or later. For example, a
     * device on API 25 gets the legacy screen. Without the check, the newer screen is always used.
     */
    private boolean isDirectAlmostDoneSupported() {
        if (AppConfig.needsSdkCheck) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        } else {
            return true;
        }
    }

    private MzDefaultFragment createDefaultFragment() {
        WeakReference<MzDefaultFragment> defaultFragmentWeakReference = new WeakReference<>(new MzDefaultFragment());
        return defaultFragmentWeakReference.get();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP means that if MusicContentPagersActivity is already in the task, the
     * activities above it, this one included, are finished. The transition uses no enter animation
     * and push_right_out as the exit animation.
     */
    public void openMusicContent() {
        Intent mainIntent = new Intent(
                LinkDeviceAddActivity.this,
                MusicContentPagersActivity.class);

        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
        overridePendingTransition(0, R.anim.push_right_out);
    }

    /**
     * Listens for two app-defined action strings rather than system Wi-Fi actions, and forwards
     * them to the current fragment. The strings, including their spacing, must match the sender's
     * exactly, as they do in the filter built in registerWifiReceiver.
     */
    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("wifi  connected")) {
                LogUtil.AppLogger.log("EZLINK", "link add activity wifi Connected");
                onWifiConnected();
            } else if (action.equals("wifi disconnected")) {
                LogUtil.AppLogger.log("EZLINK", "link add activity wifi Connected");
                onWifiDisconnected();
            }
        }
    };


    /**
     * Guards against registering the same receiver twice.
     */
    private boolean receiverRegistered = false;

    private void registerWifiReceiver() {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("wifi  connected");
            filter.addAction("wifi disconnected");
            registerReceiver(wifiReceiver, filter);
            receiverRegistered = true;
        }
    }

    /**
     * Unregisters only after a registration, because unregisterReceiver throws
     * IllegalArgumentException for a receiver that was never registered.
     */
    private void unregisterWifiReceiver() {
        if (receiverRegistered) {
            unregisterReceiver(wifiReceiver);
        }
    }

    /**
     * Delivers the event only to the fragment currently in the frame. WifiStateAware is tested
     * first, so a fragment that is also an MzEasylinkFragment gets only the interface call. Other
     * fragment types, and an empty frame, ignore the event.
     */
    public void onWifiConnected() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);
        if (fragment == null) {
            return;
        }
        if (fragment instanceof WifiStateAware) {
            WifiStateAware stateAware = (WifiStateAware) fragment;
            stateAware.onWifiConnected();
        } else if (fragment instanceof MzEasylinkFragment) {
            MzEasylinkFragment easylinkFragment = (MzEasylinkFragment) fragment;
            easylinkFragment.onWifiConnected();
        }
    }

    /**
     * Uses the same dispatch order as onWifiConnected: WifiStateAware first, then
     * MzEasylinkFragment, with everything else ignored.
     */
    public void onWifiDisconnected() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);
        if (fragment == null) {
            return;
        }
        if (fragment instanceof WifiStateAware) {
            WifiStateAware stateAware = (WifiStateAware) fragment;
            stateAware.onWifiDisconnected();
        } else if (fragment instanceof MzEasylinkFragment) {
            MzEasylinkFragment easylinkFragment = (MzEasylinkFragment) fragment;
            easylinkFragment.onWifiDisconnected();
        }
    }

    /**
     * A free-form label that other code can set and read through getPageTag and setPageTag. It
     * starts empty.
     */
    private String pageTag = "";

    /**
     * Called through the Callback that initBleLink registers with BleManager. Each call becomes
     * one BLEConnectModel record handed to StatisticManager.
     */
    @Override
    public void onResult(String tag, String level, String payload) {
        BLEConnectModel model = new BLEConnectModel();
        model.setModule(tag);
        model.setLevel(level);
        model.setPayload(payload);
        StatisticManager.getInstance().AddModule(model);
    }

    public String getPageTag() {
        return pageTag;
    }

    public void setPageTag(String tag) {
        this.pageTag = tag;
    }

    /**
     * Set here only by the Alexa path in onCreate, so getCurrentDevice returns null on other paths
     * until some caller sets it.
     */
    private DeviceItem currentDevice;

    /**
     * Keeps this activity and WAApplication pointing at the same device.
     */
    public void setCurrentDevice(DeviceItem device) {
        currentDevice = device;
        WAApplication.instance.selectedDevice = device;
    }

    public DeviceItem getCurrentDevice() {
        return this.currentDevice;
    }

    /**
     * The AppLog sink is always routed to this activity's logger. The BleManager callback for
     * statistics is installed only when bleLogEnabled; onDestroy clears both.
     */
    public void initBleLink() {
        AppLog.setSink(this);
        if (AppConfig.bleLogEnabled) {
            BleManager.getInstance().setLogger(this);
        }
    }

    /**
     * AppLog.Sink implementation. Each line is passed to LogUtil.AppLogger under its original tag.
     */
    @Override
    public void write(String tag, String log) {
        LogUtil.AppLogger.log(tag, log);
    }

    /**
     * Toggles only the FLAG_TRANSLUCENT_STATUS bit and leaves the other window flags untouched:
     * true ORs the bit in, false clears it with AND NOT. setAttributes is needed for the change to
     * take effect.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setStatusBarTransparent(boolean isTransparent) {
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (isTransparent) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }

    /**
     * Returns false, so setupWindow takes its early branch and translateHeaderMenu returns at
     * once.
     */
    public static boolean isHeaderTranslucent() {
        return false;
    }

    private void setupWindow() {
        if (!isHeaderTranslucent()) {
            // The window is neither resized nor panned when the soft keyboard opens.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            return;
        }
        // The translucent path makes the status and navigation bars transparent so content draws
        // beneath them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setStatusBarTransparent(true);
            StatusBarHelper helper = new StatusBarHelper(this);
            helper.setStatusBarTranslucent(true);
            helper.setNavBarTranslucent(true);
            helper.setStatusBarColor(Color.TRANSPARENT);
            helper.setNavBarColor(Color.TRANSPARENT);

            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Shifts the header's first two children down by the status bar height so they clear a
     * translucent status bar. For example, with a 72 px status bar, both children move down 72 px.
     * It needs a ViewGroup with at least two children whose context is an Activity.
     */
    public static void translateHeaderMenu(View vHeaderMenu) {
        if (!isHeaderTranslucent())
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarHelper helper = new StatusBarHelper((Activity) vHeaderMenu.getContext());
            int statusBarHeight = helper.getConfig().getStatusBarHeight(false);
            com.nineoldandroids.view.ViewHelper.setTranslationY(((ViewGroup) vHeaderMenu).getChildAt(0), statusBarHeight);
            com.nineoldandroids.view.ViewHelper.setTranslationY(((ViewGroup) vHeaderMenu).getChildAt(1), statusBarHeight);
        }
    }

    /**
     * A flag kept for other code through setFinishPending and isFinishPending. This activity does
     * not read it.
     */
    private boolean finishPending = false;

    public void setFinishPending(boolean finish) {
        finishPending = finish;
    }

    public boolean isFinishPending() {
        return finishPending;
    }


    /**
     * Shows nothing if the application has no selected device, which leaves the frame empty. The
     * fragment receives the device and this activity's frame id, and is added without a back-stack
     * entry.
     */
    private void showAmazonFragment(boolean isBind) {
        DeviceItem device = WAApplication.instance.selectedDevice;
        if (device == null) {
            return;
        }
        AmazonAuthorizeFragment fragment = new AmazonAuthorizeFragment();
        DataInfo info = new DataInfo();
        info.deviceItem = device;
        info.frameId = R.id.vlink_add_frame;
        fragment.setDataInfo(info);
        fragment.setShowStatus(isBind);
        fragment.setRetryable(true);
        replaceFragment(fragment, false);

    }

    /**
     * Works like showAmazonFragment but opens the Alexa fragment in splash mode with the given
     * profile. It also shows nothing when no device is selected.
     */
    private void showAlexaProfile(AlexaProfileInfo profile) {
        DeviceItem device = WAApplication.instance.selectedDevice;
        if (device == null) {
            return;
        }
        AmazonAlexaFragment fragment = new AmazonAlexaFragment();
        DataInfo info = new DataInfo();
        info.deviceItem = device;
        info.frameId = R.id.vlink_add_frame;
        fragment.setDataInfo(info);
        fragment.setProfile(profile);
        fragment.setShowSplash(true);
        replaceFragment(fragment, false);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // EasylinkRouter gets the result first. When it reports the result as handled, super,
        // which in FragmentActivity forwards results to fragments, is skipped.
        if (EasylinkRouter.getInstance().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void checkSpotifyLogin() {
        DeviceItem device = WAApplication.instance.selectedDevice;
        if (device == null) {
            return;
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
