package com.galsaza.action.tidal;

import com.galsaza.model.tidal.TiDalGetUserInfoItem;

/**
 * The TIDAL account the app keeps at hand. Nothing in the app stores one (TiDalAccountManager
 * hands its replies to its callers only), so there is none.
 */
public class TidalManager {

    private static final TidalManager INSTANCE = new TidalManager();

    public static TidalManager getInstance() {
        return INSTANCE;
    }

    /** The signed-in account, or null. */
    public TiDalGetUserInfoItem getUserInfo() {
        // Always null, so callers see no signed-in account.
        return null;
    }
}
