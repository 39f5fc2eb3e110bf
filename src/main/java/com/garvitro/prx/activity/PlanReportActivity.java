/*
 * Hosts the plan report fragment, forwarding the launching intent's extras as its arguments, and
 * keeps a lookup of party types loaded from the database at creation.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.ListView;

import com.garvitro.prx.fragement.PlanReportFragment;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.Visit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanReportActivity extends AbstractActivity {

	List<Visit> visitList = new ArrayList<Visit>();
	List<Visit> mOrignalList = new ArrayList<Visit>();

	ListView pList;

	EditText search;

	String report;

	/**
	 * Party types keyed by their integer id, filled once in doCreate before the fragment is added.
	 */
	Map<Integer,PartyTypeBean> partyTypes = new HashMap<Integer,PartyTypeBean>();

	@Override
	protected void doCreate(Bundle savedInstanceState) {

		partyTypes.putAll(getDbService().getPartyTypesMap());

		FragmentManager fm = getSupportFragmentManager();
		// Adds the fragment only when the content container is empty, so a recreated activity
		// keeps its restored fragment.
		if (fm.findFragmentById(android.R.id.content) == null) {
			PlanReportFragment reviewFragment = new PlanReportFragment();
			Bundle b = getIntent().getExtras();
			reviewFragment.setArguments(b);
			fm.beginTransaction().add(android.R.id.content, reviewFragment).commit();
		}

	}



	@Override
	protected boolean enableHome() {
		return false;
	}

}
