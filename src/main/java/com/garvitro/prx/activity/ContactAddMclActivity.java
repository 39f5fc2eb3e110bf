/*
 * Hosts a ContactAddMclFragment in android.R.id.content with the Intent extras as arguments. It
 * keeps a list of OrderFiles that callers reach through getDocs, and stores the "partyTypeId"
 * extra in type.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.fragement.ContactAddMclFragment;
import com.garvitro.prx.model.OrderFiles;

import java.util.ArrayList;
import java.util.List;

public class ContactAddMclActivity extends AbstractActivity {
	List<OrderFiles> docs;
	int type;

	{
		// Runs before any constructor body, so docs is never null.
		docs = new ArrayList<>();
	}

	/**
	 * Returns the live list itself, so callers add or remove documents directly.
	 */
	public List<OrderFiles> getDocs() {
		return docs;
	}

	@Override
	public void doCreate(Bundle savedInstanceState) {

		FragmentManager fm = getSupportFragmentManager();
		// Defaults to 0 when the extra is absent.
		type = getIntent().getIntExtra("partyTypeId", 0);
		if (fm.findFragmentById(android.R.id.content) == null) {
			ContactAddMclFragment frag = new ContactAddMclFragment();
			frag.setArguments(getIntent().getExtras());
			fm.beginTransaction().add(android.R.id.content, frag).commit();
		}

	}

	@Override
	protected boolean enableHome() {
		return true;
	}
}
