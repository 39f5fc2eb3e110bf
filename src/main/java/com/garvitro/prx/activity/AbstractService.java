package com.garvitro.prx.activity;

import android.app.IntentService;

import com.garvitro.prx.app.App;

/**
 * Base of the app's IntentServices: each start request is handled on the service's worker thread.
 */
public abstract class AbstractService extends IntentService {

	public AbstractService(String name) {
		super(name);
	}

	public App getMyApp() {
		return (App) getApplication();
	}
}
