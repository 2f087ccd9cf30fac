package com.galsaza.action.iheartradio;

import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;

/**
 * The iHeartRadio account the app has signed in. No iHeartRadio sign-in is part of this app, so
 * there is none.
 */
public class IHeartRadioManager {

    private static final IHeartRadioManager INSTANCE = new IHeartRadioManager();

    public static IHeartRadioManager getInstance() {
        return INSTANCE;
    }

    /** The signed-in account, or null. */
    public NIHeartRadioGetUserInfoItem getUserInfo() {
        // Always null, so callers see no signed-in account.
        return null;
    }
}
