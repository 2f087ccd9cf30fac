package com.galsaza.service.callback;

import java.util.Map;

/**
 * Result of a speaker control action: a map whose "Result" holds the speaker's reply.
 */
public abstract class DlnaCallback {

    /**
     * Both hooks do nothing by default; a subclass overrides only the ones it needs.
     */
    public void onSuccess(Map result) {
    }

    public void onFailure(Throwable error) {
    }
}
