/*
 * Shows a ComposeMessageFragment in android.R.id.content, passing the launching Intent's extras,
 * and enables the home button.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.fragement.ComposeMessageFragment;

public class ComposeMessageActivity extends  AbstractActivity{

	@Override
	public void doCreate(Bundle savedInstanceState) {
		FragmentManager fm = getSupportFragmentManager();
		// Skipped when the container already holds a restored fragment, which prevents a
		// duplicate.
		if (fm.findFragmentById(android.R.id.content) == null) {
			ComposeMessageFragment frag = new ComposeMessageFragment();
			frag.setArguments(getIntent().getExtras());
			fm.beginTransaction().add(android.R.id.content, frag).commit();

		}

	}

	@Override
	protected boolean enableHome() {
		return true;
	}
}
