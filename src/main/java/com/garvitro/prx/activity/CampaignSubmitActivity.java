/*
 * Starts with a CampaignListFragment in the content container, built from the Intent extras. It
 * offers two entry points that open the party fragment and the select-party fragment in the same
 * container. Both go through openFragmentForResult with a fixed tag.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.fragement.AbstractFragment;
import com.garvitro.prx.fragement.CampaignListFragment;
import com.garvitro.prx.fragement.CampaignPartyFragment;
import com.garvitro.prx.fragement.CampaignSelectPartyFragment;

public class CampaignSubmitActivity extends AbstractActivity {

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		FragmentManager fm = getSupportFragmentManager();
		if (fm.findFragmentById(android.R.id.content) == null) {
			CampaignListFragment frag = new CampaignListFragment();
			frag.setArguments(getIntent().getExtras());
			fm.beginTransaction().addToBackStack(null);
			fm.beginTransaction().add(android.R.id.content, frag).commit();

		}

	}

	/**
	 * Opens CampaignPartyFragment with bundle b under the tag campaignFragment, handing frag to
	 * openFragmentForResult as the requesting fragment.
	 */
	public void openCampaignPartyFragment(AbstractFragment frag, Bundle b) {
		openFragmentForResult(android.R.id.content, CampaignPartyFragment.class, b, "campaignFragment", frag);
	}

	/**
	 * Same as above, but it opens CampaignSelectPartyFragment under the tag
	 * campaignSelectFragment.
	 */
	public void openCampaignAddPartyFragment(AbstractFragment frag, Bundle b) {
		openFragmentForResult(android.R.id.content, CampaignSelectPartyFragment.class, b, "campaignSelectFragment", frag);
	}

	@Override
	protected boolean enableHome() {
		return true;
	}

}
