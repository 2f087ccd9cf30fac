package com.galsaza.alexa.presenter;

import com.galsaza.model.DeviceItem;

/**
 * Asks the Alexa service about a speaker's account. The Alexa service cannot be reached from this
 * product, so every speaker is not signed in.
 */
public class AlexaPresenter {

    /**
     * Answers at once, on the caller's thread, with no connection; the device is never read.
     */
    public static void getUserInfo(DeviceItem device, AlexaPresenterCallback callback) {
        callback.onNoConnectionCallback();
    }
}
