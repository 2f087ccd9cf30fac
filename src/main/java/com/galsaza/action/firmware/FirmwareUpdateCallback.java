package com.galsaza.action.firmware;

import android.app.Activity;

import com.galsaza.action.DeviceCommands;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.skin.SkinResource;

/**
 * Finds out, for a speaker that runs its backup firmware, whether there is firmware to upgrade to:
 * it loads the speaker's status again and looks for a new version there.
 */
public class FirmwareUpdateCallback {

    /** Shows the loading indicator over activity while it asks; a speaker that does not answer has nothing found. */
    public static void checkAndUpgrade(final Activity activity, DeviceItem device, final FirmwareUpdateListener listener) {
        WAApplication.instance.setLoading(activity, true, SkinResource.getString("adddevice_Checking_the_firmware_version___"));
        // Both callbacks hide the indicator before calling the listener, so the listener can show
        // its own dialog.
        DeviceCommands.loadDeviceProperty(device, new DeviceCommands.DevicePropertyCallback() {
            @Override
            public void onSuccess(String content, DeviceProperty property) {
                WAApplication.instance.setLoading(activity, false, null);
                listener.onResult(property.hasNewVersion());
            }

            @Override
            public void onFailure(Throwable error) {
                WAApplication.instance.setLoading(activity, false, null);
                // A failure reports false, the same as finding no new version, so the listener
                // cannot tell the two apart.
                listener.onResult(false);
            }
        });
    }
}
