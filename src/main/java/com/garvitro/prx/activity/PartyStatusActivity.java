/*
 * Adds PartyStatusFragment to the activity's content area, once per launch.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.fragement.PartyStatusFragment;

/**
 * Hosts PartyStatusFragment; the intent extras ("contactid", "contact", "area", "partyType")
 * become its arguments.
 */
public class PartyStatusActivity extends AbstractActivity {

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		FragmentManager fm = getSupportFragmentManager();
		// Skipped after recreation, when the fragment manager has already restored the fragment;
		// adding it again would stack a duplicate.
		if (fm.findFragmentById(android.R.id.content) == null) {
			PartyStatusFragment fragment = new PartyStatusFragment();
			fragment.setArguments(getIntent().getExtras());
			fm.beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	@Override
	protected boolean enableHome() {
		return true;
	}
}
