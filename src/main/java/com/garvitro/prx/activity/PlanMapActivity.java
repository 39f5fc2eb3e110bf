/*
 * Opens a map of one user's tour plan for a given day, taken from the date and user_id intent
 * extras. Plan entries lacking a latitude or longitude are dropped before the map fragment is
 * created. If none remain, the screen closes with a message instead. The fragment receives the
 * same extras, and the filtered list can be read through getPlans.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.fragement.PlanMapFragment;
import com.garvitro.prx.model.TourPlan;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class PlanMapActivity extends AbstractActivity {
	
	List<TourPlan.PlanDetail> plans;
	
	
	@Override
	protected void doCreate(Bundle savedInstanceState) {

		setContentView(R.layout.plan_map_activity);
		
		FragmentManager fm = getSupportFragmentManager();
        
        Date currentDate = CommonUtils.toDate(getIntent().getStringExtra("date"));
        long userid = getIntent().getLongExtra("user_id", -1);
		
    	plans = getDbService().getTourPlanForMap(userid, CommonUtils.format(currentDate));
    	
    	// Removing through the iterator avoids a ConcurrentModificationException while filtering
    	// the list in place.
    	for (Iterator<TourPlan.PlanDetail> iterator = plans.iterator(); iterator.hasNext();) {
    		TourPlan.PlanDetail planDetail = iterator.next();
			if (CommonUtils.isEmpty(planDetail.getLat()) || CommonUtils.isEmpty(planDetail.getLng())) {
				iterator.remove();
			}
		}
    	
    	// Returning here skips the fragment transaction once finish() has been called.
    	if(plans.isEmpty()) {
    		Toast.makeText(this, "No Location Found", Toast.LENGTH_LONG).show();
    		finish();
    		return;
    	}
        // After a configuration change the restored fragment is already present, so a new one is
        // added only on first creation.
        if (fm.findFragmentById(android.R.id.content) == null) {
        	PlanMapFragment list = new PlanMapFragment();
        	list.setArguments(getIntent().getExtras());
            fm.beginTransaction().add(android.R.id.content, list).commit();
        }
	}
	
	@Override
	protected boolean enableHome() {
		
		return true;
	}

	public List<TourPlan.PlanDetail> getPlans() {
		return plans;
	}
	

}
