/*
 * Callbacks FirmwareUpdater makes: the device after a verified update, each progress report, and
 * each stop.
 */
package com.galsaza.action.ota2.update;

import com.galsaza.action.ota2.model.OtaStatus;
import com.galsaza.model.DeviceItem;

public interface OtaListener {

    void onStart(DeviceItem deviceItem);

    void onStatusChanged(OtaStatus otaStatus);

    void onStopped(OtaStatus otaStatus);

}
