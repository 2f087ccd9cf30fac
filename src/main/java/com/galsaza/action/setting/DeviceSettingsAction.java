package com.galsaza.action.setting;

import com.galsaza.action.DeviceCommands;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.RequestCallback;

/**
 * The speaker-info switch that has no handler of its own (networked automatic playback): it sends
 * the switch's "1" or "0" to the speaker.
 */
public class DeviceSettingsAction {

    public static void applySetting(DeviceItem device, String value, RequestCallback callback) {
        // Only the exact text "1" turns the switch on; null or any other text sends off.
        DeviceCommands.requestWithToggle(device, "1".equals(value), callback);
    }
}
