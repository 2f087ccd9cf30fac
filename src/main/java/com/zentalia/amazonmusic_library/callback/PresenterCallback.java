/*
 * Hooks fired when presenter work begins and when it ends.
 */
package com.zentalia.amazonmusic_library.callback;

public interface PresenterCallback {
    void onStarted();
    void onFinished();
}
