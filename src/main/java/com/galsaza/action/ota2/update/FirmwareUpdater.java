/*
 * Runs one device OTA update and reports its progress to an OtaListener. The constructor works out
 * which firmware and MCU versions to expect and how long writing and rebooting should take.
 * startUpdate sends the start request and, whatever its outcome, begins polling the download
 * status every pollIntervalMs on the main looper. Each poll result passes through dispatchStatus:
 * calculateRemaining picks the stage's time estimate, sets the remaining time and may end the run,
 * then updateProgress fills in the per-stage percents and forwards the report. startTime,
 * estimatedTotalMs, prevStatus and finished are shared by these steps; verifyUpdate, failUpdate
 * and cancel set finished, which stops further polling.
 */
package com.galsaza.action.ota2.update;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galsaza.action.log.LogUtil;
import com.galsaza.action.ota2.model.LPOTAConfiguration;
import com.galsaza.action.ota2.model.OtaStatus;
import com.galsaza.action.ota2.status.DevicePropertyLoader;
import com.galsaza.action.ota2.status.OtaCommands;
import com.galsaza.action.ota2.status.ResponseCallback;
import com.galsaza.model.DeviceInfoParam;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.http.DeviceRequester;
import com.galsaza.utils.http.HttpResponse;

import java.nio.charset.StandardCharsets;

public class FirmwareUpdater {

    private DeviceItem device;
    private OtaListener listener;
    private Handler handler;

    // FW状态相关
    // Status 0 (idle) until the first report, so a failed first poll replays no finished update.
    private OtaStatus prevStatus = new OtaStatus(0, 0);
    /**
     * Time allowed for the current stage, counted from startTime; until a stage sets it, the limit
     * is so large that the timeout in calculateRemaining cannot fire.
     */
    private long estimatedTotalMs = Integer.MAX_VALUE;
    /**
     * Start of the window timed against estimatedTotalMs; it is reset when the start request
     * completes, when the stage changes and when download progress changes.
     */
    private long startTime = System.currentTimeMillis();
    private boolean finished = false;
    private String targetFwVersion = "";
    private String targetMcuVersion = "";
    private String lastVersion = "";

    // 配置
    private long lastPollTime = System.currentTimeMillis();
    private int pollIntervalMs = 5000;    // 轮询间隔（毫秒）
    /**
     * Download-stage limit, and the fallback for the write and reboot estimates when the
     * configuration gives no time.
     */
    private long maxWaitMs = 120000L;    // 最大等待时间（毫秒）

    // 耗时
    private long firmwareDurationMs = 0L;
    /**
     * firmwareDurationMs ends up holding the summed write time and mcuDurationMs the summed reboot
     * time of whichever parts are targeted: firmware, MCU or both.
     */
    private long mcuDurationMs = 0L;

    public FirmwareUpdater(DeviceItem device, LPOTAConfiguration lpotaConfiguration) {
        this.device = device;
        // Main-looper Handler, so scheduled polls run on the main thread, and failUpdate and
        // cancel can drop them.
        this.handler = new Handler(Looper.getMainLooper());

        // With no device status the targets stay empty and both durations stay zero, and
        // startUpdate then returns at once.
        if (device.devStatus == null) {
            return;
        }

        String firmwareType = lpotaConfiguration.firmwareType;
        String mcuType = lpotaConfiguration.mcuType;
        String newVer = device.devStatus.NewVer;
        String mcu_ver_new = device.devStatus.mcu_ver_new;

        // An empty or "0" new version means that part is not updated: it adds no time and
        // verifyUpdate does not check it.
        if (TextUtils.isEmpty(newVer) || "0".equals(newVer)) {
            this.targetFwVersion = "";
        } else {
            this.targetFwVersion = newVer;
        }
        if (TextUtils.isEmpty(mcu_ver_new) || "0".equals(mcu_ver_new)) {
            this.targetMcuVersion = "";
        } else {
            this.targetMcuVersion = mcu_ver_new;
        }


        // Example: a firmware-only target with a 60000 ms write time and a 30000 ms reboot time
        // gives 60000 and 30000; with no target, or with zero times, each falls back to maxWaitMs,
        // which is 120000 ms.
        long totalWriteTime = 0L;
        long totalRebootTime = 0L;
        if (!TextUtils.isEmpty(targetFwVersion)) {
            totalWriteTime += lpotaConfiguration.firmWareWriteTime;
            totalRebootTime += lpotaConfiguration.firmWareRebootTime;
        }
        if (!TextUtils.isEmpty(targetMcuVersion)) {
            totalWriteTime += lpotaConfiguration.mcuWriteTime;
            totalRebootTime += lpotaConfiguration.mcuRebootTime;
        }

        if (totalWriteTime > 0L) {
            firmwareDurationMs = totalWriteTime;
        } else {
            firmwareDurationMs = maxWaitMs;
        }
        if (totalRebootTime > 0L) {
            mcuDurationMs = totalRebootTime;
        } else {
            mcuDurationMs = maxWaitMs;
        }

    }

