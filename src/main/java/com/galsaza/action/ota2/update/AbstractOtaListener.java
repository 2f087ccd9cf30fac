/*
 * Turns OTA reports into a steadily rising counter from 0 to 300, with 100 points for each stage:
 * download (status 1), write (3) and reboot (6). Stage reports and onStart set a target, and
 * scheduleProgress steps the shared counter toward it on the Handler. Each step maps the counter
 * back to a stage and percent and calls onStatus; reaching 300 calls onComplete instead. Other
 * statuses, and onStopped through onStage, go out at once and drop pending steps. The no-argument
 * Handler binds to the constructing thread's Looper, so that thread must have one.
 */
package com.galsaza.action.ota2.update;

import android.os.Handler;

import com.galsaza.action.ota2.model.OtaStatus;
import com.galsaza.model.DeviceItem;

public abstract class AbstractOtaListener implements OtaListener {

    private OtaStatus currentStatus;
    /**
     * Counter shared by all targets; it only increments, so a new target continues from the
     * current value.
     */
    private int progress;

    private Handler handler;

    public AbstractOtaListener() {
        currentStatus = new OtaStatus(0, 0);
        progress = 0;
        handler = new Handler();
    }

    @Override
    public void onStatusChanged(OtaStatus otaStatus) {
        if (otaStatus.getStatus() == 1
                || otaStatus.getStatus() == 3
                || otaStatus.getStatus() == 6
        ) {
            scheduleProgress(otaStatus, null);
        } else {
            // Pending steps of an earlier report are dropped, so none of them overwrites this status.
            handler.removeCallbacksAndMessages(null);
            onStatus(otaStatus);
            currentStatus = otaStatus;
        }
    }

    // 在约 5 秒内逐点推进进度，每 100 点对应一个阶段（下载、更新、重启）
    private void scheduleProgress(OtaStatus targetStatus, DeviceItem deviceItem) {
        // Example: download 100, write 40 and reboot 0 give a total of 140, which is 40 points
        // into the write stage.
        int total = targetStatus.getDownloadPercent() + targetStatus.getUpdatePercent() + targetStatus.getRebootPercent();
        // A new target replaces the earlier one: its pending steps are dropped and the counter
        // goes on from where it is.
        handler.removeCallbacksAndMessages(null);
        int diffs = total - progress;
        if (diffs == 0) {
            return;
        }
        // Spreads the gap over about five seconds: from 100 to 140 the gap is 40, so each step
        // waits 5000/40-5 = 120 ms.
        int delay = 5000 / diffs - 5;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progress++;
                if (progress < total) {
                    handler.postDelayed(this, delay);
                } else {
                    // On the last step the target object itself becomes currentStatus, so the
                    // switch below writes the final stage and percent into it.
                    currentStatus = targetStatus;
                }
                // Maps the counter to a stage: 0-99 is download, 100-199 is write and 200-299 is
                // reboot; 300 ends in onComplete with no onStatus call.
                switch (progress / 100) {
                    case 0:
                        currentStatus.setStatus(1);
                        currentStatus.setDownloadPercent(progress);
                        break;
                    case 1:
                        currentStatus.setStatus(3);
                        currentStatus.setUpdatePercent(progress % 100);
                        break;
                    case 2:
                        currentStatus.setStatus(6);
                        currentStatus.setRebootPercent(progress % 100);
                        break;
                    case 3:
                        // deviceItem is null when the target came through onStatusChanged, so only
                        // a target set by onStart passes a device here.
                        onComplete(deviceItem);
                        return;
                }
                onStatus(currentStatus);
            }
        }, delay);
    }

    @Override
    public void onStart(DeviceItem fromDevice) {
        OtaStatus targetStatus = new OtaStatus(6, 100);
        targetStatus.setDownloadPercent(100);
        targetStatus.setUpdatePercent(100);
        targetStatus.setRebootPercent(100);
        scheduleProgress(targetStatus, fromDevice);
    }

    @Override
    public void onStopped(OtaStatus otaStatus) {
        onStage(otaStatus);
        handler.removeCallbacksAndMessages(null);
    }

    public abstract void onStatus(OtaStatus otaStatus);

    public abstract void onComplete(DeviceItem fromDevice);

    public abstract void onStage(OtaStatus otaStatus);
}
