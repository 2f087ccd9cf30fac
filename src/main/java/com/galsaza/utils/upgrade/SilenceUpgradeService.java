package com.galsaza.utils.upgrade;

import com.galsaza.action.command.CommandBuilder;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.DeviceRequester;
import com.galsaza.utils.http.RequestCallback;

/**
 * Turns the speaker's automatic ("silence") firmware upgrade off, or on within a time window.
 */
public class SilenceUpgradeService {

    public static void disableUpgrade(DeviceItem device, RequestCallback callback) {
        // A null window asks for the URL that turns automatic upgrade off.
        DeviceRequester.forDevice(device).send(CommandBuilder.autoUpgradeUrl(device, null), callback);
    }

    /** window: "HH:mm-HH:mm". */
    public static void enableUpgrade(DeviceItem device, String window, RequestCallback callback) {
        // Same URL builder as disableUpgrade; the window is passed as given.
        DeviceRequester.forDevice(device).send(CommandBuilder.autoUpgradeUrl(device, window), callback);
    }
}
