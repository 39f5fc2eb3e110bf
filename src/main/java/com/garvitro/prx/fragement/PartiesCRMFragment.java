/*
 * Shows one party's CRM activities in a list backed by CrmAdapter, which starts empty in
 * onActivityCreated. On each onResume while online, load requests the party's entries from the
 * server, and a successful answer replaces the whole list. The add button starts
 * PartiesCRMActivity for the same party. When offline, a toast is shown once and no request is
 * made, so the list keeps whatever it held.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.PartiesCRMActivity;
import com.garvitro.prx.activity.PartyDetailActivity;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.model.PartiesCRMBean;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * CRM tab of PartyDetailActivity: lists the CRM activities recorded for the party, fetched from
 * the server, and opens PartiesCRMActivity to record a new one.
 */
public class PartiesCRMFragment extends AbstractFragment implements View.OnClickListener {

	/**
	 * Created empty in onActivityCreated; cleared and refilled by each successful load.
	 */
	CrmAdapter mAdapter;

	/**
	 * Returns null once the fragment is detached; the load callbacks check for that before
	 * touching the UI.
	 */
	public PartyDetailActivity getMyActivity() {
		return (PartyDetailActivity) getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new CrmAdapter(getMyActivity(), R.layout.list_party_crm_item, new ArrayList<PartiesCRMBean>());
		((ListView) getView().findViewById(R.id.lstCrm)).setAdapter(mAdapter);
		getView().findViewById(R.id.btnAddCrm).setOnClickListener(this);
		// Only a warning is shown here; onResume is what skips the request while offline.
		if (!HttpUtils.isOnline(getMyActivity())) {
			Toast.makeText(getMyActivity(), getResources().getString(R.string.oops_no_internet_connection_found),
					Toast.LENGTH_SHORT).show();
		}
	}

	/** Loads on every return too, so an activity just recorded in PartiesCRMActivity shows. */
	@Override
	public void onResume() {
		super.onResume();
		// onResume follows onActivityCreated, so mAdapter exists by the time load uses it.
		if (HttpUtils.isOnline(getMyActivity())) {
			load();
		}
	}

	private void load() {
		// The party is identified by its server-side remote id, not its local id.
		RequestParam param = new RequestParam("mclservice/partyCrm?partyId=" + getMyActivity().getParty().getRemoteId());
		HttpTask.Result<JSONObject> result = new HttpTask.Result<JSONObject>() {
			@Override
			public void onException(Throwable e) {
				// The error dialog is shown only while the activity is still attached and not
				// finishing.
				if (getMyActivity() != null && !getMyActivity().isFinishing()) {
					DialogHelper.showError(getMyActivity(), getResources().getString(R.string.error),
							getResources().getString(R.string.error_while_geting_data) + e.getMessage());
				}
			}

			@Override
			public void onComplete(JSONObject response) {
				// The answer may come after the user has moved to another tab.
				if (getMyActivity() == null || isDetached() || isRemoving() || getView() == null) return;
				try {
					// A missing "responseListObject" array throws a JSONException, which ends in
					// the catch below.
					List<PartiesCRMBean> lst = SyncImpl.parsePartiescrm(response.getJSONArray("responseListObject"));
					// clear followed by addAll replaces the rows instead of appending to the ones
					// from an earlier load.
					mAdapter.clear();
					mAdapter.addAll(lst);
					// The no-data label is visible only when the server returned an empty list.
					getView().findViewById(R.id.txtNoData).setVisibility(lst.isEmpty() ? View.VISIBLE : View.GONE);
				} catch (Exception e) {
					// Parse failures are reported the same way as network failures, with the
					// exception message appended.
					DialogHelper.showError(getMyActivity(), getResources().getString(R.string.error),
							getResources().getString(R.string.error_while_geting_data) + e.getMessage());
				}
			}
		};
		// The constructor flags make the request non-cancelable and show progress while it runs.
		new PartyDeliveryHttpTask(getMyActivity(), false, true, result).execute(param);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnAddCrm) {
			// PartiesCRMActivity reads the party as a long; crmSetupId 0 leaves the setup to the server.
			Intent intent = new Intent(getMyActivity(), PartiesCRMActivity.class);
			intent.putExtra("contactid", (long) getMyActivity().getParty().getRemoteId());
			intent.putExtra("crmSetupId", 0L);
			intent.putExtra("crmSetup", getResources().getString(R.string.CRM));
			startActivity(intent);
		}
	}

	@Override
	protected int getResourceId() {
		return R.layout.fragment_party_crm;
	}

	/**
	 * Binds each PartiesCRMBean to a row inflated from the layout passed in.
	 */
	private class CrmAdapter extends ArrayAdapter<PartiesCRMBean> {
		int resourceId;

		CrmAdapter(Context context, int resourceId, List<PartiesCRMBean> objects) {
			super(context, resourceId, objects);
			this.resourceId = resourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused and only a missing one is inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(resourceId, parent, false);
			}
			PartiesCRMBean item = getItem(position);
			((TextView) convertView.findViewById(R.id.lblCrmDate)).setText(CommonUtils.formatDateForDisplay(item.getCrmDate()));
			((TextView) convertView.findViewById(R.id.lblCrmType)).setText(CommonUtils.emptyIfNull(item.getActivityType()));
			((TextView) convertView.findViewById(R.id.lblCrmService)).setText(CommonUtils.emptyIfNull(item.getServiceDesc()));
			((TextView) convertView.findViewById(R.id.lblCrmValue)).setText(getResources().getString(R.string.value) + ": "
					+ item.getServicevalue() + "  " + getResources().getString(R.string.target) + ": " + item.getTarget());
			((TextView) convertView.findViewById(R.id.lblCrmUser)).setText(CommonUtils.emptyIfNull(item.getUser())
					+ "  " + CommonUtils.formatDateForDisplay(item.getCreatedDate()));
			((TextView) convertView.findViewById(R.id.lblCrmRemark)).setText(CommonUtils.emptyIfNull(item.getRemark()));
			// Every label is set on each bind, so a recycled row keeps nothing from its previous
			// item.
			return convertView;
		}
	}
}
