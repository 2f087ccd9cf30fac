package com.galsaza.app;

import android.app.Application;

/**
 * Process-wide holder of the app's shared state; set up once when the process starts.
 */
public class WAApplication extends Application {

	public static WAApplication instance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
