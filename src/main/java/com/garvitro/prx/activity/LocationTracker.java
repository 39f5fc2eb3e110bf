/*
 * Background service that, for each received intent, logs the intent's action and then runs a full
 * data sync through SyncImpl; any failure is written to Android's log under the "prx" tag.
 */
package com.garvitro.prx.activity;

import android.content.Intent;
import android.util.Log;

public class LocationTracker extends AbstractService {

	public LocationTracker() {
		super("com.garvitro.prx.activity.SyncService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		getMyApp().log("Received Intent "+ intent.getAction());
		try {
			SyncImpl sync = new SyncImpl(getMyApp());
			sync.sync();
		} catch (Exception e) {
			Log.e("prx", String.valueOf(e.getMessage()), e);
		}
	}
}
