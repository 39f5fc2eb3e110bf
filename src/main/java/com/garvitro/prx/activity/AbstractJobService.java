/*
 * Base class for background job services that borrow a database invoker from the App, keyed by
 * this instance's hash code, and release that same key in onDestroy, so each service frees only
 * the connection it took.
 */
package com.garvitro.prx.activity;

import android.support.v4.app.JobIntentService;

import com.garvitro.prx.app.App;
import com.garvitro.prx.db.invoker.DbInvoker;

public abstract class AbstractJobService extends JobIntentService implements DbProvider{
	
	
	public AbstractJobService(String name) {
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public DbInvoker getDbService(){
		return getMyApp().getDbService(hashCode());
	}
	
	public App getMyApp() {
		return (App) getApplication();
	}
	
	@Override
	public void onDestroy() {
		getMyApp().releaseConnection(hashCode());
		super.onDestroy();
	}
}
