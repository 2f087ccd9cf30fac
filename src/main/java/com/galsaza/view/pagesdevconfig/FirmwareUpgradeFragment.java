/*
 * Runs an over-the-air firmware update for the currently selected device and shows its progress as
 * three steps (download, update, reboot) plus an overall percentage wheel. When the view is
 * created, initViews reads the selected device, chooses the update kind and starts a
 * FirmwareUpdater. The updater's listener callbacks reach the screen in two ways: through
 * runOnUiThread for the loading overlay and dialogs, and through the shared handler for progress.
 * Each step keeps its percent as label text and reads it back to decide whether a new value moves
 * forward. Pressing back, or confirming a final dialog, calls releaseUpgrade, which nulls the
 * handler so later progress posts are dropped, and reports the outcome to UpgradeTaskManager.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.skin.SkinResource;
import com.views.view.progress.ProgressWheel;
import com.galsaza.action.log.LogUtil;
import com.galsaza.action.ota2.update.AbstractOtaListener;
import com.galsaza.action.ota2.update.FirmwareUpdater;
import com.galsaza.action.ota2.model.LPOTAConfiguration;
import com.galsaza.action.ota2.model.OtaStatus;
import com.galsaza.app.AppStateManager;
import com.galsaza.app.WAApplication;
import com.galsaza.upgrade.task.UpgradeTaskManager;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.rightfrag_obervable.RightFragmentObservable;
import com.galsaza.sackit.R;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.dlg.MessageDialog.MessageDialogListener;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.ThemeConfig;

public class FirmwareUpgradeFragment extends Fragment {

    private TextView titleText;
    private Button finishButton, backButton;
    /**
     * Filled from the selected device in initViews. newVersion and deviceUuid are passed to
     * UpgradeTaskManager.release, so they stay empty if no device was read.
     */
    private String deviceName = "", deviceUuid = "", newVersion = "", mcuVersion = "";
    private boolean updateFinished = false;
    /**
     * Every progress update is posted through this handler. releaseUpgrade sets it to null, and
     * from then on each post method returns without doing anything.
     */
    private Handler handler = new Handler();
    /**
     * Set to 1 for a firmware update only, 2 for an MCU update only, and 3 for both, as chosen in
     * initViews.
     */
    private int upgradeType;
    /**
     * Set by showMessageOnUi on the success path and reported to UpgradeTaskManager.release as 1,
     * or 0 when it is still false.
     */
    private boolean upgradeSucceeded = false;

    private LinearLayout upgradeLayout, contextLayout;
    private RelativeLayout rootLayout;

    private ImageView backgroundImage, downloadImage, updateImage, rebootImage;
    private Drawable downloadIconActive, downloadIconProgress, downloadIconDone;
    private Drawable updateIconActive, updateIconProgress, updateIconDone;
    private Drawable rebootIconActive, rebootIconProgress, rebootIconDone;

    private TextView hintText, downloadLabel, updateLabel, rebootLabel;
    private TextView downloadPercent, updatePercent, rebootPercent;
    private ProgressWheel progressWheel;
    private ProgressBar downloadProgressBar, updateProgressBar, rebootProgressBar;
    private MessageDialog dialog;
    /**
     * Set by releaseUpgrade and onDestroyView. When it is true, the dialog and loading methods
     * skip their work.
     */
    private boolean isDestroyed;
    private String deviceMac;
    private Resources resources;

    /**
     * Kept so that onDestroyView can cancel the running update.
     */
    private FirmwareUpdater firmwareUpdater;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused when the view is recreated. The setup below still
        // runs each time, and it starts a new updater, whose loading and dialogs are shown again.
        isDestroyed = false;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_device_upgrade, container, false);
        }
        // initViews must run first, because bindListeners and showUpgradeView use the views it
        // looks up.
        initViews();
        bindListeners();
        showUpgradeView();
        UpgradeTaskManager.getInstance().start();
        return rootView;
    }

    /**
     * 释放升级资源
     */
    private void releaseUpgrade() {
        // Marking the fragment destroyed before anything else stops a queued dialog or loading
        // call from showing after the release.
        isDestroyed = true;
        WAApplication.upgradeInProgress = false;
        if (null != handler) {
            // Clears any messages with codes 0 or 100 that are still queued, then drops the
            // handler so that postDownloadProgress, postUpdateProgress, postRebootProgress and
            // postWheelProgress all stop.
            handler.removeMessages(0);
            handler.removeMessages(100);
            handler = null;
        }
        AppStateManager.getInstance().clearFragment(getActivity());
        // The third argument is 1 only if the success dialog path ran first and set
        // upgradeSucceeded.
        UpgradeTaskManager.getInstance().release(deviceUuid, newVersion, upgradeSucceeded ? 1 : 0);
    }

    @Override
    public void onDestroyView() {
        // Only the updater is cancelled here. The handler, the task release and the fragment
        // clearing are left to releaseUpgrade.
        isDestroyed = true;
        WAApplication.upgradeInProgress = false;
        if (null != firmwareUpdater) {
            firmwareUpdater.cancel();
        }
        super.onDestroyView();
    }

    public void initViews() {
        // Taken from the application instance and used by styleProgressBars for its colors.
        resources = WAApplication.instance.getResources();
        titleText = (TextView) rootView.findViewById(R.id.vtxt1);
        backButton = (Button) rootView.findViewById(R.id.btn_back);

        rootLayout = (RelativeLayout) rootView.findViewById(R.id.vlayout1);
        contextLayout = (LinearLayout) rootView.findViewById(R.id.context);
        backgroundImage = (ImageView) rootView.findViewById(R.id.vbg);
        hintText = (TextView) rootView.findViewById(R.id.hint);
        progressWheel = (ProgressWheel) rootView.findViewById(R.id.id_progresswheel);

        upgradeLayout = (LinearLayout) rootView.findViewById(R.id.vlayout4_1);

        downloadLabel = (TextView) rootView.findViewById(R.id.id_txt_download);
        updateLabel = (TextView) rootView.findViewById(R.id.id_txt_update);
        rebootLabel = (TextView) rootView.findViewById(R.id.id_txt_reboot);

        downloadImage = (ImageView) rootView.findViewById(R.id.id_img_download);
        updateImage = (ImageView) rootView.findViewById(R.id.id_img_update);
        rebootImage = (ImageView) rootView.findViewById(R.id.id_img_reboot);

        downloadPercent = (TextView) rootView.findViewById(R.id.id_txt_download_precent);
        updatePercent = (TextView) rootView.findViewById(R.id.id_txt_update_precent);
        rebootPercent = (TextView) rootView.findViewById(R.id.id_txt_reboot_precent);

        downloadProgressBar = (ProgressBar) rootView.findViewById(R.id.pg_download);
        updateProgressBar = (ProgressBar) rootView.findViewById(R.id.pg_update);
        rebootProgressBar = (ProgressBar) rootView.findViewById(R.id.pg_reboot);
        styleProgressBars();

        finishButton = (Button) rootView.findViewById(R.id.id_btn_finish);

        // A new dialog is made each time the view is set up, with no cancel on back and an empty
        // message. Both dialog paths reuse this one object.
        dialog = new MessageDialog(getActivity());
        dialog.setCancelable(false);
        dialog.reset();
        dialog.setMessage("");

        downloadLabel.setText(SkinResource.getString("devicelist_Download"));
        updateLabel.setText(SkinResource.getString("devicelist_Update"));
        rebootLabel.setText(SkinResource.getString("devicelist_Device_Reboot"));
        finishButton.setText(SkinResource.getString("devicelist_Finished"));

        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (null != deviceItem && deviceItem.devStatus != null) {
            if (deviceItem != null) {
                // When both kinds of update apply, type 1 is set first and then overwritten by 2
                // and then by 3. Example: a new firmware version and an MCU version "1.2" end with
                // type 3 and both versions stored. A firmware update with an MCU version starting
                // with "0" ends with type 1.
                if (deviceItem.devStatus.hasNewVersion()) {
                    upgradeType = 1;
                    newVersion = deviceItem.devStatus.NewVer;
                }
                if (!deviceItem.devStatus.mcu_ver_new.startsWith("0")) {
                    upgradeType = 2;
                    mcuVersion = deviceItem.devStatus.mcu_ver_new;
                }
                if (deviceItem.devStatus.hasNewVersion() && !deviceItem.devStatus.mcu_ver_new.startsWith("0")) {
                    upgradeType = 3;
                    newVersion = deviceItem.devStatus.NewVer;
                    mcuVersion = deviceItem.devStatus.mcu_ver_new;
                }
                deviceUuid = deviceItem.uuid;
                deviceMac = deviceItem.devStatus.mac;
                deviceName = deviceItem.Name;
                // An empty or blank name falls back to the device's SSID name. If that is blank
                // too, the name becomes an empty string.
                if (deviceName.trim().length() == 0) {
                    deviceName = deviceItem.ssidName;
                    if (deviceName.trim().length() == 0) deviceName = "";
                }

                LogUtil.AppLogger.info("FIRMWARE-UPDATE", "destVersion , destMcu: " + newVersion + ", " + mcuVersion);

                // The loading overlay stays up until the first status, failure or completion
                // callback hides it.
                setLoadingOnUi(true);
                startOtaUpgrade(deviceItem);
            } else {
                setLoadingOnUi(false);
                deviceName = "";
                LinkDeviceAddActivity.currentLinkState = 1;
                showExitDialogOnUi(SkinResource.getString("devicelist_Device_aren_t_online"));
            }
        }
        hintText.setText(SkinResource.getString("devicelist_Please_do_not_disconnect_device_from_power_source"));
    }

    private void startOtaUpgrade(DeviceItem deviceItem) {
        LogUtil.AppLogger.info("FIRMWARE-UPDATE", "OTA2 starting....");
        // A configuration is created for each start and logged before the updater takes it.
        LPOTAConfiguration config = LPOTAConfiguration.createConfiguration();
        LogUtil.AppLogger.info("FIRMWARE-UPDATE", "current OTAConfiguration: " + config.toString());
        firmwareUpdater = new FirmwareUpdater(deviceItem, config);
        firmwareUpdater.startUpdate(new AbstractOtaListener() {
            @Override
            public void onStatus(OtaStatus otaStatus) {
                String title;
                // Only status codes 3, 1 and 6 are handled, and each reads its own percent getter:
                // update, download and reboot. Any other status is ignored.
                switch (otaStatus.getStatus()) {
                    case 3:
                        setLoadingOnUi(false);
                        int percent = otaStatus.getUpdatePercent();
                        // The log shows both the update percent and the raw progress. Only the
                        // update percent drives the screen.
                        LogUtil.AppLogger.info("FIRMWARE-UPDATE", "upgrade percent:" + percent + " status.percent:" + otaStatus.getProgress());
                        postUpdateProgress(percent);
                        break;
                    case 1:
                        setLoadingOnUi(false);
                        title = "(" + SkinResource.getString("devicelist_Downloading____") + ")";
                        postDownloadProgress(otaStatus.getDownloadPercent(), title);
                        break;
                    case 6:
                        setLoadingOnUi(false);
                        LogUtil.AppLogger.info("FIRMWARE-UPDATE", "otaStatus.getRebootPercent：" + otaStatus.getRebootPercent());
                        postRebootProgress(otaStatus.getRebootPercent());
                        // Runs on every reboot-status callback, so the device is removed from the
                        // cache and the list again on each one.
                        resetDeviceState();
                        break;
                }
            }

            @Override
            public void onStage(OtaStatus otaStatus) {
                LogUtil.AppLogger.info("FIRMWARE-UPDATE", "upcmd onupdatefailed");
                setLoadingOnUi(false);
                String errorMsg = SkinResource.getString("devicelist_Upgrade_failed");
                LinkDeviceAddActivity.currentLinkState = 1;
                resetDeviceState();
                showExitDialogOnUi(errorMsg);
            }

            @Override
            public void onComplete(DeviceItem deviceItem) {
                // Sending 100 fills the reboot step and makes the wheel reach 67 + 100 / 3 = 100.
                postRebootProgress(100);
                LinkDeviceAddActivity.currentLinkState = 0;
                showMessageOnUi(SkinResource.getString("devicelist_Update_successful"));
            }
        });
    }

    private void showExitDialogOnUi(String tips) {
        if (getActivity() == null) {
            return;
        }
        // The dialog is built on the UI thread because listener callbacks can come from the
        // updater. If the fragment is no longer attached, the message is dropped.
        getActivity().runOnUiThread(() -> showExitDialog(tips));
    }

    private void showExitDialog(String tips) {
        // If a dialog is already showing, this message is dropped, so only the first failure or
        // success message is seen.
        if (tips == null || dialog == null || dialog.isShowing() || isDestroyed) {
            return;
        }
        dialog.setMessage(tips);
        dialog.setButtonTexts(SkinResource.getString("devicelist_Cancel"), SkinResource.getString("devicelist_Confirm"));
        dialog.build();
        // The listener's dialog parameter hides the field of the same name. Both refer to the
        // dialog being dismissed.
        dialog.setListener(new MessageDialogListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                // Only Confirm releases the upgrade. Cancel only closes the dialog and leaves the
                // screen and the update state as they are.
                releaseUpgrade();
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showMessageOnUi(String tips) {
        // The flag is set before the attachment check, so a success is still reported on release
        // even if the dialog cannot be shown.
        upgradeSucceeded = true;
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> showMessageDialog(tips));
    }

    private void showMessageDialog(String tips) {
        if (tips == null || dialog == null || dialog.isShowing() || isDestroyed) {
            return;
        }
        dialog.setMessage(tips);
        // Here the single button text is set after build. In showExitDialog both texts are set
        // before build.
        dialog.build();
        dialog.setButtonText(SkinResource.getString("devicelist_Confirm"));
        dialog.setListener(new MessageDialogListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                releaseUpgrade();
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void setLoadingOnUi(boolean show) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> setLoading(show));
    }

    private void setLoading(boolean show) {
        if (!isDestroyed) {
            if (show) {
                // The overlay belongs to the application and is tied to the host activity. It
                // shows the "please wait" text.
                WAApplication.instance.setLoading(getActivity(), true, SkinResource.getString("devicelist_Please_wait"));
            } else {
                WAApplication.instance.setLoading(getActivity(), false, null);
            }
        }
    }

    private void resetDeviceState() {
        DeviceItem device = WAApplication.instance.selectedDevice;

        if (device == null) {
            return;
        }
        String uuid = device.uuid;

        // Uses the application's selected device, not the item given to the updater. It removes
        // that uuid from the upgrade cache and the device manager, then asks the device list to
        // refresh.
        WAApplication.upgradeCache.remove(uuid);
        DeviceManager.getInstance().removeDevice(uuid);
        RightFragmentObservable.getInstance().notifyRefresh();
    }

    private void postWheelProgress(int percent) {
        if (handler == null || getActivity() == null) {
            return;
        }
        // Because this is queued on the same handler as the step updates, each wheel change runs
        // after the step update that posted it.
        handler.post(() -> updateWheelProgress(percent));
    }

    private void updateWheelProgress(int percent) {
        int progress = progressWheel.currentProgress();
        // The wheel only moves forward. A value is applied only if it is above 0, at most 100 and
        // not below the wheel's current progress, so a late lower value, or the 0 from an early
        // download, is ignored.
        if (percent > 0 && progress <= percent && percent <= 100) {
            progressWheel.setProgressStardard(percent);
            progressWheel.setText(percent + "%");
        }
    }

    private void postDownloadProgress(int percent, String msg) {
        if (handler == null || getActivity() == null) {
            return;
        }
        // The message text is not used. Only the percent reaches the UI.
        handler.post(() -> updateDownloadProgress(percent));
    }

    // The wheel shows the overall progress: download, update and reboot each cover a third.
    private void updateDownloadProgress(int percent) {
        // The label holds either an empty string or digits followed by "%". Any other text would
        // make Integer.parseInt throw.
        String tmp = downloadPercent.getText().toString();
        int currentPercent = 0;
        if (!StringUtils.isEmpty(tmp)) {
            currentPercent = Integer.parseInt(tmp.replace("%", ""));
        }
        int rate = 0;
        // Example: the label shows "20%" and 45 arrives, so the label becomes "45%" and the wheel
        // gets 45 / 3 = 15. If 10 then arrives, the label stays at 45%, but the wheel is still
        // sent 3, which it ignores as lower.
        if (percent > 0 && currentPercent <= percent && percent <= 100) {
            downloadPercent.setText(percent + "%");
        }
        // Once either value reaches 100, the step is marked done and its label is cleared. After
        // that the label reads as 0 on the next call.
        if (currentPercent >= 100 || percent >= 100) {
            rate = 33;
            downloadImage.setImageDrawable(downloadIconDone);
            downloadPercent.setText("");
            LogUtil.AppLogger.debug("FIRMWARE-UPDATE", "固件下载成功, 开始升级");
        } else {
            rate = percent / 3;
            downloadImage.setImageDrawable(downloadIconProgress);
        }
        postWheelProgress(rate);
    }

    private void postUpdateProgress(int percent) {
        if (handler == null || getActivity() == null) {
            return;
        }
        handler.post(() -> updateUpdateProgress(percent));
    }

    private void updateUpdateProgress(int percent) {
        // Reaching the update stage means the download is finished, so its icon and label are
        // forced to done whatever the download values were.
        downloadImage.setImageDrawable(downloadIconDone);
        downloadPercent.setText("");
        String tmp = updatePercent.getText().toString();
        int currentPercent = 0;
        if (!StringUtils.isEmpty(tmp)) {
            currentPercent = Integer.parseInt(tmp.replace("%", ""));
        }
        if (percent > 0 && currentPercent <= percent && percent <= 100) {
            updatePercent.setText(percent + "%");
            int rate = 0;
            // Example: 60 gives a wheel of 33 + 60 / 3 = 53. At 100 the step is marked done, its
            // label is cleared and the wheel gets 66.
            if (percent >= 100 || updateFinished) {
                rate = 66;
                updateImage.setImageDrawable(updateIconDone);
                updatePercent.setText("");
            } else {
                rate = 33 + percent / 3;
                updateImage.setImageDrawable(updateIconProgress);
            }
            postWheelProgress(rate);
        } else if (percent == 0 && currentPercent < 33) {
            downloadImage.setImageDrawable(downloadIconDone);
            downloadPercent.setText("");
            postWheelProgress(33);
        }
    }

    private void postRebootProgress(int percent) {
        if (handler == null || getActivity() == null) {
            return;
        }
        handler.post(() -> updateRebootProgress(percent));
    }

    private void updateRebootProgress(int percent) {
        // Reaching the reboot stage forces the download and update steps to done and clears both
        // of their labels.
        downloadImage.setImageDrawable(downloadIconDone);
        downloadPercent.setText("");
        updateImage.setImageDrawable(updateIconDone);
        updatePercent.setText("");
        rebootImage.setImageDrawable(rebootIconProgress);
        rebootPercent.setText(percent + "%");
        // The text read back is the "N%" just set, so the wheel gets 67 + N / 3. Example: 30 gives
        // 77, 0 gives 67 and 100 gives 100.
        String tmp = rebootPercent.getText().toString();
        if (StringUtils.isEmpty(tmp)) {
            postWheelProgress(66);
        } else {
            postWheelProgress(67 + Integer.parseInt(tmp.replace("%", "")) / 3);
        }
    }

    private void onBackClick(View v) {
        // Going back releases the upgrade straight away, with no confirmation.
        releaseUpgrade();
    }

    /**
     * 绑定监听器
     */
    public void bindListeners() {
        backButton.setOnClickListener(this::onBackClick);
    }

    public void showUpgradeView() {
        upgradeLayout.setVisibility(View.VISIBLE);
        // The wheel's maximum is 100, which matches the overall percent built from the three
        // steps.
        progressWheel.setMaxProgressStandard(100f);
        titleText.setText(SkinResource.getString("devicelist_Device_update").toUpperCase());
        applyTheme();
    }

    private void applyTheme() {
        // Each step icon is tinted three times from one drawable: the inactive color before the
        // step starts, the progress color while it runs and the primary color when it is done.
        Drawable downloadDrawable = getResources().getDrawable(R.drawable.fwupdateflow_updateprocess_002);
        Drawable updateDrawable = getResources().getDrawable(R.drawable.fwupdateflow_updateprocess_005);
        Drawable rebootDrawable = getResources().getDrawable(R.drawable.fwupdateflow_updateprocess_008);

        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.fwupdateflow_updateprocess_001_an);
        backgroundDrawable = SkinResource.tint(WAApplication.instance, backgroundDrawable, ThemeConfig.primaryColor);

        if (null != downloadDrawable) {
            downloadIconActive = SkinResource.tint(WAApplication.instance, downloadDrawable, ThemeConfig.inactiveColor);
            downloadIconProgress = SkinResource.tint(WAApplication.instance, downloadDrawable, ThemeConfig.progressColor);
            downloadIconDone = SkinResource.tint(WAApplication.instance, downloadDrawable, ThemeConfig.primaryColor);
        }

        if (null != updateDrawable) {
            updateIconActive = SkinResource.tint(WAApplication.instance, updateDrawable, ThemeConfig.inactiveColor);
            updateIconProgress = SkinResource.tint(WAApplication.instance, updateDrawable, ThemeConfig.progressColor);
            updateIconDone = SkinResource.tint(WAApplication.instance, updateDrawable, ThemeConfig.primaryColor);
        }

        if (null != rebootDrawable) {
            rebootIconActive = SkinResource.tint(WAApplication.instance, rebootDrawable, ThemeConfig.inactiveColor);
            rebootIconProgress = SkinResource.tint(WAApplication.instance, rebootDrawable, ThemeConfig.progressColor);
            rebootIconDone = SkinResource.tint(WAApplication.instance, rebootDrawable, ThemeConfig.primaryColor);
        }

        Drawable contextBackground;
        // The content area uses either a plain theme color or a launch image, depending on the app
        // configuration.
        if (AppConfig.useColorBackground) {
            contextBackground = new ColorDrawable(ThemeConfig.contentBackgroundColor);
        } else {
            contextBackground = WAApplication.instance.getResources().getDrawable(R.drawable.launchflow_launchimage_001_an);
        }
        contextLayout.setBackground(contextBackground);
        rootLayout.setBackgroundColor(ThemeConfig.titleBarColor);
        titleText.setTextColor(ThemeConfig.titleTextColor);
        hintText.setTextColor(ThemeConfig.primaryColor);

        if (null != backgroundDrawable && null != backgroundImage) {
            backgroundImage.setVisibility(View.VISIBLE);
            backgroundImage.setImageDrawable(backgroundDrawable);
        }

        progressWheel.setNotShowCircle(true);
        progressWheel.setBarColor(ThemeConfig.primaryColor);
        progressWheel.setRimColor(ThemeConfig.inactiveColor);
        progressWheel.setTextColor(ThemeConfig.progressColor);
        downloadPercent.setTextColor(ThemeConfig.primaryColor);
        updatePercent.setTextColor(ThemeConfig.primaryColor);
        rebootPercent.setTextColor(ThemeConfig.primaryColor);
        downloadLabel.setTextColor(ThemeConfig.primaryColor);
        updateLabel.setTextColor(ThemeConfig.primaryColor);
        rebootLabel.setTextColor(ThemeConfig.primaryColor);

        // Each step starts with its inactive icon. The progress methods later switch it to the
        // progress or done icon.
        if (null != downloadIconActive && null != downloadImage) {
            downloadImage.setImageDrawable(downloadIconActive);
        }
        if (null != updateIconActive && null != updateImage) {
            updateImage.setImageDrawable(updateIconActive);
        }
        if (null != rebootIconActive && null != rebootImage) {
            rebootImage.setImageDrawable(rebootIconActive);
        }
    }

    private void styleProgressBars() {
        // The background and secondary layers share dark gray, so secondary progress does not
        // show, and the progress layer is white.
        int bgColor = resources.getColor(R.color.dark_gray);
        int secondaryProgressColor = resources.getColor(R.color.dark_gray);
        int progressColor = resources.getColor(R.color.white);

        if (null != downloadProgressBar) {
            downloadProgressBar.setMax(100);
            downloadProgressBar.setProgress(0);
            ColorDrawable backgroundDrawable = new ColorDrawable(bgColor);
            ColorDrawable secondaryDrawable = new ColorDrawable(secondaryProgressColor);
            ColorDrawable progressDrawable = new ColorDrawable(progressColor);
            // ProgressBar sets the level of the layer marked android.R.id.progress. The
            // ScaleDrawable, anchored on the left and scaling only the width, then draws that
            // fraction. Example: progress 40 of max 100 gives level 4000 of 10000, so 40% of the
            // width is drawn.
            ScaleDrawable scaleProgress = new ScaleDrawable(progressDrawable, Gravity.LEFT, 1, -1);
            Drawable[] layers = new Drawable[]{backgroundDrawable, secondaryDrawable, scaleProgress};
            LayerDrawable progressLayerDrawable = new LayerDrawable(layers);
            progressLayerDrawable.setId(0, android.R.id.background);
            progressLayerDrawable.setId(1, android.R.id.secondaryProgress);
            progressLayerDrawable.setId(2, android.R.id.progress);
            // The new drawable has no bounds of its own, so the old drawable's bounds are copied
            // to it. Without this it could draw at zero size until the next layout.
            Rect bounds = downloadProgressBar.getProgressDrawable().getBounds();
            downloadProgressBar.setProgressDrawable(progressLayerDrawable);
            downloadProgressBar.getProgressDrawable().setBounds(bounds);
        }

        // Same layered setup as the download bar, applied to the update bar.
        if (null != updateProgressBar) {
            updateProgressBar.setMax(100);
            updateProgressBar.setProgress(0);
            ColorDrawable backgroundDrawable = new ColorDrawable(bgColor);
            ColorDrawable secondaryDrawable = new ColorDrawable(secondaryProgressColor);
            ColorDrawable progressDrawable = new ColorDrawable(progressColor);
            ScaleDrawable scaleProgress = new ScaleDrawable(progressDrawable, Gravity.LEFT, 1, -1);
            Drawable[] layers = new Drawable[]{backgroundDrawable, secondaryDrawable, scaleProgress};
            LayerDrawable progressLayerDrawable = new LayerDrawable(layers);
            progressLayerDrawable.setId(0, android.R.id.background);
            progressLayerDrawable.setId(1, android.R.id.secondaryProgress);
            progressLayerDrawable.setId(2, android.R.id.progress);
            Rect bounds = updateProgressBar.getProgressDrawable().getBounds();
            updateProgressBar.setProgressDrawable(progressLayerDrawable);
            updateProgressBar.getProgressDrawable().setBounds(bounds);
        }

        // Same layered setup as the download bar, applied to the reboot bar.
        if (null != rebootProgressBar) {
            rebootProgressBar.setMax(100);
            rebootProgressBar.setProgress(0);
            ColorDrawable backgroundDrawable = new ColorDrawable(bgColor);
            ColorDrawable secondaryDrawable = new ColorDrawable(secondaryProgressColor);
            ColorDrawable progressDrawable = new ColorDrawable(progressColor);
            ScaleDrawable scaleProgress = new ScaleDrawable(progressDrawable, Gravity.LEFT, 1, -1);
            Drawable[] layers = new Drawable[]{backgroundDrawable, secondaryDrawable, scaleProgress};
            LayerDrawable progressLayerDrawable = new LayerDrawable(layers);
            progressLayerDrawable.setId(0, android.R.id.background);
            progressLayerDrawable.setId(1, android.R.id.secondaryProgress);
            progressLayerDrawable.setId(2, android.R.id.progress);
            Rect bounds = rebootProgressBar.getProgressDrawable().getBounds();
            rebootProgressBar.setProgressDrawable(progressLayerDrawable);
            rebootProgressBar.getProgressDrawable().setBounds(bounds);
        }
    }
}
