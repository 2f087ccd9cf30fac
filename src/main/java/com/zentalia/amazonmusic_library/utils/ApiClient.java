package com.zentalia.amazonmusic_library.utils;

import android.content.Context;

import com.zentalia.amazonmusic_library.bean.AMTokenBean;

import java.util.Collections;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the services of Amazon's cloud: JSON replies, Rx calls (a reply of any status reaches a
 * Response observer). The settings (system properties) "amazon.api.url" and "amazon.music.url"
 * stand for the sign-in service https://api.amazon.com/ and the music API
 * https://music-api.amazon.com/; those URLs are their defaults.
 */
public class ApiClient {

    private static final String API = "https://api.amazon.com/";
    private static final String MUSIC = "https://music-api.amazon.com/";

    /** The connections and threads every service shares. */
    private static final OkHttpClient shared = new OkHttpClient();

    private final Retrofit retrofit;

    private ApiClient(final Map<String, String> headers, String baseUrl) {
        // newBuilder shares the connection pool and threads of shared, and each service adds only
        // its own header interceptor.
        OkHttpClient client = shared.newBuilder().addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // header() replaces any value of the same name that the call itself set.
                request.header(header.getKey(), header.getValue());
            }
            return chain.proceed(request.build());
        }).build();
        retrofit = new Retrofit.Builder().baseUrl(fromSettings(baseUrl)).client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
    }

    /** The music API, with the stored access token. */
    public static ApiClient create(Context context) {
        AMTokenBean token = AmazonUtils.getToken(context);
        // The token is read once, here, so a refreshed token needs a new ApiClient. Without stored
        // tokens, requests go out with no Authorization header.
        return createWithHeaders(token == null ? null : Collections.singletonMap("Authorization", "Bearer " + token.getAccess_token()), MUSIC);
    }

    /** A service of baseUrl whose requests carry the headers (none when null). */
    public static ApiClient createWithHeaders(Map<String, String> headers, String baseUrl) {
        return new ApiClient(headers == null ? Collections.<String, String>emptyMap() : headers, baseUrl);
    }

    public <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }

    /** The URL with its Amazon base replaced by the setting for it. */
    private static String fromSettings(String url) {
        for (String[] setting : new String[][] {{"amazon.api.url", API}, {"amazon.music.url", MUSIC}}) {
            // Only the start of the URL is swapped and the rest is kept; other URLs pass
            // unchanged. Retrofit needs the resulting base URL to end with "/", so a setting's
            // value must end with "/" too.
            if (url.startsWith(setting[1])) {
                return System.getProperty(setting[0], setting[1]) + url.substring(setting[1].length());
            }
        }
        return url;
    }
}
