/*
 * Hosts MyGiftFragment in the content area with the intent extras as arguments. The activity holds
 * a string-keyed map of MyGiftBean values shared with that fragment.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.fragement.MyGiftFragment;
import com.garvitro.prx.model.MyGiftBean;

import java.util.HashMap;
import java.util.Map;

public class MyGiftActivity extends AbstractActivity {
	/**
	 * The fragment reaches this map through getMyGift. setMyGift replaces the map as a whole.
	 */
	private Map<String, MyGiftBean> mygift = new HashMap<String, MyGiftBean>();

	@Override
	protected boolean enableHome() {
		return false;
	}

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = fragmentManager.findFragmentById(android.R.id.content);
		// Prevents a duplicate fragment when the activity is recreated and the manager has already
		// restored one.
		if (fragment == null) {
			fragment = new MyGiftFragment();
			fragment.setArguments(getIntent().getExtras());
			fragmentManager.beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
	
	/**
	 * The field itself is returned, so edits through it change this activity's state.
	 */
	public Map<String, MyGiftBean> getMyGift() {
		return mygift;
	}

	public void setMyGift(Map<String, MyGiftBean> mygift) {
		this.mygift = mygift;
	}
	}
