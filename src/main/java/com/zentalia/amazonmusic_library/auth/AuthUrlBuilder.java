/*
 * Builds the Amazon sign-in URL that asks for an authorization code, taking the client id and
 * redirect URI from the given TokenStore.
 */
package com.zentalia.amazonmusic_library.auth;

import android.content.Context;

import com.zentalia.amazonmusic_library.view.account.token.TokenStore;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class AuthUrlBuilder {
    private TokenStore loginConfig;
    private Context context;



    public AuthUrlBuilder(Context context,TokenStore loginConfig) {
        this.context = context;
        this.loginConfig = loginConfig;
    }

    /**
     * The redirect URI is appended decoded, matching the redirect_uri that the token request later
     * sends, and the scope value keeps its space unescaped.
     */
    public String buildAuthUrl() {
        String url = String.format("https://www.amazon.com/ap/oa?client_id=%s", loginConfig.getClientId(), loginConfig.getClientSecret());
        url += "&scope=amazon_music:access profile&response_type=code&redirect_uri=";
        try {
            url += URLDecoder.decode(loginConfig.getRedirectUri(),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }
}
