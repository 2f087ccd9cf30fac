package com.galsaza.upgrade.task;

import com.galsaza.action.log.LogUtil;
import com.galsaza.app.WAApplication;

/**
 * Book-keeping of the firmware upgrade the upgrade page runs: marks it running when the page
 * opens (the page clears the mark when it closes) and records how it ended.
 */
public class UpgradeTaskManager {

    private static final UpgradeTaskManager INSTANCE = new UpgradeTaskManager();

    public static UpgradeTaskManager getInstance() {
        return INSTANCE;
    }

    public void start() {
        // Only the upgrade page clears this flag; release leaves it set.
        WAApplication.upgradeInProgress = true;
    }

    /** Records how the upgrade of the speaker uuid to version ended: 1 success, 0 otherwise. */
    public void release(String uuid, String version, int result) {
        // Any result other than 1, not just 0, is logged as failed.
        LogUtil.AppLogger.info("FIRMWARE-UPDATE", "upgrade of " + uuid + " to " + version + (result == 1 ? " succeeded" : " failed"));
    }
}
