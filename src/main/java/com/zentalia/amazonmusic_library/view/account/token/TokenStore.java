package com.zentalia.amazonmusic_library.view.account.token;

import com.zentalia.amazonmusic_library.bean.AMTokenBean;

/**
 * Persists the tokens of one session; clearToken drops the stored values.
 */
public interface TokenStore {

    void saveToken(AMTokenBean tokenBean);

    String getAccessToken();

    String getRefreshToken();

    String getTokenType();

    void clearToken();
}
