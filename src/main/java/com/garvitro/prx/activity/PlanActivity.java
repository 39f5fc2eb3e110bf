package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.R;
import com.garvitro.prx.fragement.TodayPlanListFragment;

/**
 * Plan tab of the bottom bar. Hosts TodayPlanListFragment, which brings its own toolbar.
 */
public class PlanActivity extends MainBaseActivity {

	/**
	 * True only between onResume and onPause.
	 */
	public static boolean isRunning;

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_plan);
		FragmentManager fm = getSupportFragmentManager();
		// A recreated activity gets its fragment back from the fragment manager.
		if (fm.findFragmentById(R.id.plan_container) == null) {
			TodayPlanListFragment fragment = new TodayPlanListFragment();
			fragment.setArguments(getIntent().getExtras());
			fm.beginTransaction().add(R.id.plan_container, fragment).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isRunning = true;
	}

	@Override
	protected void onPause() {
		isRunning = false;
		super.onPause();
	}
}
