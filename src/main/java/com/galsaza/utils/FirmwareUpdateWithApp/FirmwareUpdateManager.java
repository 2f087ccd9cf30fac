package com.galsaza.utils.FirmwareUpdateWithApp;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

/**
 * Book-keeping when the user starts a firmware upgrade.
 */
public class FirmwareUpdateManager {

    /**
     * Marks the upgrade as started. It sends nothing: the upgrade page opened next sends the
     * speaker its start command.
     */
    public static void startUpdate(DeviceItem device) {
        // The same flag UpgradeTaskManager.start sets; the upgrade page clears it.
        WAApplication.upgradeInProgress = true;
    }
}
