/*
 * Builds device command URLs by appending a command name to the base URL that DeviceRequester
 * derives from the device parameters: status, remote update start, and ROM download status.
 */
package com.galsaza.action.ota2.status;

import com.galsaza.model.DeviceInfoParam;
import com.galsaza.utils.http.DeviceRequester;

public class OtaCommands {
    public static String getStatusUrl(DeviceInfoParam param) {
        return DeviceRequester.getBaseUrl(param) + "getStatusEx";
    }

    public static String getRemoteUpdateStartUrl(DeviceInfoParam param) {
        return DeviceRequester.getBaseUrl(param) + "getMvRemoteUpdateStart";
    }

    public static String getRomDownloadStatusUrl(DeviceInfoParam param) {
        return DeviceRequester.getBaseUrl(param) + "getMvRomDownloadV2Status";
    }
}
