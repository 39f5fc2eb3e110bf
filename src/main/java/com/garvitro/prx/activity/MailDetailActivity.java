/*
 * Shows MailDetailFragment as the whole screen and passes the launching intent's extras to it as
 * arguments; the null check keeps a fragment restored after recreation instead of adding a second
 * one.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.fragement.MailDetailFragment;

public class MailDetailActivity extends AbstractActivity {

	@Override
	public void doCreate(Bundle savedInstanceState) {
		FragmentManager fm = getSupportFragmentManager();
		android.support.v4.app.Fragment fragment = fm.findFragmentById(android.R.id.content);
		
		if (fragment == null) {
			fragment = new MailDetailFragment();
			fragment.setArguments(getIntent().getExtras());
			fm.beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
	
	@Override
	protected boolean enableHome() {
		return true;
	}

}
