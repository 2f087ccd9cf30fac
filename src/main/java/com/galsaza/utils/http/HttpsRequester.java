package com.galsaza.utils.http;

/**
 * Requester for speakers on the "https" scheme. The URL carries the scheme; the requester sends it as given.
 */
public class HttpsRequester extends DeviceRequester {

    /**
     * One shared requester; every getInstance call returns this same object.
     */
    private static final HttpsRequester instance = new HttpsRequester();

    public static HttpsRequester getInstance() {
        return instance;
    }
}
