package com.galsaza.utils.http;

/**
 * Result of a speaker request; onSuccess receives an {@link HttpResponse}.
 */
public class RequestCallback extends DeviceRequester.Callback<Object> {
}
