/*
 * String-result callback with separate paths for coded errors, upsell replies and error text.
 */
package com.zentalia.amazonmusic_library.callback;

public interface StringResultCallback {
	public void onSuccess(String result);
	public void onError(Exception e, int code);
	public void onUpsell(String result);
	public void onErrorContent(String errorContent);
}
