/*
 * Checks whether a newly added device needs a firmware upgrade and then moves the setup flow on.
 * After a 5-second wait it polls the device's properties up to four times and compares its update
 * check count with the value read on entry. It then posts numbered messages to one handler, which
 * shows a timed notice, opens the upgrade screen, leaves setup or goes to the next step. The next
 * step opens either a rename screen or a voice-service sign-in, and the rename screen's result
 * decides which service page replaces this fragment. Every delayed step sits in that one handler's
 * queue, so clearing the queue stops them all.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skin.SkinResource;
import com.skin.font.FontConfig;
import com.skin.font.FontHelper;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.log.LogUtil.AppLogger;
import com.galsaza.alexa.presenter.AlexaPresenter;
import com.galsaza.alexa.presenter.AlexaPresenterCallback;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.sackit.R;
import com.galsaza.service.DeviceManager;
import com.galsaza.tvs.TvsManager;
import com.galsaza.utils.SignalUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesdevconfig.DeviceUpgradeActivity;
import com.galsaza.view.pagesmsccontent.amazon.AlexaLoginFragment;
import com.galsaza.view.pagesmsccontent.amazon.AlexaSplashFragment;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.login.DuerosLoginFragment;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.setup.SetupNextFragment;

import config.AppConfig;
import config.ThemeConfig;

public class CheckUpgradeStatusFragment extends BleSetupFragment{
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews runs first because it finds the views that setupViews styles, and it also
        // starts the polling.
        rootView = inflater.inflate(R.layout.frag_ble_check_upgrade_status, null);
        initViews();
        onViewsReady();
        setupViews();
        initHeader(rootView);
        return rootView;
    }

    /**
     * Status 1 leaves setup through message 7; status 0 skips the check and goes straight to the
     * next step; both stop the polling started in initViews, so it cannot move on a second time.
     * Any other status leaves that polling running.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppLogger.log("BLE-SETUP", "update Status:" + LinkDeviceAddActivity.currentLinkState);
        if (LinkDeviceAddActivity.currentLinkState == 1) {
            if (getActivity() == null) {
                return;
            }
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessage(7);
        }
        else if (LinkDeviceAddActivity.currentLinkState == 0) {
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessage(2);
        }
    }
    
    
    private final String logTag = "FragBLECheckUpgradeStatus ";
    
    /**
     * Stays -1 only when no device was found. In that case the first poll sends message 2, and
     * goToNextStep closes the activity.
     */
    private int lastCheckCount = -1;
    
    public void initViews() {
        labelView = (TextView) rootView.findViewById(R.id.tv_label0);
        toastView = (TextView) rootView.findViewById(R.id.toast_info);
        // The host must be a LinkDeviceAddActivity; any other host makes this cast throw
        // ClassCastException.
        deviceItem = ((LinkDeviceAddActivity) getActivity()).getCurrentDevice();
        if (labelView != null) {
            labelView.setText(SkinResource.getString("adddevice_Checking_the_firmware_version___"));
            labelView.setTypeface(labelView.getTypeface(), Typeface.BOLD);
        }
        if (toastView != null)
            toastView.setVisibility(View.GONE);
        // The count at entry is the baseline; a later count equal or higher means the device has
        // finished a check since then. With no device there is no baseline; the check is skipped.
        if (deviceItem != null)
            lastCheckCount = deviceItem.devStatus.update_check_count;
        scheduleRecheck();
    }

    private void scheduleRecheck() {
        // The first round starts 5000 ms after the views are built.
        handler.postDelayed(this::startCheckRound, 5000);
    }

    private void startCheckRound() {
        // The field default of 2 is overwritten here, so a round sends at most four requests.
        // Trace: request 1 goes out. Retries raise checkCount to 1, 2 and 3, and each schedules
        // another request. The fourth retry reaches 4 and ends the round.
        checkCount = 0;
        maxCheckCount = 4;
        requestDeviceProperty();
    }

    /**
     * Reached after a failed request, or after a reply with no recorded check and no new version.
     * deviceItem is non-null here, because requestDeviceProperty returns before any request when
     * it is null.
     */
    private void retryStatusCheck() {
        checkCount++;
        if (checkCount >= maxCheckCount) {
            // Out of tries. An internet flag of 1 skips the check and goes to the next step. Any
            // other value shows the offline notice and then leaves setup through message 7.
            if (deviceItem.devStatus.getInternet() == 1) {
                handler.sendEmptyMessage(2);
            } else {
                handler.sendEmptyMessage(6);
            }
        } else {
            // Each retry waits 5000 ms after the previous reply or failure, not after the previous
            // request.
            handler.postDelayed(this::requestDeviceProperty, 5000);
        }
    }
    
    public void setupViews() {
        applyFont();
        applyLabelStyle();
    }
    
    /**
     * Empty hook called between initViews and setupViews.
     */
    public void onViewsReady() {
    
    }
    
    private View rootView;
    private TextView labelView;
    private TextView toastView;
    
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppLogger.log("BLE-SETUP", "msg:" + msg.what);
            // A message or toast ending that comes after the fragment has left its activity is
            // dropped; every step below needs the activity.
            if (getActivity() == null) {
                return;
            }
            if (1 == msg.what) {
                if (getActivity() != null) {
                    if (toastView != null) {
                        toastView.setVisibility(View.VISIBLE);
                        toastView.setText(SkinResource.getString("adddevice_This_update_contains_important_feature_upgrades__It_may_take_up_to_3_minutes_to_complete___"));
                        // Animating alpha to 1.0 over 5000 ms sets how long the notice stays up;
                        // the end callback hides it and sends the next message. Without the toast
                        // view, this branch sends nothing further.
                        toastView.animate().alpha(1.0f)
                                .setDuration(5000)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        AppLogger.log("BLE-SETUP", "go upgrade");
                                        toastView.setVisibility(View.GONE);
                                        handler.sendEmptyMessage(3);
                                    }
                                });
                    }
                }
            }
            else if (2 == msg.what) {
                // Skipping the check and the normal next step share one path through message 4.
                handler.sendEmptyMessage(4);
            }
            else if (5 == msg.what) {
                if (toastView != null) {
                    toastView.setVisibility(View.VISIBLE);
                    toastView.setText(SkinResource.getString("devicelist_Current_version_is_up_to_date"));
                    toastView.animate().alpha(1.0f)
                            .setDuration(5000)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    AppLogger.log("BLE-SETUP", "current version is up to date");
                                    toastView.setVisibility(View.GONE);
                                    handler.sendEmptyMessage(4);
                                }
                            });
                }
            }
            else if (6 == msg.what) {
                if (toastView != null) {
                    toastView.setVisibility(View.VISIBLE);
                    toastView.setText(SkinResource.getString("devicelist_Device_aren_t_online"));
                    toastView.animate().alpha(1.0f)
                            .setDuration(5000)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    AppLogger.log("BLE-SETUP", "device are not online");
                                    toastView.setVisibility(View.GONE);
                                    handler.sendEmptyMessage(7);
                                }
                            });
                }
            }
            else if (3 == msg.what) {
                // Started with startActivity, not for a result, so onActivityResult here is not
                // called for the upgrade screen.
                Intent intent = new Intent(getActivity(), DeviceUpgradeActivity.class);
                getActivity().startActivity(intent);
            }
            else if (4 == msg.what) {
                AppLogger.log("BLE-SETUP", "goto next step");
                goToNextStep();
            }
            else if (7 == msg.what) {
                // If at least one device is already known, the activity closes; otherwise the flow
                // goes back to the search step.
                if (DeviceManager.getInstance().hasDevices()) {
                    getActivity().finish();
                }
                else
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
            }
        }
    };
    
    DeviceItem deviceItem = null;
    private int maxCheckCount = 2;
    private int checkCount = 0;
    /**
     * Fetches the device's properties once and turns the reply into a message or a retry.
     */
    private void requestDeviceProperty() {
        AppLogger.log("BLE-SETUP", "requestDeviceProperty DeviceItem Info: " + deviceItem);
        if (getActivity() == null) {
            return;
        }
        if (deviceItem == null) {
            handler.sendEmptyMessage(2);
            return;
        }
        DeviceCommands.loadDeviceProperty(deviceItem, new DeviceCommands.DevicePropertyCallback() {
            @Override
            public void onSuccess(String s, DeviceProperty deviceProperty) {
                AppLogger.log("BLE-SETUP", "last check count:" + lastCheckCount + ", curr check count:" + deviceProperty.update_check_count);
                // A positive count means the device has run at least one update check. Example
                // with a baseline of 3: a reply of 3 or 5 means a check finished since entry, so
                // message 1 or 5 follows from the version flag. A reply of 2 sends message 2 and
                // skips the notice.
                if (deviceProperty.update_check_count > 0) {
                    if (lastCheckCount <= deviceProperty.update_check_count) {
                        // The version flag is read from deviceItem's stored status, not from the
                        // fetched deviceProperty.
                        if (deviceItem.devStatus.hasNewVersion()) {
                            handler.sendEmptyMessage(1);
                        }
                        else {
                            handler.sendEmptyMessage(5);
                        }
                    }
                    else {
                        handler.sendEmptyMessage(2);
                    }
                }
                else {
                    // No check recorded yet. A known new version still brings up the upgrade
                    // notice; otherwise the device is polled again.
                    if (deviceItem.devStatus.hasNewVersion()) {
                        handler.sendEmptyMessage(1);
                    }
                    else {
                        retryStatusCheck();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // A null error is tolerated, and the failure still counts as one of the four
                // tries.
                if (error != null) {
                    AppLogger.log("BLE-SETUP", "BLE connect success & get status failed: " + error.getMessage());
                }
                retryStatusCheck();
            }
        });
    }
    
    /**
     * No device closes the activity. A name that is blank or equal to ssidName leads to the rename
     * screen. Any other name goes on to Alexa sign-in when the device reports an Alexa version and
     * the app supports it; otherwise the activity closes.
     */
    private void goToNextStep() {
        if (deviceItem == null) {
            if (getActivity() != null)
                getActivity().finish();
            return;
        }
        
        if (deviceItem.Name.trim().length() != 0 && !deviceItem.Name.equals(deviceItem.ssidName)) {
            AppLogger.log("BLE-SETUP", "choose resource");
            // This local shadows the field, so from here on the application's current device is
            // used. If it is null, the step ends without closing anything.
            DeviceItem deviceItem = WAApplication.instance.currentDevice;
            if (deviceItem == null) {
                return;
            }
            
            AppLogger.log("BLE-SETUP", "deviceItem.Name: " + deviceItem.Name + ", IP: " + deviceItem.IP + ", alexa_ver: " + deviceItem.devStatus.alexa_ver);
            if (!StringUtils.isEmpty(WAApplication.instance.currentDevice.devStatus.alexa_ver) && AppConfig.supportAlexa) {
                loginAlexa(deviceItem);
            }
            else {
                if (getActivity() != null)
                    getActivity().finish();
            }
        }
        else {
            AppLogger.log("BLE-SETUP", "come to rename");
            // The rename screen is given the device through this static field, which is set before
            // the activity starts. Request code 1 is what onActivityResult matches.
            AliasSettingActivity.deviceWfupItem = new DeviceWFUPItem("upnp", deviceItem);
            Intent t = new Intent(getActivity(), AliasSettingActivity.class);
            t.putExtra("fromWPS", "fromWPS");
            startActivityForResult(t, 1);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with result 2 reads the extras; every other pair falls to the final
        // branch. Extras are tested in the order Alexa, tvs, DUEROS, so the first one present
        // wins.
        if (requestCode == 1 && resultCode == 2) {
            AppLogger.log("BLE-SETUP", "FragBLECheckUpgradeStatus coming back to choose resource");
            if (getActivity() == null) {
                return;
            }
            
            DeviceItem device = ((LinkDeviceAddActivity) getActivity()).getCurrentDevice();
            if (device == null) {
                return;
            }
            // A result of 2 must carry an Intent, because data is read here without a check.
            if (data.hasExtra("Alexa")) {
                boolean isAmaLogined = data.getBooleanExtra("Alexa", false);
                // With splash support, a not-logged-in result shows the profile splash if an
                // AlexaSplash profile was sent, and the login page otherwise. Without splash
                // support, the login page gets the flag as it is.
                if (AppConfig.supportAlexaSplash) {
                    AppLogger.log("BLE-SETUP", "FragBLECheckUpgradeStatus alexa login:" + isAmaLogined);
                    if (isAmaLogined) {
                        showAlexaPage(device, true);
                    }
                    else {
                        if (data.hasExtra("AlexaSplash")) {
                            AppLogger.log("BLE-SETUP", "FragBLECheckUpgradeStatus goto AlexaSplash");
                            showAmazonPage(device, (AlexaProfileInfo) data.getSerializableExtra("AlexaSplash"));
                        }
                        else {
                            showAlexaPage(device, false);
                        }
                    }
                }
                else {
                    showAlexaPage(device, isAmaLogined);
                }
            }
            else if (data.hasExtra("tvs")) {
                TvsManager.getInstance().showTvsPage(getActivity(), device);
            }
            else if (data.hasExtra("DUEROS")) {
                showDuerosPage(device, data.getBooleanExtra("DUEROS", false));
            }
            else {
                // No service extra. The next-step page is shown only when the config allows it and
                // SignalUtils is enabled; otherwise the activity closes.
                if (AppConfig.showSetupNextPage && SignalUtils.isEnabled()) {
                    SetupNextFragment f = new SetupNextFragment();
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(f, false);
                } else getActivity().finish();
            }
        }
        else {
            // Same fallback as the no-extras case above.
            if (AppConfig.showSetupNextPage && SignalUtils.isEnabled()) {
                SetupNextFragment f = new SetupNextFragment();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(f, false);
            } else getActivity().finish();
        }
    }
    
    /**
     * All three service pages get the same frame id and replace this fragment through
     * replaceFragment(page, false).
     */
    private void showDuerosPage(DeviceItem device, boolean isDueroslogined) {
        DuerosLoginFragment page = new DuerosLoginFragment();
        DuerosDataInfo devInfo = new DuerosDataInfo(1);
        devInfo.deviceItem = device;
        devInfo.frameId = R.id.vlink_add_frame;
        page.setDataInfo(devInfo);
        page.setLogged(isDueroslogined);
        // The page is built before this check, but it is shown only while the fragment is still
        // attached.
        if (getActivity() == null) {
            return;
        }
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(page, false);
    }
    
    
    private void loginAlexa(final DeviceItem deviceItem) {
        // A progress dialog covers the lookup, and each of the four callbacks hides it first.
        WAApplication.instance.showProgressDialog(getActivity(), true, null);
        AlexaPresenter.getUserInfo(deviceItem, new AlexaPresenterCallback() {
            @Override
            public void onNoConnectionCallback() {
                WAApplication.instance.showProgressDialog(getActivity(), false, null);
                // Page changes are posted to the handler so they run on its thread, whatever
                // thread the callback arrived on.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.log("BLE-SETUP", "AlexaPresenter.getUserInfo:zentaliaSplash");
                        showAlexaPage(deviceItem, false);
                    }
                });
            }
            
            @Override
            public void onAmaErrorCallback(AlexaProfileInfo info) {
                WAApplication.instance.showProgressDialog(getActivity(), false, null);
                // A null profile ends here: the dialog is hidden and no page is shown.
                if (info == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.log("BLE-SETUP", "AlexaPresenter.getUserInfo:amazonSplash");
                        showAmazonPage(deviceItem, info);
                    }
                });
            }
            
            @Override
            public void success() {
                WAApplication.instance.showProgressDialog(getActivity(), false, null);
                /**
                 * already logged in AMA
                 */
                handler.post(() -> {
                    AppLogger.log("BLE-SETUP", "AlexaPresenter.getUserInfo:userAlreadyLogged");
                    showAlexaPage(deviceItem, true);
                });
            }
            
            @Override
            public void onFailure(Exception e) {
                WAApplication.instance.showProgressDialog(getActivity(), false, null);
                // On failure, a failure toast appears and the login page still opens, marked as
                // not logged in.
                WAApplication.instance.showToast(getActivity(), true, SkinResource.getString("adddevice_Fail"));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.log("BLE-SETUP", "AlexaPresenter.getUserInfo:onFailure");
                        showAlexaPage(deviceItem, false);
                    }
                });
                
            }
        });
    }
    
    private void showAmazonPage(DeviceItem deviceItem, AlexaProfileInfo info) {
        AlexaSplashFragment page = new AlexaSplashFragment();
        DataInfo devInfo = new DataInfo();
        devInfo.deviceItem = deviceItem;
        devInfo.frameId = R.id.vlink_add_frame;
        page.setDataInfo(devInfo);
        page.setProfileInfo(info);
        page.setFromSetup(true);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(page, false);
    }
    
    /**
     * Like the splash page, the login page is flagged as opened from setup.
     */
    private void showAlexaPage(DeviceItem deviceItem, boolean logged) {
        AlexaLoginFragment page = new AlexaLoginFragment();
        DataInfo devInfo = new DataInfo();
        devInfo.deviceItem = deviceItem;
        devInfo.frameId = R.id.vlink_add_frame;
        page.setDataInfo(devInfo);
        page.setLogged(logged);
        page.setFromSetup(true);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(page, false);
    }
    
    private void applyFont() {
        // Only the label gets the custom font; the toast keeps its default.
        if (AppConfig.useCustomFont) {
            // 字体
            FontHelper.getInstance().setFont(labelView, FontConfig.getInstance().getTextFont());
        }
    }
    
    private void applyLabelStyle() {
        if (labelView != null)
            labelView.setTextColor(ThemeConfig.textColor);
        if (toastView != null)
            toastView.setTextColor(ThemeConfig.textColor);
        // After the two text colors are set, the skin is applied to the whole root view.
        applySkin(rootView);
    }
    
}
