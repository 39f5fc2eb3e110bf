/*
 * Puts NotificationFragment into the content area once, handing it the launching intent's extras,
 * and keeps a static flag saying whether the screen is in the foreground.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.fragement.NotificationFragment;

/**
 * Bottom-bar Alert screen. Hosts NotificationFragment, whose menu swaps in BirthdayFragment here
 * or opens the broadcast list.
 */
public class AlertNotificationBroadcastActivity extends MainBaseActivity {

	/**
	 * True only between onResume and onPause; static, so it can be read without an instance.
	 */
	public static boolean isRunning = false;

	@Override
	public void doCreate(Bundle savedInstanceState) {
		FragmentManager fm = getSupportFragmentManager();
		// After a recreation the restored fragment is kept, so no second copy is added.
		if (fm.findFragmentById(android.R.id.content) == null) {
			NotificationFragment frag = NotificationFragment.newInstance();
			frag.setArguments(getIntent().getExtras());
			fm.beginTransaction().add(android.R.id.content, frag).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isRunning = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isRunning = false;
	}

	@Override
	protected boolean enableHome() {
		return true;
	}
}