    /**
     * 启动固件更新流程
     */
    public void startUpdate(OtaListener listener) {
        if (device == null || device.devStatus == null) {
            return;
        }
        // The listener is stored only after the device check, so an update without device status
        // never calls it.
        this.listener = listener;
        Log.i("FIRMWARE-UPDATE", "firmwareStartUpdate targetFWVersion: " + targetFwVersion + "  targetMCUVersion: " + targetMcuVersion);
        DeviceInfoParam param = new DeviceInfoParam();
        param.IP = device.IP;
        param.security = device.devStatus.security;
        String updateStartUrl = OtaCommands.getRemoteUpdateStartUrl(param);
        // Polling starts whether the start request succeeds or not; a null response goes through
        // onFailure, and the return keeps it from polling twice.
        DeviceRequester.forDevice(device).request(updateStartUrl, new ResponseCallback() {
            @Override
            public void onSuccess(HttpResponse bean) {
                if (bean == null) {
                    onFailure(new Exception("getMvRemoteUpdateStart response null"));
                    return;
                }
                Log.i("FIRMWARE-UPDATE", "getMvRemoteUpdateStart onSuccess " + new String(bean.body, StandardCharsets.UTF_8));
                // Timing starts from the response rather than from the call, and lastPollTime
                // becomes the base for the download-rate estimate.
                startTime = System.currentTimeMillis();
                lastPollTime = System.currentTimeMillis();
                pollDownloadStatus();
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.AppLogger.log("FIRMWARE-UPDATE", "getMvRemoteUpdateStart onFailure " + e.getLocalizedMessage());
                startTime = System.currentTimeMillis();
                lastPollTime = System.currentTimeMillis();
                pollDownloadStatus();
            }
        });
    }

    // ----------------------- 内部轮询回调 -----------------------

    /**
     * 轮询时获取到状态后调用的统一分发方法
     */
    private void dispatchStatus(OtaStatus response) {
        if (response == null) {
            return;
        }
        // Runs first because it updates estimatedTotalMs and startTime, which updateProgress
        // reads, and it may set finished.
        calculateRemaining(response);
        // A run that this status ended (verified or failed) reports no more progress.
        if (finished) {
            return;
        }
        updateProgress(response);
    }


