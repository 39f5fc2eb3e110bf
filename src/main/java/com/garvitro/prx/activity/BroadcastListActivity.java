/*
 * Shows a BroadcastListFragment full screen, with the Intent extras as its arguments, and enables
 * the home button.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.fragement.BroadcastListFragment;

public class BroadcastListActivity extends AbstractActivity {
	
	@Override
	public void doCreate(Bundle savedInstanceState) {
		FragmentManager fm = getSupportFragmentManager();
		// Skipped when a restored fragment already fills the container, which avoids a duplicate
		// after recreation.
		if (fm.findFragmentById(android.R.id.content) == null) {
			BroadcastListFragment frag = new BroadcastListFragment();
			frag.setArguments(getIntent().getExtras());
			fm.beginTransaction().add(android.R.id.content, frag).commit();

		}

	}
	
	/**
	 * Only delegates, so back behaves as the default.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected boolean enableHome() {
		return true;
	}

}
