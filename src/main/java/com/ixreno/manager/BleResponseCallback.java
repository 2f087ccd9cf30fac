/*
 * Listener receiving DeviceInfo results through onResponse and completion through onFinish.
 */
package com.ixreno.manager;

import com.ixreno.manager.model.DeviceInfo;

public interface BleResponseCallback {

    void onResponse(DeviceInfo deviceInfo);

    /**
     * 返回操作结果
     */
    void onFinish();

}
