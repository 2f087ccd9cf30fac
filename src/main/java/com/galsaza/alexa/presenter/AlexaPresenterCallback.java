package com.galsaza.alexa.presenter;

import com.galsaza.model.amazon.AlexaProfileInfo;

/**
 * The answer to an Alexa account query: no connection to Alexa, an Amazon account error with the
 * profile, signed in, or a failure.
 */
public interface AlexaPresenterCallback {

    /**
     * The only answer that AlexaPresenter.getUserInfo gives.
     */
    void onNoConnectionCallback();

    void onAmaErrorCallback(AlexaProfileInfo info);

    void success();

    void onFailure(Exception e);
}
