package com.zentalia.amazonmusic_library.view.account.token;

import com.zentalia.amazonmusic_library.bean.AMTokenBean;

/**
 * The login screen as the sign-in sees it: the app's client settings, where the token goes, and
 * clearToken to start the sign-in again.
 */
public interface TokenStore {

    void saveToken(AMTokenBean tokenBean);

    String getClientId();

    String getClientSecret();

    String getRedirectUri();

    void clearToken();
}
