package com.zentalia.amazonmusic_library.bean;

/**
 * The tokens Amazon's token service hands out for a sign-in or a refresh.
 */
public class AMTokenBean {

    /**
     * Field names match the service's JSON keys, because Gson reads fields by name.
     */
    private String access_token;
    private String refresh_token;
    /** Lifetime of the access token in seconds. */
    private long expires_in;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public long getExpires_in() {
        return expires_in;
    }
}
