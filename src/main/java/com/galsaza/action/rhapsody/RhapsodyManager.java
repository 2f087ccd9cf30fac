package com.galsaza.action.rhapsody;

import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;

/**
 * The Rhapsody (Napster) accounts the app has signed in, one per service name. No Rhapsody
 * sign-in is part of this app, so there is none.
 */
public class RhapsodyManager {

    private static final RhapsodyManager INSTANCE = new RhapsodyManager();

    public static RhapsodyManager getInstance() {
        return INSTANCE;
    }

    /** The account signed in to the service ("Rhapsody" or "AldiLife"), or null. */
    public RhapsodyGetUserInfoItem getUserInfo(String serviceName) {
        // Returns null for every serviceName, including names other than the two listed.
        return null;
    }
}
