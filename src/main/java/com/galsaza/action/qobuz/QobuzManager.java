package com.galsaza.action.qobuz;

/**
 * The Qobuz account the app has signed in. No Qobuz sign-in is part of this app, so there is none.
 */
public class QobuzManager {

    /** A signed-in account; msg is "Auto_Define" once signed in. */
    public static class UserInfo {
        public String username;
        public String msg;
    }

    private static final QobuzManager INSTANCE = new QobuzManager();

    public static QobuzManager getInstance() {
        return INSTANCE;
    }

    /** The signed-in account, or null. */
    public UserInfo getUserInfo() {
        // Always null, so callers see the service as signed out.
        return null;
    }
}
