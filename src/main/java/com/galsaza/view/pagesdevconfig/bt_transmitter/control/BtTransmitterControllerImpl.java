package com.galsaza.view.pagesdevconfig.bt_transmitter.control;

import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.RequestCallback;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTStatus;

/**
 * The Bluetooth-transmitter controller in its smallest form, as the speaker-info page only names
 * it: the calls send nothing.
 */
public class BtTransmitterControllerImpl implements BtTransmitterController {

    /**
     * Neither call ever invokes callback, so a caller must not wait on it before going on.
     */
    @Override
    public void resetConnection(DeviceItem device, String address, RequestCallback callback) {
    }

    @Override
    public void updateStatus(DeviceItem device, BTStatus status, RequestCallback callback) {
    }
}
