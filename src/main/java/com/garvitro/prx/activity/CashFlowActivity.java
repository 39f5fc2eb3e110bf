/*
 * Hosts a CashFlowFragment in android.R.id.content with the Intent extras as arguments, adding it
 * only when no fragment is already there.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.fragement.CashFlowFragment;

public class CashFlowActivity extends AbstractActivity {

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		FragmentManager fm = getSupportFragmentManager();
		if (fm.findFragmentById(android.R.id.content) == null) {
			CashFlowFragment frag = new CashFlowFragment();
			frag.setArguments(getIntent().getExtras());
			fm.beginTransaction().addToBackStack(null);
			fm.beginTransaction().add(android.R.id.content, frag).commit();

		}
	}

	/**
	 * Returns false, unlike the list screens, so the home button is not enabled here.
	 */
	@Override
	protected boolean enableHome() {
		return false;
	}

}
