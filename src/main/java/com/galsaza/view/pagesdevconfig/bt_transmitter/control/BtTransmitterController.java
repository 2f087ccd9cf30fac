package com.galsaza.view.pagesdevconfig.bt_transmitter.control;

import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.RequestCallback;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTStatus;

/**
 * Control of a speaker's Bluetooth transmitter; the speaker-info page only names it.
 */
public interface BtTransmitterController {

    /**
     * Both calls name the speaker as device and take a callback.
     */
    void resetConnection(DeviceItem device, String address, RequestCallback callback);

    void updateStatus(DeviceItem device, BTStatus status, RequestCallback callback);
}
