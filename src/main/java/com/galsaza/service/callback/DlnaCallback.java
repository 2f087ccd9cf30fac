package com.galsaza.service.callback;

import java.util.Map;

/**
 * Result of a speaker control action: a map whose "Result" holds the speaker's reply. A failure
 * reaches both error hooks, so overriding either one hears it.
 */
public abstract class DlnaCallback {

	public void onSuccess(Map result) {
	}

	public void onError(Throwable error) {
	}

	public void onFailure(Throwable error) {
		onError(error);
	}
}
