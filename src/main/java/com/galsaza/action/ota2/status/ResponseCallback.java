/*
 * Empty DeviceRequester callback for HTTP responses; subclasses override onSuccess and onFailure,
 * which otherwise do nothing.
 */
package com.galsaza.action.ota2.status;

import com.galsaza.utils.http.DeviceRequester;
import com.galsaza.utils.http.HttpResponse;

public class ResponseCallback extends DeviceRequester.Callback<HttpResponse> {
    @Override
    public void onSuccess(HttpResponse response) {

    }

    @Override
    public void onFailure(Exception error) {

    }
}
