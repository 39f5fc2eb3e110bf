/*
 * Shows today's pending parties for the logged-in user, built from the local database and reloaded
 * on every resume. The load step reads the pending contacts and indexes them by remote id. It then
 * adds remarks from the day's tour plan details and check-in times to those same objects before
 * handing the list to the row adapter. Tapping a row opens the party detail screen for that
 * contact.
 */
package com.garvitro.prx.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.PartyCheckInBean;
import com.garvitro.prx.model.TourPlan;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PendingTaskActivity extends MainBaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Static flag that is true only between onResume and onPause, so it can be read without a
	 * reference to the activity.
	 */
	static boolean isRunning;

	ReportAdapter mAdapter;


	@SuppressLint("NewApi")
	@Override
	public void doCreate(Bundle savedInstanceState) {

		setContentView(R.layout.tasks);
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		initToolBar(toolbar,getResources().getString(R.string.task));

		ListView list = (ListView) findViewById(R.id.lstReport);
		// The adapter starts on an empty list; rows arrive only through load().
		mAdapter = new ReportAdapter(this, R.layout.list_task_item, new ArrayList<ContactData>());
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);

		mAdapter.clear();

		load();
	}

	/**
	 * Posts the work to the main looper, so loadAsync runs on the UI thread after the current
	 * lifecycle callback returns, which lets it change the adapter directly.
	 */
	private void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loadAsync();
			}
		});
	}

	private void loadAsync() {

		// Maps each remote id to the contact object held in result, so plan and check-in data
		// change the same objects that are later shown. If two pending entries share a remote id,
		// only the last one put here receives remarks and check-in time.
		Map<Long,ContactData> map = new HashMap<Long, ContactData>();

		Calendar cal = Calendar.getInstance();
		Long userId = getMyApp().getSessionHandler().getLongValue("userId");

		List<ContactData> result = getDbService().getPendingTask(cal.getTime(),userId);

		for (ContactData d : result){
			map.put(new Long(d.getRemoteId()), d);
		}

		List<TourPlan> plans = getDbService().getTourPlanByDay(userId, cal.getTime());
		List<PartyCheckInBean> checkins = getDbService().getCheckInByDate(cal.getTime());

		for (TourPlan p : plans){
			for (TourPlan.PlanDetail d : p.getPlans()){
				// Plan details with no party id, or with an id of zero or less, are skipped; a
				// detail whose party is not pending finds no map entry and is ignored.
				if (d.getPartyId()!=null && d.getPartyId()>0){
					ContactData cd = map.get(new Long(d.getPartyId()));
					if (cd!=null){
						// Several details for one party build up, joined by a space, onto any
						// remark already on the contact.
						cd.setPlanRemark(CommonUtils.append(" ", cd.getPlanRemark(), d.getRemark()));
					}
				}
			}
		}


		for (PartyCheckInBean c : checkins){
			ContactData cd = map.get(new Long(c.getPartyId()));
			if (cd!=null){
				// When one party has more than one check-in in the list, the last one processed
				// wins.
				cd.setCheckInTime(c.getInTime());
			}
		}

		// Clearing first keeps repeated loads from duplicating rows.
		mAdapter.clear();
		mAdapter.addAll(result);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected boolean enableHome() {
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		ContactData item = (ContactData)parent.getItemAtPosition(position);

		Intent intent = new Intent(this, PartyDetailActivity.class);
		// Passes the remote id and the name under the keys contactid and contact.
		intent.putExtra("contactid", item.getRemoteId());
		intent.putExtra("contact", item.getName());
		startActivity(intent);

	}

	@Override
	protected void onResume() {
		super.onResume();
		isRunning = true;
		// Reloads each time the screen returns to the foreground so the list matches the current
		// database.
		load();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isRunning = false;
	}

	private class ReportAdapter extends ArrayAdapter<ContactData>  {

		int resourceId;
		Context context;

		public ReportAdapter(Context context, int itemLayoutResourceId,
				List<ContactData> listOfItems) {
			super(context, itemLayoutResourceId, listOfItems);
			resourceId = itemLayoutResourceId;
			this.context = context;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {

			// Inflates only when the list has no recycled row to reuse.
			if (v == null) {
				v = getRowView(parent.getContext(), parent, position);
			}

			ContactData item = getItem(position);

			((TextView)v.findViewById(R.id.txtTitle)).setText(item.getName());

			((TextView)v.findViewById(R.id.txtRemark)).setText(CommonUtils.emptyIfNull(item.getPlanRemark()));

			// The else branch clears the field because a recycled row may still show an earlier
			// party's time. The stored time is parsed with pattern HHmm and shown with hh:mm a, so
			// as standard date patterns 1430 displays as 02:30 PM.
			if (!CommonUtils.isEmpty(item.getCheckInTime())){
				((TextView)v.findViewById(R.id.txtCheckIn)).setText(CommonUtils.formatDateForDisplay(CommonUtils.toDate(item.getCheckInTime(), "HHmm"),"hh:mm a"));
			}else{
				((TextView)v.findViewById(R.id.txtCheckIn)).setText("");
			}

			((TextView)v.findViewById(R.id.txtAddress)).setText(CommonUtils.emptyIfNull(item.getAddress1()));

			((TextView)v.findViewById(R.id.txtArea)).setText(CommonUtils.append(",",item.getCity(),item.getArea()));

			return v;
		}

		public View getRowView(Context context, ViewGroup parent, int position) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// attachToRoot is false because the ListView adds the row itself; parent is still
			// passed so the item layout's layout params apply.
			View rowView = inflater.inflate(resourceId, parent, false);


			return rowView;
		}

	}


}
