package com.ixreno.manager.config;

import com.ixreno.manager.model.DeviceInfo;

/**
 * Implemented to decide, for each scanned DeviceInfo, whether it passes.
 */
public interface DeviceFilter {

    boolean test(DeviceInfo deviceInfo);

}