    /**
     * 实时计算当前的百分比，完善对应的百分比
     */
    private void updateProgress(OtaStatus response) {
        // 仅在升级进行中才有意义
        if (response == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // Time-based percent for the write and reboot stages: 30000 ms elapsed of a 60000 ms
        // estimate gives 50, capped at 100.
        int percent = (int) (((float) (now - startTime + 0) / estimatedTotalMs) * 100);
        if (percent > 100) {
            percent = 100;
        }
        // Only stages 1, 3 and 6 are forwarded; idle and other codes pass silently here.
        if (response.getStatus() == 0) {
            return;
        } else if (response.getStatus() == 1) {
            // 下载中
            response.setUpdatePercent(0);
            response.setRebootPercent(0);
            response.setDownloadPercent(response.getProgress());
            // Download uses the device's own progress, and a report lower than the previous one is
            // not forwarded.
            if (prevStatus != null && response.getProgress() >= prevStatus.getProgress()) {
                if (listener != null) {
                    listener.onStatusChanged(response);
                }
            }
        } else if (response.getStatus() == 3) {
            // 写入中
            response.setDownloadPercent(100);
            response.setUpdatePercent(percent);
            response.setRebootPercent(0);
            if (listener != null) {
                listener.onStatusChanged(response);
            }
        } else if (response.getStatus() == 6) {
            // 重启中
            response.setDownloadPercent(100);
            response.setUpdatePercent(100);
            response.setRebootPercent(percent);
            if (listener != null) {
                listener.onStatusChanged(response);
            }
        }
    }

    /**
     * 实时计算进度的百分比与对应的剩余时间
     */
    private void calculateRemaining(OtaStatus response) {
        if (response == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // Once the stage's time runs out, the run ends through verifyUpdate whatever the status,
        // and verifyUpdate treats anything but 8 as a stop. Example: in the write stage with a
        // 90000 ms estimate, a poll 95000 ms after startTime ends it.
        if (now - startTime > estimatedTotalMs) {
            verifyUpdate(response); // 子方法验证升级是否完成
            return;
        }
        if (response.getStatus() == 0) {
            return;
        } else if (response.getStatus() == 1) {
            // While downloading, the limit is maxWaitMs, which is 120000 ms.
            estimatedTotalMs = maxWaitMs;
            if (response.getProgress() != prevStatus.getProgress()) {
                startTime = System.currentTimeMillis();
            }
            // Progress 0 is skipped, which also avoids dividing by zero. Example: 20 percent
            // reached 10000 ms after lastPollTime extrapolates to a 50000 ms download; with a
            // 60000 ms write and a 30000 ms reboot the total is 140000 ms, so 130000 ms remain.
            if (response.getProgress() > 0) {
                //计算出已经花费的时间
                long pastTime = System.currentTimeMillis() - lastPollTime;
                //下载全部固件的时间
                float downloadDevicePrompt = (100f / response.getProgress()) * pastTime;
                //计算全部的时间
                long allTimeDevicePrompt = (long) (firmwareDurationMs + downloadDevicePrompt + mcuDurationMs);
                //计算除去已经花费的时间的剩余时间
                long remainTimeDevicePrompt = allTimeDevicePrompt - pastTime;
                LogUtil.AppLogger.log("FIRMWARE-UPDATE", "past" + pastTime + "  has downloaded" + response.getProgress() + "  download time" + downloadDevicePrompt + "  total time" + allTimeDevicePrompt + "   remain time" + remainTimeDevicePrompt);
                response.setUpdateTime(remainTimeDevicePrompt);
            }
        } else if (response.getStatus() == 3) {
            // Write stage: the limit covers writing and rebooting together, and the remaining time
            // is that sum minus the time since startTime.
            estimatedTotalMs = firmwareDurationMs + mcuDurationMs;
            long pastTime = System.currentTimeMillis() - startTime;
            long allTimeDevicePrompt = firmwareDurationMs + mcuDurationMs;
            long remainTimeDevicePrompt = allTimeDevicePrompt - pastTime;
            response.setUpdateTime(remainTimeDevicePrompt);
            LogUtil.AppLogger.log("FIRMWARE-UPDATE", "past" + pastTime + "  total time" + allTimeDevicePrompt + "   remain time" + remainTimeDevicePrompt);
        } else if (response.getStatus() == 6) {
            // Reboot stage: the window restarts when the previous report was the write stage, so
            // only reboot time is counted.
            estimatedTotalMs = mcuDurationMs;
            if (prevStatus.getStatus() == 3) {
                startTime = System.currentTimeMillis();
            }
            long pastTime = System.currentTimeMillis() - startTime;
            long allTimeDevicePrompt = mcuDurationMs;
            long remainTimeDevicePrompt = allTimeDevicePrompt - pastTime;
            response.setUpdateTime(remainTimeDevicePrompt);
            LogUtil.AppLogger.log("FIRMWARE-UPDATE", "past" + pastTime + "  total time" + allTimeDevicePrompt + "   remain time" + remainTimeDevicePrompt);
        } else if (response.getStatus() == 2 || response.getStatus() == 5) {
            //下载失败或者写入失败直接升级失败
            LogUtil.AppLogger.log("FIRMWARE-UPDATE", "otaFailed MV_UP_STATUS_DOWNLOAD_FAILED | MV_UP_STATUS_WRITE_FAILED");
            // Statuses 2 and 5 end the run at once.
            failUpdate(response);
        } else if (response.getStatus() == 8) {
            // A finished report is checked only if the manager still knows the device. If it does
            // not, finished stays false and polling goes on, and the stage timeout later ends the
            // run through verifyUpdate.
            DeviceItem item = DeviceManager.getInstance().getDeviceItemByMac(device.devStatus.mac);
            if (item == null) {
                LogUtil.AppLogger.log("FIRMWARE-UPDATE", "getDeviceItemByMac device = null");
                return;
            }
            verifyUpdate(response); // 调用验证更新

        }
    }

    /**
     * 使用DeviceRequester轮询getMvRomDownloadStatus，实时获取RomDownloadStatus
     */
    private void pollDownloadStatus() {
        DeviceItem tempDevice = device;
        // Uses the manager's current entry for the device's mac when there is one, so that entry's
        // IP and security go into the request.
        DeviceItem deviceItem = DeviceManager.getInstance().getDeviceItemByMac(device.devStatus.mac);
        if (deviceItem != null) {
            tempDevice = deviceItem;
        }
        DeviceInfoParam param = new DeviceInfoParam();
        param.IP = tempDevice.IP;
        param.security = tempDevice.devStatus.security;
        // 检测升级状态
        String downloadStatusUrl = OtaCommands.getRomDownloadStatusUrl(param);
        // The boolean passed is true while the last report was the write or reboot stage.
        DeviceRequester.forDevice(tempDevice).requestStatus(downloadStatusUrl, prevStatus.getStatus() == 6 || prevStatus.getStatus() == 3, new ResponseCallback() {
            @Override
            public void onSuccess(HttpResponse bean) {
                if (bean == null) {
                    onFailure(new Exception("getMvRomDownloadStatus response null"));
                    return;
                }
                String str = new String(bean.body, StandardCharsets.UTF_8);
                LogUtil.AppLogger.log("FIRMWARE-UPDATE", "getMvRomDownloadV2Status onSuccess " + str);
                OtaStatus rs = OtaStatus.parse(str);
                // Dispatched before prevStatus is replaced, so calculateRemaining and
                // updateProgress compare against the previous report.
                dispatchStatus(rs);
                // The next poll is posted after dispatch; schedulePoll checks finished again when
                // it fires, so a run that ended in the meantime makes no more requests.
                handler.postDelayed(() -> schedulePoll(), pollIntervalMs);
                // startTime restarts when the stage changes; prevStatus keeps the last report, so a
                // stalled download is timed from its last progress.
                if (rs != null && rs.getStatus() != prevStatus.getStatus()) {
                    startTime = System.currentTimeMillis();
                }
                if (rs != null) {
                    prevStatus = rs;
                }
            }

            private void schedulePoll() {
                if (!finished) {
                    pollDownloadStatus();
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.AppLogger.log("FIRMWARE-UPDATE", "getMvRomDownloadV2Status onFailure " + e.getLocalizedMessage());
                // Replaying the last report lets the stage timeout end the run even while the
                // device cannot be reached.
                dispatchStatus(prevStatus);
                handler.postDelayed(() -> retryPoll(), pollIntervalMs);
            }

            private void retryPoll() {
                if (!finished) {
                    pollDownloadStatus();
                }
            }
        });

    }

    private void verifyUpdate(OtaStatus response) {
        // Set first, so no outcome below schedules another poll.
        finished = true;
        if (device == null || device.devStatus == null || TextUtils.isEmpty(device.devStatus.mac)) {
            return;
        }
        final DeviceItem targetDevice = DeviceManager.getInstance().getDeviceItemByMac(device.devStatus.mac);
        // Each failed check reports onStopped with the same report and returns: the device is gone
        // from the manager, a timeout ended with a status other than 8, no properties came back, a
        // version did not match, or the load failed.
        if (targetDevice == null) {
            LogUtil.AppLogger.log("FIRMWARE-UPDATE", "otaFailed 000");
            if (listener != null) {
                listener.onStopped(response);
            }
            return;
        }
        if (response.getStatus() != 8) {
            LogUtil.AppLogger.log("FIRMWARE-UPDATE", "otaFailed 1111");
            if (listener != null) {
                listener.onStopped(response);
            }
            return;
        }
        // Properties are reloaded and stored on the managed entry, then each targeted version must
        // equal the reported firmware or MCU version; empty targets are skipped.
        DevicePropertyLoader.getInstance().loadProperty(targetDevice, new DevicePropertyLoader.LoadListener() {
            @Override
            public void onLoaded(DeviceProperty deviceProperty) {
                if (deviceProperty == null) {
                    LogUtil.AppLogger.log("FIRMWARE-UPDATE", "otaFailed 2222");
                    if (listener != null) {
                        listener.onStopped(response);
                    }
                } else {
                    // 正常逻辑：比较新旧版本
                    targetDevice.devStatus = deviceProperty;
                    LogUtil.AppLogger.log("FIRMWARE-UPDATE", "firmwareUpdateFinish targetFWVersion: " + targetFwVersion + " fimrware: " + deviceProperty.firmware + "  targetMCUVersion: " + targetMcuVersion + "  mcu_ver: " + deviceProperty.mcu_ver);
                    if (!TextUtils.isEmpty(targetFwVersion) && !targetFwVersion.equals(deviceProperty.firmware)) {
                        LogUtil.AppLogger.log("FIRMWARE-UPDATE", "otaFailed FWVersion 不匹配");
                        if (listener != null) {
                            listener.onStopped(response);
                        }
                        return;
                    }
                    if (!TextUtils.isEmpty(targetMcuVersion) && !targetMcuVersion.equals(deviceProperty.mcu_ver)) {
                        LogUtil.AppLogger.log("FIRMWARE-UPDATE", "otaFailed MCUVersion 不匹配");
                        if (listener != null) {
                            listener.onStopped(response);
                        }
                        return;
                    }
                    // On success the report carries full percents and zero remaining time. With
                    // AbstractOtaListener, the status 8 report goes out at once, then onStart
                    // drives its counter toward 300 and onComplete.
                    response.setDownloadPercent(100);
                    response.setUpdatePercent(100);
                    response.setRebootPercent(100);
                    response.setUpdateTime(0L);
                    if (listener != null) {
                        listener.onStatusChanged(response);
                        listener.onStart(targetDevice);
                        handler.removeCallbacksAndMessages(null);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.AppLogger.log("FIRMWARE-UPDATE", "getStatusEx onFailed:" + e.getLocalizedMessage());
                if (listener != null) {
                    listener.onStopped(response);
                }
            }
        });

    }

    private void failUpdate(OtaStatus response) {
        finished = true;
        // Drops posted polls as well, so a failed run stops at once.
        handler.removeCallbacksAndMessages(null);
        if (listener != null) {
            listener.onStopped(response);
        }
    }

    /**
     * Pending polls are dropped, later callbacks find no listener, and finished stops a request in
     * flight from scheduling new polls.
     */
    public void cancel() {
        finished = true;
        this.listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
