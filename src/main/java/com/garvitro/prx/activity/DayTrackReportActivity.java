/*
 * Shows a DayTrackFragment in android.R.id.content with the Intent extras as arguments, with the
 * home button disabled.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.fragement.DayTrackFragment;

public class DayTrackReportActivity extends AbstractActivity {

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment frag = fm.findFragmentById(android.R.id.content);
		// Creates the fragment only when the FragmentManager has not restored one after
		// recreation.
		if (frag == null) {
			frag = new DayTrackFragment();
			frag.setArguments(getIntent().getExtras());
			fm.beginTransaction().add(android.R.id.content, frag).commit();
		}
	}

	@Override
	protected boolean enableHome() {
		return false;
	}
}
