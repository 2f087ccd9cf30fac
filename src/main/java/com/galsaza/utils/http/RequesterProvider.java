package com.galsaza.utils.http;

/**
 * Gives the requester for absolute cloud URLs.
 */
public class RequesterProvider {

    public static DeviceRequester getInstance() {
        // Cloud URLs carry their own scheme, so the plain requester sends them unchanged.
        return HttpRequester.getInstance();
    }
}
