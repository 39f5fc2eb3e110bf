/*
 * Hosts MyCampaignFragment in the content area with the intent extras as its arguments. The
 * activity also keeps a string-keyed map of MyCampaignBean values that the fragment reads and
 * replaces.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.fragement.MyCampaignFragment;
import com.garvitro.prx.model.MyCampaignBean;

import java.util.HashMap;
import java.util.Map;

public class MyCampaignActivity extends AbstractActivity {
	/**
	 * The fragment reaches this map through getMyCampaign. setMyCampaign replaces the whole map
	 * rather than merging into it.
	 */
	private Map<String, MyCampaignBean> mycampaign = new HashMap<String, MyCampaignBean>();

	@Override
	protected boolean enableHome() {
		return false;
	}

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = fragmentManager.findFragmentById(android.R.id.content);
		// Adds the fragment only when none is attached yet, so a recreated activity keeps the
		// restored one.
		if (fragment == null) {
			fragment = new MyCampaignFragment();
			fragment.setArguments(getIntent().getExtras());
			fragmentManager.beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
	
	/**
	 * Returns the field itself rather than a copy, so a caller's changes alter this activity's
	 * map.
	 */
	public Map<String, MyCampaignBean> getMyCampaign() {
		return mycampaign;
	}

	public void setMyCampaign(Map<String, MyCampaignBean> mycampaign) {
		this.mycampaign = mycampaign;
	}
	}
