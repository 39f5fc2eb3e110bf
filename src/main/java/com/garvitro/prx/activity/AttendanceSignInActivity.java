/*
 * Hosts AttendanceSignInFragment, passing the launch extras as its arguments, and enables the home
 * button. The fragment is added only when the content area is empty.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.fragement.AttendanceSignInFragment;

public class AttendanceSignInActivity extends AbstractActivity {
	
	@Override
	public void doCreate(Bundle savedInstanceState) {
        FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(android.R.id.content);
		// An existing fragment means the activity was recreated and the fragment restored, so
		// nothing is added.
		if (fragment == null) {
			AttendanceSignInFragment addPlanFragemnt = new AttendanceSignInFragment();
			addPlanFragemnt.setArguments(getIntent().getExtras());
			fm.beginTransaction().add(android.R.id.content,addPlanFragemnt).commit();
		}
	}
	
	@Override
	protected boolean enableHome() {
		return true;
	}
}
