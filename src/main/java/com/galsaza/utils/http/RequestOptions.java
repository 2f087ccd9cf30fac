/*
 * Carries one request's timeout in milliseconds; instances come only from defaults(), which sets
 * 10000.
 */
package com.galsaza.utils.http;

/**
 * Options of one request.
 */
public class RequestOptions {

    final int timeoutMs;

    private RequestOptions(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public static RequestOptions defaults() {
        return new RequestOptions(10000);
    }
}
