package com.galsaza.utils.http;

import java.nio.charset.StandardCharsets;

/**
 * A response body, as bytes and as UTF-8 text ("" when empty).
 */
public class HttpResponse {

    public byte[] body;
    public String content;

    public HttpResponse(byte[] body) {
        this.body = body;
        // Decoded once here, so content does not follow later changes to body.
        this.content = new String(body, StandardCharsets.UTF_8);
    }
}
