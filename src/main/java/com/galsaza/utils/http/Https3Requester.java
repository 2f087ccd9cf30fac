package com.galsaza.utils.http;

/**
 * Requester for speakers on the "https 2.0" and "https 3.0" schemes. The URL carries the scheme; the requester sends it as given.
 */
public class Https3Requester extends DeviceRequester {

    /**
     * One shared requester; every getInstance call returns this same object.
     */
    private static final Https3Requester instance = new Https3Requester();

    public static Https3Requester getInstance() {
        return instance;
    }
}
