/*
 * Dialog that lists the parties in one user's day of visits and marks each as visited or not and
 * as planned or not. createInstance gives it the visit bean, a change listener and the database
 * service. onCreateView loads the party type map, sets the title and date, and binds the bean's
 * party list to PartyAdapter. Each row takes its icon colour and first letter from the party's
 * type, and the Done button closes the dialog.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.PlanVsVisitReportActivity;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.PartyVisitBean;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.model.UserVisitBean;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserVisitDetailDialog extends DialogFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	DbInvoker dbService;
	
	UserVisitBean uvb;
	
	private OnDataChange dataChangeListner;

	/**
	 * The values are set as plain fields, not as fragment arguments, so they exist only in this
	 * instance.
	 */
	public static UserVisitDetailDialog createInstance(UserVisitBean uvb,OnDataChange onChange, DbInvoker dbService) {
		UserVisitDetailDialog dialogVisitOrderReview = new UserVisitDetailDialog();
		dialogVisitOrderReview.dataChangeListner = onChange;
		dialogVisitOrderReview.dbService = dbService;
		dialogVisitOrderReview.uvb = uvb;
		return dialogVisitOrderReview;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A dialog that the system re-creates (after rotation or a process restore) has lost what
		// createInstance set, so it closes; the user opens it again.
		if (uvb == null) {
			dismiss();
		}
	}

	/**
	 * The cast requires the dialog to be shown from PlanVsVisitReportActivity.
	 */
	public PlanVsVisitReportActivity getMyActivity() {
		return (PlanVsVisitReportActivity) getActivity();
	}

	Map<Integer, View> expView = new HashMap<Integer, View>();
	Product product;

	View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(getResources().getString(R.string._for)+" "+uvb.getUserName());
		// Adds the party types keyed by type id each time the view is built; rows look up their
		// type here.
		partyTypes.putAll(dbService.getPartyTypesMap());
		view = inflater.inflate(R.layout.user_visit_detail_dialog, container);
		((Toolbar) view.findViewById(R.id.my_awesome_toolbar)).setVisibility(View.GONE);
		((Button) view.findViewById(R.id.btnDone)).setOnClickListener(this);
		((TextView) view.findViewById(R.id.txtDate)).setText(CommonUtils.formatDateForDisplay(uvb.getDate()));

		// ArrayAdapter uses the given list itself rather than a copy, so the rows show the bean's
		// own party list.
		lst = uvb.getLstParty();
		oAdapter = new PartyAdapter(getMyActivity(), R.layout.party_visit_list_item, lst);
		((ListView) view.findViewById(R.id.lstArea)).setAdapter(oAdapter);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	List<PartyVisitBean> lst = new ArrayList<>();
	Map<Integer, PartyTypeBean> partyTypes = new HashMap<Integer, PartyTypeBean>();

	private class PartyAdapter extends ArrayAdapter<PartyVisitBean> {
		int resourceId;
		Context context;

		public PartyAdapter(Context context, int resourceId, List<PartyVisitBean> lst) {
			super(context, resourceId, lst);
			this.resourceId = resourceId;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getRowView(parent.getContext(), parent, position);
			}
			PartyVisitBean record = getItem(position);
			((TextView) convertView.findViewById(R.id.lblreportDoc)).setText(record.getPartyName());
			PartyTypeBean type = null;
			// A null or non-positive type id skips the lookup, and the row gets the blue icon with
			// no letter.
			if (record.getPartyTypeId() != null && record.getPartyTypeId() > 0) {
				type = partyTypes.get(record.getPartyTypeId());
			}
			// Icon background uses the party type colour, falling back to blue
			if (type != null) {
				if (!CommonUtils.isEmpty(type.getColorCode())) {
					// Color.parseColor throws on a code it cannot read, and this catch falls back
					// to blue.
					try {
						convertView.findViewById(R.id.txtIconBg).setBackgroundColor(
								Color.parseColor(type.getColorCode()));
					} catch (Exception e) {
						convertView.findViewById(R.id.txtIconBg).setBackgroundColor(
								getContext().getResources().getColor(R.color.order_status_blue));
					}
				} else {
					convertView.findViewById(R.id.txtIconBg).setBackgroundColor(
							getContext().getResources().getColor(R.color.order_status_blue));
				}
				((TextView) convertView.findViewById(R.id.txtIcon)).setText(type.getLabel().substring(0, 1));
			} else {
				convertView.findViewById(R.id.txtIconBg).setBackgroundColor(
						getContext().getResources().getColor(R.color.order_status_blue));
				((TextView) convertView.findViewById(R.id.txtIcon)).setText("");
			}
			((TextView) convertView.findViewById(R.id.lblrepTime)).setText(CommonUtils.emptyIfNull(record.getTime()));
			// Visited rows get a green tick and green area text; others get a red cross and the
			// area in a red shade. The area is placed inside the HTML font tag as it is, so any
			// markup in it is read as HTML.
			if (record.isVisited()) {
				((ImageView) convertView.findViewById(R.id.imgVisit)).setImageResource(R.drawable.chk_green);
				
				((TextView) convertView.findViewById(R.id.lblWorkArea)).setText(Html.fromHtml("<font size =\"2\" color='#10857A'>"+CommonUtils.emptyIfNull(record.getArea())+"</font>"));
			} else {
				((ImageView) convertView.findViewById(R.id.imgVisit)).setImageResource(R.drawable.cross_red);
				((TextView) convertView.findViewById(R.id.lblWorkArea)).setText(Html.fromHtml("<font size =\"2\" color='#C2185B'>"+CommonUtils.emptyIfNull(record.getArea())+"</font>"));
			}
			// INVISIBLE rather than GONE keeps the plan icon's space, so rows line up whether or
			// not they are planned.
			if (record.isPlan()) {
				((ImageView) convertView.findViewById(R.id.imgVisitPlan)).setImageResource(R.drawable.visit_calendar);
				((ImageView) convertView.findViewById(R.id.imgVisitPlan)).setVisibility(View.VISIBLE);
			} else {
				((ImageView) convertView.findViewById(R.id.imgVisitPlan)).setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		public View getRowView(Context context, ViewGroup parent, int position) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(resourceId, parent, false);
			return rowView;
		}
	}

	PartyAdapter oAdapter;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDone:
			getDialog().dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Rows have no click action, and no item listener is set on the list.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
	}
}
