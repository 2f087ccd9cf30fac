package com.galsaza.utils.http;

/**
 * Requester for plain-HTTP speakers. The URL carries the scheme; the requester sends it as given.
 */
public class HttpRequester extends DeviceRequester {

    /**
     * One shared requester; every getInstance call returns this same object.
     */
    private static final HttpRequester instance = new HttpRequester();

    public static HttpRequester getInstance() {
        return instance;
    }
}
