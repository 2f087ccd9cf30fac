/*
 * Shows a login page in a WebView and receives the resulting token. initView configures the
 * WebView and installs a LoginWebViewClient that gets the client id, secret and redirect URI.
 * initListener then loads the authorization URL from AuthUrlBuilder. The fragment serves as
 * TokenStore for both helpers. When a token arrives, saveToken stores it, adds a
 * PrimeIndexFragment to the container id held in Constants, and hands the token to
 * AccessTokenPresenter. clearToken wipes cookies and reloads the login page.
 */
package com.zentalia.amazonmusic_library.view.account;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.auth.AccessTokenPresenter;
import com.zentalia.amazonmusic_library.auth.AuthUrlBuilder;
import com.zentalia.amazonmusic_library.auth.LoginWebViewClient;
import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.ui.BaseFragment;
import com.zentalia.amazonmusic_library.utils.AmazonUtils;
import com.zentalia.amazonmusic_library.utils.AppSetup;
import com.zentalia.amazonmusic_library.utils.Constants;
import com.zentalia.amazonmusic_library.utils.FragmentUtils;
import com.zentalia.amazonmusic_library.view.account.token.TokenStore;
import com.zentalia.amazonmusic_library.view.fragments.PrimeIndexFragment;

public class AmazonLoginFragment extends BaseFragment implements TokenStore {
    private WebView webView;

    private AuthUrlBuilder loginHelper;
    private AccessTokenPresenter amazonSession;
    private TextView titleView;
    private ImageView backButton;

    /**
     * Stays empty until setAccountId is called. It is passed to the presenter in saveToken.
     */
    private String accountId = "";

    /**
     * Also writes the shared static account id, so the last fragment configured wins for every
     * reader of Constants.
     */
    public void setAccountId(String accountId){
        this.accountId = accountId;
        Constants.accountId = accountId;
    }

    /**
     * saveToken reads Constants.containerId, so this has to be set before a token is saved.
     */
    public void setContainerId(int containerId){
        Constants.containerId = containerId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_amazon_music_login;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        // Both helpers get this fragment as their TokenStore, so they read credentials through the
        // getters below.
        loginHelper = new AuthUrlBuilder(getActivity(), this);
        amazonSession = new AccessTokenPresenter();
        webView = (WebView) rootView.findViewById(R.id.amazon_music_login_wv);
        backButton = (ImageView) rootView.findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);
        // Looked up in the host activity's layout, not in rootView, so the title view belongs to
        // the activity.
        titleView = (TextView) getActivity().findViewById(R.id.view_head);

        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        webView.requestFocus();
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);
        // The WebView client receives the client id, client secret and redirect URI through the
        // TokenStore getters.
        webView.setWebViewClient(new LoginWebViewClient(getActivity(),getClientId(),getClientSecret(), getRedirectUri(), this));

        titleView.setText(getResources().getString(R.string.primemusic_primemusic_Amazon_Login));

    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a navigator, the back button does nothing.
                if(AppSetup.navigator != null )
                    AppSetup.navigator.goBack(getActivity());
            }
        });
    }

    @Override
    protected void initListener() {
        Log.d("AMLOGIN",""+loginHelper.buildAuthUrl());
        // Uses loginHelper and webView, so initView must already have run.
        webView.loadUrl(loginHelper.buildAuthUrl());
        if(AppSetup.navigator != null)
            AppSetup.navigator.setLoading(true);
    }

    @Override
    public String getClientId() {
        return Constants.clientId;
    }

    @Override
    public String getClientSecret() {
        return Constants.clientSecret;
    }

    @Override
    public void saveToken(AMTokenBean tokenBean) {
        AmazonUtils.saveToken(getActivity(), tokenBean);
        PrimeIndexFragment fragment = new PrimeIndexFragment();
        fragment.setPosition(Constants.containerId);
        // The token is stored before the next screen is added and before the presenter sees it.
        // Code reached from either can therefore read the saved token.
        FragmentUtils.addFragment(getActivity(), Constants.containerId, fragment, false);
        amazonSession.handleTokenResponse(getActivity(), Constants.containerId , accountId, tokenBean);
    }

    @Override
    public void clearToken(){
        // Cookies are removed first, so the reloaded login page starts without the previous
        // session's cookies.
        clearCookies();
        webView.loadUrl(loginHelper.buildAuthUrl());
    }

    public void clearCookies() {
        // Creates the sync manager singleton, which older Android versions require before
        // CookieManager is used.
        CookieSyncManager.createInstance(getActivity());
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public String getRedirectUri() {
        // The same fixed value goes to LoginWebViewClient in initView and to any other TokenStore
        // reader.
        return "https://auth.example/alexa.php";
    }

}
