/*
 * Hosts a DailyPlanVisitReportFrag in the content container, built from the Intent extras, and
 * returns false from enableHome.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.fragement.DailyPlanVisitReportFrag;

public class DailyPlanVisitReportActivity extends  AbstractActivity{

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		FragmentManager fm=getSupportFragmentManager();
		Fragment frag=fm.findFragmentById(android.R.id.content);
		// A null lookup means first creation; a restored fragment is left as it is rather than
		// added twice.
		if(frag==null){
			frag=new DailyPlanVisitReportFrag();
			frag.setArguments(getIntent().getExtras());
			fm.beginTransaction().add(android.R.id.content, frag).commit();
		}
		
	}

	@Override
	protected boolean enableHome() {
		return false;
	}

}
