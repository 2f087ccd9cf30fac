/*
 * Watches the sign-in WebView's navigations for the OAuth redirect. When a URL carries both a code
 * and a scope parameter, the code is exchanged for tokens through AccessTokenPresenter and the
 * result is handed to the TokenStore. An access-denied URL clears the stored token instead. In
 * both cases the navigation is consumed, so the WebView does not load the redirect itself, and
 * AppSetup.navigator, when set, shows loading before the exchange and dismisses it on failure.
 */
package com.zentalia.amazonmusic_library.auth;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.zentalia.amazonmusic_library.bean.AMTokenBean;

import java.util.Set;

public class LoginWebViewClient extends WebViewClient {
    private String clientId;
    private String clientSecret;
    private String redirectUri;
    private com.zentalia.amazonmusic_library.view.account.token.TokenStore loginView;
    private static String TAG = "LoginWebViewClient";
    /**
     * One presenter per client, so its token service is built once and reused for each redirect.
     */
    private AccessTokenPresenter tokenPresenter = new AccessTokenPresenter();
    private FragmentActivity activity;

    public LoginWebViewClient(FragmentActivity fragmentActivity,String clientId, String clientSecret, String redirectUri, com.zentalia.amazonmusic_library.view.account.token.TokenStore loginView) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.redirectUri = redirectUri;
        this.loginView = loginView;
        this.activity =fragmentActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d(TAG,"url="+url);
        Set<String> queryParamNames = Uri.parse(url).getQueryParameterNames();
        // Both markers must appear in the text, the scope one after an ampersand. A URL that
        // matches the text but has no parameter named exactly codeParam falls through to the
        // default handling.
        if (url.contains(com.zentalia.amazonmusic_library.utils.Constants.codeParam + "=") && url.contains("&" + com.zentalia.amazonmusic_library.utils.Constants.scopeParam + "=")) {
            Uri uri = Uri.parse(url);

            for (String queryParamName : uri.getQueryParameterNames()) {
                if (queryParamName.equals(com.zentalia.amazonmusic_library.utils.Constants.codeParam)) {
                    if(com.zentalia.amazonmusic_library.utils.AppSetup.navigator!=null){
                        com.zentalia.amazonmusic_library.utils.AppSetup.navigator.showLoading(activity);
                    }
                    String authorizationCode = uri.getQueryParameter(com.zentalia.amazonmusic_library.utils.Constants.codeParam);
                    tokenPresenter.requestAccessToken(authorizationCode,clientId,clientSecret,redirectUri, new com.zentalia.amazonmusic_library.callback.ResultCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            // The TokenStore takes over the delivered AMTokenBean. Loading stays
                            // visible here, because only the failure paths in this class dismiss
                            // it.
                            AMTokenBean accessTokenBean = (AMTokenBean) o;
                            loginView.saveToken(accessTokenBean);
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.d(TAG,e.getMessage());
                            loginView.clearToken();
                            if (com.zentalia.amazonmusic_library.utils.AppSetup.navigator != null) {
                                com.zentalia.amazonmusic_library.utils.AppSetup.navigator.dismissLoading(activity);
                            }
                        }
                    });
                    return true;
                }
            }
        } else if (url.contains(com.zentalia.amazonmusic_library.utils.Constants.accessDeniedSuffix)) {
            Log.d(TAG,"URL_ERROR");
            loginView.clearToken();
            if (com.zentalia.amazonmusic_library.utils.AppSetup.navigator != null) {
                com.zentalia.amazonmusic_library.utils.AppSetup.navigator.dismissLoading(activity);
            }
            return true;
        }

        return super.shouldOverrideUrlLoading(view, url);
    }
}
