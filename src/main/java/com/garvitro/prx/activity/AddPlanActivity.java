/*
 * Hosts one of three tour-plan editing fragments, chosen by boolean extras in the launch intent,
 * and keeps the list of plans being remarked on for the fragments to read. openRemarkFragement
 * stores the plans and opens the remark fragment on behalf of the calling fragment. A static flag
 * records whether this screen is currently in the foreground.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.fragement.AbstractFragment;
import com.garvitro.prx.fragement.AddPlanFragment;
import com.garvitro.prx.fragement.PartyPlanningFragment;
import com.garvitro.prx.fragement.PlanRemarkFragment;
import com.garvitro.prx.fragement.StpPlanFragment;
import com.garvitro.prx.model.TourPlanBean;

import java.util.List;

public class AddPlanActivity extends PlanBaseActivity {

	/**
	 * Static, so it is shared across instances: true from onResume until onPause, and false
	 * otherwise.
	 */
	static boolean isRunning;

	private List<TourPlanBean> plans;

	@Override
	public void doCreate(Bundle savedInstanceState) {

		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(android.R.id.content);
		// A fragment that already exists was restored with the activity, so adding another would
		// stack a second copy on top.
		if (fragment == null) {
			// If both "partyplanning" and "stp" are true, party planning wins because it is tested
			// first; with no extras at all, AddPlanFragment is used.
			if (getIntent().getExtras() != null
					&& getIntent().getExtras().getBoolean("partyplanning")) {
				PartyPlanningFragment addPlanFragemnt = new PartyPlanningFragment();
				addPlanFragemnt.setArguments(getIntent().getExtras());
				fm.beginTransaction()
						.add(android.R.id.content, addPlanFragemnt).commit();
			} else if (getIntent().getExtras() != null
					&& getIntent().getExtras().getBoolean("stp")) {
				StpPlanFragment addPlanFragemnt = new StpPlanFragment();
				addPlanFragemnt.setArguments(getIntent().getExtras());
				fm.beginTransaction()
						.add(android.R.id.content, addPlanFragemnt).commit();
			} else {
				AddPlanFragment addPlanFragemnt = new AddPlanFragment();
				addPlanFragemnt.setArguments(getIntent().getExtras());
				fm.beginTransaction()
						.add(android.R.id.content, addPlanFragemnt).commit();
			}
		}
	}

	/**
	 * Stores the plans before opening PlanRemarkFragment under the tag "planremark", with the
	 * caller passed as the result target. getPlans then returns this same list object, not a copy.
	 */
	public void openRemarkFragement(AbstractFragment fragment,
			List<TourPlanBean> plan) {
		this.plans = plan;
		openFragmentForResult(fragment.getId(), PlanRemarkFragment.class,
				new Bundle(), "planremark", fragment);
	}

	public List<TourPlanBean> getPlans() {
		return plans;
	}

	public void setPlans(List<TourPlanBean> plans) {
		this.plans = plans;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isRunning = true;
	}

	@Override
	protected void onPause() {
		// The flag is cleared before the superclass call, so it is already false while the pause
		// runs.
		isRunning = false;
		super.onPause();
	}

	@Override
	protected boolean enableHome() {
		return true;
	}

}
