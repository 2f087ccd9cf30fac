/*
 * Fetches content by URL or by search keyword and reports it through StringResultCallback: 200
 * goes to onSuccess, 409 to onUpsell or onErrorContent, and anything else to onError. A URL
 * request is first answered from a local cache while the stored max-age lifetime lasts, and
 * replies that carry max-age are cached. On a 403 either request calls refreshToken, which trades
 * the stored refresh token for a new one and saves it. The request is then repeated once with
 * refresh turned off. If refreshing fails, the login fragment opens and the request's callback is
 * never called.
 */
package com.zentalia.amazonmusic_library.data;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.bean.PrimeMusicCacheItem;
import com.zentalia.amazonmusic_library.callback.BasePresenter;
import com.zentalia.amazonmusic_library.callback.ResultCallback;
import com.zentalia.amazonmusic_library.callback.StringResultCallback;
import com.zentalia.amazonmusic_library.api.AmazonApi;
import com.zentalia.amazonmusic_library.data.api.ApiService;
import com.zentalia.amazonmusic_library.utils.CacheDao;
import com.zentalia.amazonmusic_library.utils.ApiClient;
import com.zentalia.amazonmusic_library.utils.AmazonUtils;
import com.zentalia.amazonmusic_library.utils.Constants;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

public class PrimeMusicPresenter extends BasePresenter {
    /**
     * Each request method puts a freshly built service in this field at its start; refreshToken
     * builds its own AmazonApi instead.
     */
    private ApiService apiService;
	/**
	 * URL-keyed store of response bodies with their save time and lifetime, read and written only
	 * by getPrimeBaseData.
	 */
	private CacheDao cache;
    /**
     * Used to build clients, read and save the token, and as the FragmentActivity the login screen
     * opens in; the cast there throws for any other kind of Context.
     */
    private Context context;

    public PrimeMusicPresenter(Context context) {
        super(context);
        this.context = context;
        cache = new CacheDao();
    }

    public void getPrimeBaseData(final String url, final StringResultCallback callback) {
        getPrimeBaseData(url, callback, true);
    }

