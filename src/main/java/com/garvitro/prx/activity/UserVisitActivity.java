/*
 * Lays out activity_user_visit, adds UserVisitFragment with the launching intent's extras, and
 * keeps the static isRunning true only between onResume and onPause.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.R;
import com.garvitro.prx.fragement.UserVisitFragment;

/**
 * Team status screen reached from the bottom bar's Status button. Hosts UserVisitFragment above
 * the bottom bar.
 */
public class UserVisitActivity extends MainBaseActivity {

	public static boolean isRunning;

	@Override
	public void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_user_visit);
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.user_visit_container);
		// After recreation the fragment manager restores the fragment into its container, so this
		// check stops a second copy being added.
		if (fragment == null) {
			fragment = new UserVisitFragment();
			// With no extras the fragment gets null arguments.
			fragment.setArguments(getIntent().getExtras());
			fm.beginTransaction().add(R.id.user_visit_container, fragment).commit();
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
