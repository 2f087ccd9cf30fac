package com.galsaza.action.deezer;

/**
 * The Deezer account the app has signed in. No Deezer sign-in is part of this app, so there is
 * none.
 */
public class DeezerAccountManager {

    /** A signed-in account; msg is "Auto_Define" once signed in. */
    public static class UserInfo {
        public String user_name;
        public String msg;
    }

    private static final DeezerAccountManager INSTANCE = new DeezerAccountManager();

    public static DeezerAccountManager getInstance() {
        return INSTANCE;
    }

    /** The signed-in account, or null. */
    public UserInfo getUserInfo() {
        // Always null, so callers see the service as signed out.
        return null;
    }
}
