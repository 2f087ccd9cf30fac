/*
 * Retrofit endpoints that emit raw HTTP responses through RxJava: a keyword search under the base
 * URL's search path, and a fetch of an arbitrary URL.
 */
package com.zentalia.amazonmusic_library.data.api;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {
    // 搜索
    @GET("search/")
    Observable<Response<ResponseBody>> searchByKeywords(@Query("keywords") String keywords);
    /**
     * With no path in the annotation, the whole request URL comes from the argument.
     */
    @GET
    Observable<Response<ResponseBody>> getByUrl(@Url String url);
}