    /** refresh says whether a 403 may still refresh the token and ask again. */
    private void getPrimeBaseData(final String url, final StringResultCallback callback, final boolean refresh) {
    	 apiService = ApiClient.create(context).createService(ApiService.class);
    	// A cache hit within its lifetime answers at once, on the calling thread and without
    	// network. A missing or stale entry, or any exception while reading or parsing it, falls
    	// through to the request below.
    	if (cache.hasCache(url)){
    		
    		PrimeMusicCacheItem cacheItem;
    		try {
    			cacheItem = cache.getCache(url);
    			if (cacheItem != null) {
        			long cacheTime = Long.parseLong(cacheItem.getSaveTime());
        			long nowTime = System.currentTimeMillis()/1000;
        			// Both times are epoch seconds. With a save at 1000 and a lifetime of 300, a
        			// call at 1200 gives 200 < 300 and uses the cache, while at 1300 the
        			// difference equals 300 and the request is made.
        			if ((nowTime - cacheTime) < Long.parseLong(cacheItem.getCacheTime().replace(" ", ""))) {

                        callback.onSuccess(cacheItem.getLoaddata());
        				return;
        			}
        		}
			} catch (Exception e) {
				e.printStackTrace();
			}
    		
    	}
        // applySchedulers runs the request on the IO scheduler and calls this observer on the main
        // thread, unlike the cache hit above.
        applySchedulers(
            apiService.getByUrl(url)
        ).subscribe(new DisposableObserver() {
            @Override
            public void onNext(Object value) {
                // The observer is raw, so each emitted value is cast to a Retrofit Response here
                // and its status code is checked by hand; onError below handles failures that
                // yield no Response.
                handleResponse((Response<ResponseBody>) value);
            }

            public void handleResponse(Response<ResponseBody> response) {
                int code = response.code();
                Log.d("getPrimeBaseData", "code=" + code);
                if (code == 200) {
            	   try {
                       String cachecontrol= response.headers().get("Cache-Control");
                       // The body can be read only once, so it is read into result first; the same
                       // text is then both cached and returned.
                       String result = response.body().string();
                       if (cachecontrol!=null&&cachecontrol.contains("max-age")){
                    	   // Only replies with a max-age directive are cached. For example,
                    	   // 'private, max-age=600' stores a lifetime of 600 next to the save time
                    	   // in seconds, so the check above serves it for the next 600 seconds;
                    	   // other replies are returned but not kept.
                    	   PrimeMusicCacheItem cacheItem = new PrimeMusicCacheItem();
                    	   cacheItem.setSaveTime(""+System.currentTimeMillis()/1000);
                    	   cacheItem.setLoadurl(""+url);
                    	   cacheItem.setLoaddata(""+result);
                    	   // Keeps the number of the max-age directive as the lifetime, whatever
                    	   // directives come before or after it.
                    	   cacheItem.setCacheTime(""+cachecontrol.replaceAll(".*max-age=(\\d+).*", "$1"));
                    	   cache.saveCache(cacheItem);
                       }
                       
                       Log.d("getPrimeBaseDataCACHE", "cache=" + cachecontrol);
                       Log.d("getPrimeBaseData", "result=" + result);
                        callback.onSuccess(result);
                   } catch (IOException e) {
                       // A failed body read is reported as code 500, and onSuccess is not called.
                       callback.onError(new Exception(getStringRes(R.string.primemusic_primemusic_Unexpected_error)), 500);
                       e.printStackTrace();
                   }
                } else if (code == 403 && refresh) { // token 过期
                    // After a successful refresh the whole call is repeated once, including the
                    // cache check; a second 403 is reported as an error. If the refresh fails, the
                    // login screen opens and the callback is not invoked.
                    refreshToken(new ResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            getPrimeBaseData(url, callback, false);
                        }

                        @Override
                        public void onError(Exception e) {
                            AmazonUtils.showLoginFragment((FragmentActivity)context);
                        }
                    });
                }  else if (code == 409) {
                    Log.d("getPrimeBaseData", "response.body()=" + response.errorBody());
                    try {
                        String result = response.errorBody().string();
                        // A 409 body naming upsell_banner goes raw to onUpsell. Otherwise it is
                        // read as JSON whose result, with '#' removed, is the key into
                        // generalErrorReports: result '#E1' selects generalErrorReports.E1 for
                        // onErrorContent.
                        if(result.contains("upsell_banner")){
                        	
                        	callback.onUpsell(result);
                        }else{
                        JSONObject json = new JSONObject(result);
                        String errorcode = json.getString("result").replace("#", "");
                        String errorcontent = json.getJSONObject("generalErrorReports").getString(errorcode);
                        callback.onErrorContent(errorcontent);
                        Log.d("getPrimeBaseData", "errorcontent=" + errorcontent);
                        }
                        Log.d("getPrimeBaseData", "result=" + result);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("getPrimeBaseData", "e=" + e);
                        // A missing or non-JSON error body and an absent key all end here,
                        // reported with code 409.
                        callback.onError(new Exception(getStringRes(R.string.primemusic_primemusic_Unexpected_error)), code);
                    }
                } else {
                    Log.d("getPrimeBaseData", "response.body()=" + response.errorBody());
                    callback.onError(new Exception(getStringRes(R.string.primemusic_primemusic_Unexpected_error)), code);
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.d("getPrimeBaseData", "e=" + e);
                // Transport failures are wrapped and reported with code 500.
                callback.onError(new Exception(e), 500);
            }

            @Override
            public void onComplete() {

            }

        });
    }

    public void getNodeDataBySearch(final String keyword, final StringResultCallback callback){
        getNodeDataBySearch(keyword, callback, true);
    }

    /**
     * Search never reads or writes the cache; each call goes to the network.
     */
    private void getNodeDataBySearch(final String keyword, final StringResultCallback callback, final boolean refresh){
        apiService = ApiClient.create(context).createService(ApiService.class);
        applySchedulers(
            apiService.searchByKeywords(keyword)
        ).subscribe(new DisposableObserver() {
            @Override
            public void onNext(Object value) {
                handleResponse((Response<ResponseBody>) value);
            }

            public void handleResponse(Response<ResponseBody> response) {
                int code = response.code();
                Log.d("getNodeDataBySearch", "code=" + code);
                if (code == 200) {
                    try {
                        String result = response.body().string();

                        Log.d("getNodeDataBySearch", "result=" + result);
                        callback.onSuccess(result);
                    } catch (IOException e) {
                        callback.onError(new Exception(getStringRes(R.string.primemusic_primemusic_Unexpected_error)), 500);
                        e.printStackTrace();
                    }
                } else if (code == 403 && refresh) { // token 过期

                    refreshToken(new ResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            getNodeDataBySearch(keyword, callback, false);
                        }

                        @Override
                        public void onError(Exception e) {
                            AmazonUtils.showLoginFragment((FragmentActivity)context);
                        }
                    });
                }  else if (code == 409) {
                    Log.d("getPrimeBaseData", "response.body()=" + response.errorBody());
                    try {
                        String result = response.errorBody().string();

                        Log.d("getPrimeBaseData", "result=" + result);
                        callback.onUpsell(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onError(new Exception(getStringRes(R.string.primemusic_primemusic_Unexpected_error)), code);
                    }
                } else {
                    callback.onError(new Exception(getStringRes(R.string.primemusic_primemusic_Unexpected_error)), code);
                }
            }

            @Override
            public void onError(Throwable e) {
                callback.onError(new Exception(e), 500);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Exchanges the stored refresh token for a new token, stores it and reports through callback;
     * the request methods retry on success and show the login screen on error.
     */
    public void refreshToken(ResultCallback callback) {
        final Map<String, String> headers = new HashMap<String, String>();

        // The client is built with these fixed headers for the token endpoint and a form-encoded
        // body.
        headers.put("Host", "api.amazon.com");
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

        AmazonApi amazonApi = ApiClient.createWithHeaders(headers, "https://api.amazon.com/auth/o2/token/").createService(AmazonApi.class);
        //获取本地存储的 token
        AMTokenBean amTokenBean = AmazonUtils.getToken(context);
        Log.d("REFRESH_TOKEN", "amTokenBean=" + amTokenBean);
        // Without a stored token there is nothing to refresh: null is saved and the error is
        // reported at once, with no request made.
        if (amTokenBean == null) {
            AmazonUtils.saveToken(context, null);
            callback.onError(new Exception("刷新失败了"));
            return;
        }

        String refresh_token = amTokenBean.getRefresh_token();
        String client_id = Constants.clientId;
        String client_secret = Constants.clientSecret;
        Map<String, String> params = new HashMap<>();
        // These are the fields of an OAuth 2.0 refresh_token grant, sent form-encoded through the
        // FieldMap.
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", refresh_token);
        params.put("client_id", client_id);
        params.put("client_secret", client_secret);

        Log.d("REFRESH_TOKEN", "client_id=" + client_id);

        // Scheduled the same way as applySchedulers, so handleToken and onError run on the main
        // thread.
        amazonApi.refreshToken(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new DisposableObserver() {
                @Override
                public void onNext(Object value) {
                    handleToken((AMTokenBean) value);
                }

                // The new token is saved before the callback runs, so whatever the callback starts
                // finds it in storage.
                public void handleToken(AMTokenBean amTokenBean) {
                    //保存最新的 token
                    AmazonUtils.saveToken(context, amTokenBean);
                    callback.onSuccess(amTokenBean);
                }

                @Override
                public void onError(Throwable e) {
                    // Any refresh failure saves null over the stored token before reporting the
                    // error.
                    Log.d("REFRESH_TOKEN", e + "");
                    //刷新失败，清除已经存储的 token
                    AmazonUtils.saveToken(context, null);
                    callback.onError(new Exception("刷新失败了"));
                }

                @Override
                public void onComplete() {

                }
            });
    }
}
