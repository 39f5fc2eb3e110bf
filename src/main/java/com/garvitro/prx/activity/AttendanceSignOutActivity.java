/*
 * Hosts AttendanceSignOutFragment, passing the launch extras as its arguments, and enables the
 * home button. The view and user fields declared here are not assigned anywhere in this class.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvitro.prx.fragement.AttendanceSignOutFragment;
import com.garvitro.prx.model.RegisteredUser;
import com.garvitro.prx.model.User;
import com.garvitro.prx.util.general.FloatingActionButton;

public class AttendanceSignOutActivity extends AbstractActivity {
	Toolbar toolBar;
	TextView btnLogin;
	FloatingActionButton fabButton;
	FloatingActionButton fabButtonBack;
	User currentUser;
	RegisteredUser user;
	EditText txtKey;
	EditText txtUser;
	TextView txtMessage;
	LinearLayout layPassword;
	LinearLayout yourframelayoutBack;
	
	@Override
	public void doCreate(Bundle savedInstanceState) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(android.R.id.content);
		// Adds the fragment only on first creation; after recreation the restored fragment keeps
		// its state, and a second copy would cover it.
		if (fragment == null) {
			AttendanceSignOutFragment addPlanFragemnt = new AttendanceSignOutFragment();
			addPlanFragemnt.setArguments(getIntent().getExtras());
			fm.beginTransaction().add(android.R.id.content,addPlanFragemnt).commit();
		}
	}
	
	/**
	 * Enables the home button on this screen's toolbar.
	 */
	@Override
	protected boolean enableHome() {
		return true;
	}

}
