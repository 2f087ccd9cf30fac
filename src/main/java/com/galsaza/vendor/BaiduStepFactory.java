package com.galsaza.vendor;

import androidx.fragment.app.Fragment;

/**
 * The Baidu set-up and log-in steps; this product has none (AppConfig.baiduLoginEnabled is off),
 * so each step is null, which the flow ignores.
 */
public class BaiduStepFactory {

    private static final BaiduStepFactory INSTANCE = new BaiduStepFactory();

    public static BaiduStepFactory getInstance() {
        return INSTANCE;
    }

    public boolean isBaiduFragment(Fragment fragment) {
        // No fragment counts as a Baidu step.
        return false;
    }

    /**
     * This step and every step below return null, so callers must accept null.
     */
    public Fragment createLoginReady() {
        return null;
    }

    public Fragment createLoginSuccess() {
        return null;
    }

    public Fragment createDirectSelectMode() {
        return null;
    }

    public Fragment createDirectReady() {
        return null;
    }

    public Fragment createDirectDeviceList() {
        return null;
    }

    public Fragment createDirectChooseNetwork() {
        return null;
    }

    public Fragment createDirectConfiguration() {
        return null;
    }

    public Fragment createDirectSuccess() {
        return null;
    }

    public Fragment createDirectFailed() {
        return null;
    }
}
