package com.garvitro.prx.activity;

import android.content.Intent;

/**
 * Hands every start request (the "Prx Service" alarm, the sync screen, login, realtime uploads and
 * brochure downloads) to SyncImpl.startService on the worker thread.
 */
public class SyncService extends AbstractService {

	public SyncService() {
		super("com.garvitro.prx.activity.SyncService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		getMyApp().log("Received Intent " + (intent == null ? null : intent.getAction()));
		new SyncImpl(getMyApp()).startService(intent);
	}
}
