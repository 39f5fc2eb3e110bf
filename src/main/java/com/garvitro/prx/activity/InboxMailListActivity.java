package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.fragement.InboxMailListFragment;

/**
 * Hosts InboxMailListFragment. The null check stops a second copy being added when the activity
 * is recreated.
 */
public class InboxMailListActivity extends AbstractActivity {

	@Override
	public void doCreate(Bundle savedInstanceState) {
		FragmentManager fm = getSupportFragmentManager();
		if (fm.findFragmentById(android.R.id.content) == null) {
			InboxMailListFragment frag = new InboxMailListFragment();
			frag.setArguments(getIntent().getExtras());
			fm.beginTransaction().add(android.R.id.content, frag).commit();
		}
	}

	@Override
	protected boolean enableHome() {
		return true;
	}
}
