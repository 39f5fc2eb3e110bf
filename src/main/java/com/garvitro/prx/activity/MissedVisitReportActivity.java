/*
 * Hosts one of two report fragments in the content area, chosen by the intent's boolean "missed"
 * extra. It shows the missed-party report when the extra is true and the missed-visit report list
 * otherwise; either fragment receives all intent extras as arguments.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.fragement.MissedPartyReportFragment;
import com.garvitro.prx.fragement.MissedVisitReportListFragment;

public class MissedVisitReportActivity extends AbstractActivity {

	@Override
	protected boolean enableHome() {
		return true;
	}

	/** Called when the activity is first created. */
	@Override
	public void doCreate(Bundle savedInstanceState) {

		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(android.R.id.content);
		// Skipped when a fragment is already attached, as after recreation, so no second copy is
		// added.
		if (fragment == null) {
			if (getIntent().getBooleanExtra("missed", false)) {

				fragment = new MissedPartyReportFragment();
				fragment.setArguments(getIntent().getExtras());
				fm.beginTransaction().add(android.R.id.content, fragment)
						.commit();
			} else {
				fragment = new MissedVisitReportListFragment();
				fragment.setArguments(getIntent().getExtras());
				fm.beginTransaction().add(android.R.id.content, fragment)
						.commit();
			}
		}
	}
}
