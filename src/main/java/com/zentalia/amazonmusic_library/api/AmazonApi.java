/*
 * Retrofit calls for the token service and a profile lookup: getProfile passes the access token as
 * a query parameter and returns the raw body wrapped in a Response, while both token calls post
 * form fields to the base URL itself and parse the reply into an AMTokenBean.
 */
package com.zentalia.amazonmusic_library.api;

import com.zentalia.amazonmusic_library.bean.AMTokenBean;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AmazonApi {

    @GET("profile")
    Observable<Response<ResponseBody>> getProfile(
            @Query("access_token") String accesstoken
    );

    @FormUrlEncoded
    @POST(".")
    Observable<AMTokenBean> fetchToken(
            @FieldMap Map<String, String> params
    );

    @FormUrlEncoded
    @POST(".")
    Observable<AMTokenBean> refreshToken(
            @FieldMap Map<String, String> params
    );
}
