/*
 * Reports either a success value of any type or a failure.
 */
package com.zentalia.amazonmusic_library.callback;

public interface ResultCallback {
    void onSuccess(Object result);
    void onError(Exception e);
}
