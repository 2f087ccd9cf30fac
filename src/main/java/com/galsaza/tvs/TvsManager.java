package com.galsaza.tvs;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.model.DeviceItem;

/**
 * The TVS voice service; this product has no TVS pages, so there is nothing to show.
 */
public class TvsManager {

    private static final TvsManager INSTANCE = new TvsManager();

    public static TvsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing for any activity or device, null included.
     */
    public void showTvsPage(FragmentActivity activity, DeviceItem device) {
    }
}
