/*
 * Hosts a BroadcastFragment in android.R.id.content, passing the launching Intent's extras as its
 * arguments, and shows the home button.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.fragement.BroadcastFragment;

public class BroadcastActivity extends AbstractActivity {

	@Override
	public void doCreate(Bundle savedInstanceState) {
		FragmentManager fm = getSupportFragmentManager();
		// The fragment is added only when the container is empty; after recreation the
		// FragmentManager restores the old one, and adding again would stack a duplicate.
		if (fm.findFragmentById(android.R.id.content) == null) {
			BroadcastFragment frag = new BroadcastFragment();
			frag.setArguments(getIntent().getExtras());
			fm.beginTransaction().add(android.R.id.content, frag).commit();

		}
	}

	@Override
	protected boolean enableHome() {
		return true;
	}

}
