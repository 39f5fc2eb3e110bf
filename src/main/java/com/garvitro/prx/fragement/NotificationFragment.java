/*
 * Shows the notifications stored in the local database as a list under a toolbar that becomes the
 * host activity's action bar. onActivityCreated builds the toolbar, the adapter and the click
 * listener, then hdate loads the entries, flags each as a non-header item, toggles the empty-state
 * label and replaces the adapter's contents. onStart calls hdate again, so the list is reloaded
 * each time the fragment starts. Tapping a row opens a chat with that entry's user, and the menu
 * opens either the birthday screen or the broadcast list.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.AlertNotificationBroadcastActivity;
import com.garvitro.prx.activity.BroadcastListActivity;
import com.garvitro.prx.activity.ChatActivity;
import com.garvitro.prx.model.PushMsgBean;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class NotificationFragment  extends AbstractFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {


	public static NotificationFragment newInstance() {
		return new NotificationFragment();
	}

	BirthdayFragment birthdayFragment;
	ListView msgList;
	MsgAdapter mAdapter;
	List<PushMsgBean> lst;

	/**
	 * The adapter must exist before hdate runs, because hdate clears and refills it.
	 */
	public void onActivityCreated(
			Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		Toolbar toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar);

		// The fragment only works inside AlertNotificationBroadcastActivity, since getMyActivity
		// casts the host to that type.
		getMyActivity().setSupportActionBar(toolbar);
		getMyActivity().getSupportActionBar().setTitle(R.string.notification);
		getMyActivity().getSupportActionBar().setHomeButtonEnabled(true);
		getMyActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
		getMyActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getMyActivity().getSupportActionBar().setHomeAsUpIndicator(R.drawable.list_backbutton);

		lst = new ArrayList<PushMsgBean>();
		mAdapter = new MsgAdapter(getActivity(), R.layout.push_notif_msg_list_item,
				lst);

		msgList = (ListView) getView().findViewById(R.id.msgLst);
		msgList.setAdapter(mAdapter);
		msgList.setOnItemClickListener(this);
		hdate();
	}

	/**
	 * The cast throws ClassCastException under any other host activity, and it returns null once
	 * the fragment is detached.
	 */
	public AlertNotificationBroadcastActivity getMyActivity() {
		return (AlertNotificationBroadcastActivity) getActivity();
	}


	@Override
	protected int getResourceId() {
		return R.layout.push_msg_list;
	}

	/**
	 * The previous contents are replaced, not merged, so calling hdate more than once never
	 * duplicates rows.
	 */
	public void hdate() {

		List<PushMsgBean> lstObjects = new ArrayList<PushMsgBean>();
		lst = getDbService().getAllNotificationContacts();

		for (PushMsgBean bean : lst) {

			CommonUtils.format(bean.getNotifDate());
			// Every loaded entry is flagged as a non-header item, and no header entries are added
			// here.
			bean.setHeader(false);
			lstObjects.add(bean);
		}

		// An empty result shows the txtNoData label, and any non-empty result hides it again.
		if (lstObjects.size() <=0 ){
			getView().findViewById(R.id.txtNoData).setVisibility(View.VISIBLE);
		}
		else{
			getView().findViewById(R.id.txtNoData).setVisibility(View.GONE);
		}
		// Clearing before addAll keeps the reload from onStart from appending a second copy of the
		// same entries.
		mAdapter.clear();
		mAdapter.addAll(lstObjects);
	}

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main_action_add_notif, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


	/**
	 * Header and row views are inflated from the same layout, and each path hides the part that
	 * belongs to the other.
	 */
	class MsgAdapter extends AbstractSectionAdapter<PushMsgBean> {

		Context context;
		int resourceId;
		List<PushMsgBean> selected = new ArrayList<PushMsgBean>();

		@Override
		View getHeaderView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getRView(parent.getContext(), parent, position);
			}

			PushMsgBean item = getItem(position);
			convertView.findViewById(R.id.rowView).setVisibility(View.GONE);
			// A date held as the literal text "null" is treated like a missing date and leaves the
			// label unchanged.
			if (item.getNotifDate() != null && !item.getNotifDate().equals("null")){
				TextView view = (TextView) convertView
						.findViewById(R.id.lblrepDate);
				view.setText(""
						+ CommonUtils.toUserFriendlyDate(context,item.getNotifDate(), null, true));
			}

			return convertView;
		}

		public MsgAdapter(Context context, int resourceId, List<PushMsgBean> lst) {
			super(context, resourceId, lst);
			this.resourceId = resourceId;
			this.context = context;
			this.selected = selected;
		}

		public View getRView(Context context, ViewGroup parent, int position) {
			LayoutInflater mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			return mLayoutInflater.inflate(resourceId, parent, false);
		}

		@Override
		View getRowView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = getRView(parent.getContext(), parent, position);
			}

			convertView.findViewById(R.id.headerLayout).setVisibility(View.GONE);

			PushMsgBean item = getItem(position);

			// A null or empty username is shown as "System", the same fallback onItemClick passes
			// to the chat screen.
			if (item.getUsername() != null && !item.getUsername().isEmpty()){
			 ((TextView) convertView.findViewById(R.id.lblTitle)).setText(""
						+ item.getUsername());
			 }else{
				 ((TextView) convertView.findViewById(R.id.lblTitle)).setText("System");

			 }

			((TextView) convertView.findViewById(R.id.lblMsg)).setText(""
					+ item.getMessage());
			((TextView) convertView.findViewById(R.id.lblrepTime)).setText(""
					+ item.getNotifTime());

			// A null or zero unread count hides the badge, and a count of 3 shows "3". The badge
			// is set both ways so a recycled view does not keep the last row's badge.
			if (item.getUnreadCount() != null && item.getUnreadCount() > 0) {
				TextView view = (TextView) convertView
						.findViewById(R.id.lblcount);
				view.setVisibility(View.VISIBLE);
				view.setText(""
						+ item.getUnreadCount());
			  } else{
				  ((TextView) convertView.findViewById(R.id.lblcount)).setVisibility(View.GONE);

				}
			return convertView;
		}

	}


	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position,
							long lng) {

		// The row's own bean is read back from the adapter, so the freshly created instance is
		// replaced straight away.
		PushMsgBean msg = new PushMsgBean();
		msg = (PushMsgBean) adapter.getItemAtPosition(position);

		Intent intent = new Intent(getMyActivity(), ChatActivity.class);
		intent.putExtra("userId", msg.getUserId());
		// A null or empty name is sent as "System" so the chat screen always receives a name.
		if(msg.getUsername()== null || CommonUtils.isEmpty(msg.getUsername())){
			intent.putExtra("userName", "System");
		}else{
			intent.putExtra("userName", msg.getUsername());
		}
		startActivity(intent);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True is returned for every id, including ones not listed here.
		switch (item.getItemId()) {
		case R.id.action_alert:
			getMyActivity().openFragment(android.R.id.content, BirthdayFragment.class, new Bundle(), "BirthdayFragment");
			break;
			case R.id.action_broadcast:
				startActivity(new Intent(getMyActivity() ,BroadcastListActivity.class));
			break;

		default:
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}

	}

	/**
	 * onStart runs after onActivityCreated, so the adapter already exists when hdate runs here.
	 */
	@Override
	public void onStart() {
		super.onStart();
		hdate();
	}

}
