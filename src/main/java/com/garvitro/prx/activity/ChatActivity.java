/*
 * Hosts a ChatFragment in the content container, built from the Intent extras and added only when
 * the container is empty. It also keeps a ChatFragment.SearchParam and a SearchAdapter.SqlParam
 * that other code can store here through the setters. The SqlParam can be read back with
 * getSqlParam.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;

import com.garvitro.prx.adapter.MessageListAdapter;
import com.garvitro.prx.fragement.ChatFragment;
import com.garvitro.prx.fragement.SearchAdapter;

public class ChatActivity extends AbstractActivity {

	private MessageListAdapter mMessageAdapter;
	private ChatFragment.SearchParam searchParam;
	private RecyclerView mMessageRecycler;
	/**
	 * Package-visible and null until setSqlParam is called, so getSqlParam returns null before
	 * that.
	 */
	SearchAdapter.SqlParam sqlParam;

	@Override
	protected void doCreate(Bundle savedInstanceState) {

		FragmentManager fm = getSupportFragmentManager();
		if (fm.findFragmentById(android.R.id.content) == null) {
			ChatFragment frag = new ChatFragment();
			frag.setArguments(getIntent().getExtras());
			fm.beginTransaction().addToBackStack(null);
			fm.beginTransaction().add(android.R.id.content, frag).commit();

		}
	}

	public void setSearchParam(ChatFragment.SearchParam searchParam) {
		this.searchParam = searchParam;
	}

	Long userId;

	public SearchAdapter.SqlParam getSqlParam() {
		return sqlParam;
	}

	public void setSqlParam(SearchAdapter.SqlParam sqlParam) {
		this.sqlParam = sqlParam;
	}

	/**
	 * Returns false, so no home button is shown.
	 */
	@Override
	protected boolean enableHome() {
		return false;
	}

}
