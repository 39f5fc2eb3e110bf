/*
 * Hosts AreaMasterFragment, passing the launch extras as its arguments, and adds it only when no
 * fragment already fills the content area.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.fragement.AreaMasterFragment;

public class AreaMasterActivity extends AbstractActivity {
	
	@Override
	protected void doCreate(Bundle savedInstanceState) {
		FragmentManager fm = getSupportFragmentManager();
		
		Fragment fragment = fm.findFragmentById(android.R.id.content);
		// Checking for an existing fragment avoids a duplicate after the activity is recreated.
		if (fragment == null) {
			AreaMasterFragment addPlanFragemnt = new AreaMasterFragment();
			addPlanFragemnt.setArguments(getIntent().getExtras());
			fm.beginTransaction().addToBackStack(null);
			fm.beginTransaction().add(android.R.id.content,addPlanFragemnt).commit();
		}
	}

	@Override
	protected boolean enableHome() {
		return false;
	}
}
