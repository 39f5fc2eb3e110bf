/*
 * Shows a list of reports, some only for users with the matching access, and opens the screen for
 * the entry tapped. Each entry is an IdValue whose number is the key onItemClick uses to choose
 * the target activity, while its text is only the label. The adapter inflates the row layout and
 * shows the label in it.
 */
package com.garvitro.prx.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.model.IdValue;

import java.util.ArrayList;
import java.util.List;

public class ReportsActivity extends MainBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * True between onResume and onPause; being static, it can be read without an instance.
	 */
	static boolean isRunning = false;
	ReportAdapter oAdapter;

	@SuppressLint("NewApi")
	@Override
	public void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.reports);

		Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		initToolBar(myToolbar, getResources().getString(R.string.reports));

		ListView lstChatUser = (ListView) findViewById(R.id.lstReport);
		List<IdValue> lstReport = new ArrayList<IdValue>();
		// Entries appear in the order they are added, not by id, so approval (12) is first;
		// entries without an access check are always shown.
		lstReport.add(new IdValue(12, getResources().getString(R.string.approval)));

		if (hasAccess("OP_EXPENSE_REPORT")) {
			lstReport.add(new IdValue(1, getResources().getString(R.string.expense_report)));
		}

		lstReport.add(new IdValue(2, getResources().getString(R.string.visit_report)));
		lstReport.add(new IdValue(11, getResources().getString(R.string.missed_report)));

		if (hasAccess("ORDER_REPORT")) {
			lstReport.add(new IdValue(3, getResources().getString(R.string.order_report)));
		}

		lstReport.add(new IdValue(4, getResources().getString(R.string.plan_vs_visit_deviation)));
		lstReport.add(new IdValue(5, getResources().getString(R.string.rx_report)));

		if (hasAccessOfType("STOCK")) {
			lstReport.add(new IdValue(6, getResources().getString(R.string.party_wise_stock_report)));
		}

		lstReport.add(new IdValue(7, getResources().getString(R.string.visit_status_report)));

		if (hasAccess("SALES")) {
			lstReport.add(new IdValue(8, getResources().getString(R.string.sales_report)));
		}

		if (hasAccess("OP_TRACKING_REPORT")) {
			lstReport.add(new IdValue(9, getResources().getString(R.string.day_track_report)));
		}

		lstReport.add(new IdValue(10, getResources().getString(R.string.campaign)));

		// The adapter starts with an empty list and is filled through clear and addAll.
		oAdapter = new ReportAdapter(this, R.layout.list_chat_user_item, new ArrayList<IdValue>());
		lstChatUser.setAdapter(oAdapter);

		lstChatUser.setOnItemClickListener(this);
		oAdapter.clear();
		oAdapter.addAll(lstReport);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ids 7 and 11 open the same missed-visit screen; only 11 adds "missed" set to true.
		IdValue item = (IdValue) parent.getItemAtPosition(position);

		if (item.getId() == 1) {
			startActivity(new Intent(this, ExpenseReportActivity.class));
		} else if (item.getId() == 2) {
			startActivity(new Intent(ReportsActivity.this, DcrSummaryReportActivity.class));
		} else if (item.getId() == 11) {
			Intent it = new Intent(ReportsActivity.this, MissedVisitReportActivity.class);
			it.putExtra("missed", true);
			startActivity(it);
		} else if (item.getId() == 3) {
			startActivity(new Intent(ReportsActivity.this, OrderReportActivity.class));
		} else if (item.getId() == 4) {
			startActivity(new Intent(ReportsActivity.this, PlanVsVisitReportActivity.class));
		} else if (item.getId() == 5) {
			startActivity(new Intent(ReportsActivity.this, RxReportActivity.class));
		} else if (item.getId() == 6) {
			startActivity(new Intent(ReportsActivity.this, StockPositionActivity.class));
		} else if (item.getId() == 8) {
			startActivity(new Intent(ReportsActivity.this, SalesReportActivity.class));
		} else if (item.getId() == 7) {
			startActivity(new Intent(ReportsActivity.this, MissedVisitReportActivity.class));
		} else if (item.getId() == 9) {
			startActivity(new Intent(ReportsActivity.this, MapActivity.class));
		} else if (item.getId() == 10) {
			startActivity(new Intent(ReportsActivity.this, MyCampaignActivity.class));
		} else if (item.getId() == 12) {
			startActivity(new Intent(ReportsActivity.this, ApprovalActivity.class));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isRunning = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isRunning = false;
	}

	@Override
	protected boolean enableHome() {
		return true;
	}

	private class ReportAdapter extends ArrayAdapter<IdValue> {
		int resourceId;
		Context context;

		public ReportAdapter(Context context, int textViewResourceId, List<IdValue> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is given; the label is set on every call
			// because a recycled row still shows its old text.
			View row = convertView;
			if (row == null) {
				Context ctx = parent.getContext();
				row = getRowView(ctx, parent, position);
			}

			IdValue item = getItem(position);
			TextView tvItem = (TextView) row.findViewById(R.id.txtUserName);
			tvItem.setText(item.getValue());
			return row;
		}

		/**
		 * Inflates with the parent for layout parameters but without attaching, since the list
		 * adds the returned row itself.
		 */
		public View getRowView(Context context, ViewGroup parent, int position) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(resourceId, parent, false);
			return row;
		}
	}
}
