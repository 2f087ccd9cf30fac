/*
 * Exchanges an OAuth authorization code for Amazon tokens, looks up the signed-in user's profile,
 * and hands the encrypted tokens to the app's navigator. requestAccessToken posts the code grant
 * through a service built once in the constructor and returns the token bean through its callback.
 * handleTokenResponse takes such a bean, calls fetchUserProfile, and continues into
 * saveAccountInfo whether that lookup succeeds or fails. Network work runs on the RxJava io
 * scheduler and both subscriptions deliver results on the Android main thread. The static
 * AppSetup.navigator is read at the end to dismiss loading and report the login.
 */
package com.zentalia.amazonmusic_library.auth;

import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.bean.UserProFileBean;
import com.zentalia.amazonmusic_library.utils.ApiClient;
import com.zentalia.amazonmusic_library.utils.AmazonUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class AccessTokenPresenter {
    /**
     * Retrofit service bound to the token endpoint with form-encoding headers, built once per
     * presenter and reused by every requestAccessToken call.
     */
    private com.zentalia.amazonmusic_library.api.AmazonApi tokenService;
    private static String TAG = "AMAccessTokenPresenter";

    public AccessTokenPresenter() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Host", "api.amazon.com");
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

        tokenService = ApiClient.createWithHeaders(headers,"https://api.amazon.com/auth/o2/token/").createService(com.zentalia.amazonmusic_library.api.AmazonApi.class);
    };

    /**
     * Sends the authorization_code grant and passes the parsed AMTokenBean to callback.onSuccess.
     * Any stream error reaches callback.onError wrapped in a new Exception, and both paths
     * dereference callback.
     */
    public void requestAccessToken(String code, String clientId, String clientSecret, String redirectUri, final com.zentalia.amazonmusic_library.callback.ResultCallback callback) {
        Map<String, String>params = new HashMap<String,String>();
        params.put("grant_type","authorization_code");
        params.put("code",code);
        params.put("client_id",clientId);
        params.put("client_secret",clientSecret);
        // redirect_uri goes out decoded, the same decoding AuthUrlBuilder applies to the sign-in
        // URL, so both requests carry the same value. If decoding threw, the key would be missing
        // from the map and the request would still be sent.
        try {
            params.put("redirect_uri",URLDecoder.decode(redirectUri,"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The request runs on the io scheduler and results arrive on the main thread, so callbacks
        // may touch views directly.
        tokenService.fetchToken(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<AMTokenBean>() {
                    @Override
                    public void onNext(AMTokenBean resultBean) {
                        storeToken(resultBean);
                    }

                    public void storeToken(AMTokenBean resultBean) {
                        callback.onSuccess(resultBean);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        callback.onError(new Exception(throwable));

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Completes login from a token bean, where the profile lookup only decides the display name.
     * saveAccountInfo runs on success and on error alike, with activity, accountId and tokenBean
     * captured for the asynchronous callbacks.
     */
    public void handleTokenResponse(final FragmentActivity activity, final int containerId, final String accountId, final AMTokenBean tokenBean){


        final String access_token = tokenBean.getAccess_token();

        fetchUserProfile(access_token,new com.zentalia.amazonmusic_library.callback.ResultCallback(){
            @Override
            public void onSuccess(Object s) {
                // The profile body is a JSON string. user_id becomes the display name and the
                // email is saved separately as the login email. If the bean returns null for
                // user_id, saveAccountInfo generates a name.
                UserProFileBean  userProFileBean = new Gson().fromJson(s.toString(), UserProFileBean.class);
                String user_id = userProFileBean.getUser_id();
                String name = userProFileBean.getEmail();
                AmazonUtils.saveLoginEmail(activity,name);
                saveAccountInfo(activity, containerId, accountId, tokenBean, user_id);
            }

            @Override
            public void onError(Exception e) {
                // A failed lookup still completes login, passing a null name that saveAccountInfo
                // replaces with a generated one.
                saveAccountInfo(activity, containerId, accountId, tokenBean, null);
            }
        });
    }

    /**
     * accountId must be at least 16 characters, because its first 16 characters are the AES key
     * for both tokens. With a 20-character accountId, only characters 0 to 15 are used. Anything
     * shorter shows the failure toast and stores nothing.
     */
    private void saveAccountInfo(FragmentActivity activity, int containerId, String accountId, AMTokenBean tokenBean, String defaultUserName) {
        String access_token = tokenBean.getAccess_token();
        String refresh_token = tokenBean.getRefresh_token();
        if(accountId!=null&&accountId.length()>=16){
            String key = accountId.substring(0,16);
            // Both tokens use the same key, so decrypting either one needs the same 16-character
            // prefix of accountId.
            String secrect_token = AmazonUtils.encryptAes(access_token,key);
            String secrect_refresh_token = AmazonUtils.encryptAes(refresh_token,key);
            // Math.random() lies in [0,1), so this gives 1 to 65535. For example, 255 becomes hex
            // "ff" and the fallback name "amazon_musicff".
            int  random_username = (int) (Math.random() * 65535 + 1);
            String  admin_username =  Integer.toHexString(random_username);
            if(defaultUserName == null){
                defaultUserName = "amazon_music"+admin_username;
            }
            AmazonUtils.saveLoginName(activity,defaultUserName);

            // Fields are joined with colons into one string for the navigator, such as
            // username=amazon_musicff:token=...:refreshToken=...:expires_in=....
            String param_encoding  = "username="+defaultUserName+":token="+secrect_token+":refreshToken="+secrect_refresh_token+":expires_in="+tokenBean.getExpires_in();
            // Without a navigator nothing can receive the result, so the failure toast is shown
            // instead and loading is left as is.
            if(com.zentalia.amazonmusic_library.utils.AppSetup.navigator!=null) {
                com.zentalia.amazonmusic_library.utils.AppSetup.navigator.dismissLoading(activity);
                com.zentalia.amazonmusic_library.utils.AppSetup.navigator.onLoginSuccess(activity, containerId, param_encoding, accountId);
            }
            else{
                Toast.makeText(activity, activity.getResources().getString(R.string.primemusic_primemusic_Fail), Toast.LENGTH_SHORT).show();
            }
        }
        else{
            Toast.makeText(activity, activity.getResources().getString(R.string.primemusic_primemusic_Fail), Toast.LENGTH_SHORT).show();
            if(com.zentalia.amazonmusic_library.utils.AppSetup.navigator!=null) {
                com.zentalia.amazonmusic_library.utils.AppSetup.navigator.dismissLoading(activity);
            }
        }
    }

    /**
     * Reads the profile with the given access token and passes the raw body text to
     * callback.onSuccess. A fresh client with no extra headers is built against the user base URL
     * on each call.
     */
    public void fetchUserProfile(String accessToken, final com.zentalia.amazonmusic_library.callback.ResultCallback callback){

        ApiClient.createWithHeaders(null,"https://api.amazon.com/user/")
                .createService(com.zentalia.amazonmusic_library.api.AmazonApi.class)
                .getProfile(accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<Response<ResponseBody>>() {
                    @Override
                    public void onNext(Response<ResponseBody> profileResponse) {
                        parseProfileResponse(profileResponse);
                    }


                    public void parseProfileResponse(Response<ResponseBody>  profileResponse) {
                        // A 200 reply yields the body text. Any other code, or a null response,
                        // goes to callback.onError with a fixed message. The OkHttp body can be
                        // read only once, so it is turned into a string a single time.
                        if (profileResponse != null) {
                            if(profileResponse.code()==200){
                                try {
                                    String response = profileResponse.body().string();
                                    Log.d("REFRESH_TOKEN","getUserProfile="+response);
                                    callback.onSuccess(response);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Log.d("REFRESH_TOKEN","e="+e);

                                    callback.onError(e);
                                }
                            }else{
                                callback.onError(new Exception("获取异常"));
                            }
                        } else {
                            callback.onError(new Exception("获取失败"));

                        }
                    }

                    // Transport failures arrive here rather than as non-200 replies, and are
                    // wrapped before they reach the callback.
                    @Override
                    public void onError(Throwable throwable) {
                        Log.d("REFRESH_TOKEN",""+throwable);
                        callback.onError(new Exception(throwable));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
