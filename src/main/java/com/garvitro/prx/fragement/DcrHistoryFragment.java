/*
 * Shows the same visit history as DcrHistoryDialog, but as a fragment inside PartyDetailActivity,
 * taking the contact from the activity's getParty. onActivityCreated hides the done button, binds
 * the list, builds the request from the contact and runs it. The callback parses the reply with
 * SyncImpl.parseDcrHistory and binds a new DcrAdapter. Its row rendering adds the visiting user
 * after the date and blanks a "0000" time.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.PartyDetailActivity;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.model.VisitHistoryBean;
import com.garvitro.prx.model.VisitProductBean;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DcrHistoryFragment extends AbstractFragment implements android.view.View.OnClickListener, AdapterView.OnItemClickListener{

	/**
	 * Starts empty and is replaced by the parsed list in onComplete.
	 */
	List<VisitHistoryBean> lst;
	View view;
	DcrAdapter oAdapter;
	Product product;
	DbInvoker dbService;
	private OnDataChange dataChangeListner;
	ContactData contact;
	public DcrHistoryFragment(){
		this.lst=new ArrayList<VisitHistoryBean>();	
	}

	public PartyDetailActivity getMyActivity() {

		// The host must be a PartyDetailActivity, since getParty is read from it below.
		return (PartyDetailActivity) getActivity();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((Button) getView().findViewById(R.id.btnDone)).setVisibility(View.GONE);

		// Unlike in the dialog, being offline only shows a toast: the activity stays open and the
		// request below is still sent.
		if (!HttpUtils.isOnline(getMyActivity())) {
			Toast.makeText(getMyActivity(), getMyActivity().getResources().getString(R.string.oops_no_internet_connection_found),
					Toast.LENGTH_SHORT).show();

		}else{

			oAdapter = new DcrAdapter(getMyActivity(), R.layout.list_visit_item, lst);
			ListView listView=(ListView)getView().findViewById(R.id.lstArea);
			listView.setAdapter(oAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										final int position, long id) {

					VisitHistoryBean visitHistoryBean = (VisitHistoryBean) parent.getItemAtPosition(position);

				}
			});


		}

		// The contact is read from the activity each time this runs, not from fields set by a
		// factory.
		contact= getMyActivity().getParty();
		// Type 1 maps to "D" and other types to "C", as in DcrHistoryDialog.
		String partyType = (contact.getType() == 1) ? "D" : "C";
		RequestParam r = new RequestParam("dcr/party/visitHistory?type=" + partyType + "&partyId=" + contact.getRemoteId());

		HttpTask.Result<JSONObject> result = new HttpTask.Result<JSONObject>() {

			@Override
			public void onException(Throwable e) {
				// Skips the error dialog when the activity is gone or finishing.
				if (getMyActivity() != null&&!getMyActivity().isFinishing()) {
					DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error),
							getMyActivity().getResources().getString(R.string.error_while_geting_data)
									+ e.getMessage());
				}
			}

			@Override
			public void onComplete(JSONObject responseJson) {

				// The reply is applied only while the fragment is attached to a live activity and
				// is not being removed.
				if(getMyActivity() != null && !isDetached() && !isRemoving()) {
					try {

						JSONArray jsonArray = responseJson.getJSONArray("responseListObject");
						lst = SyncImpl.parseDcrHistory(jsonArray);
						// On an empty result only the no-data label is shown, and the list keeps
						// its earlier adapter.
						if (lst.size() <= 0) {
							TextView menuListTV = (TextView) getView().findViewById(R.id.txtNoData);
							menuListTV.setVisibility(View.VISIBLE);
						} else {
							oAdapter = new DcrAdapter(getMyActivity(), R.layout.list_visit_item, lst);
							ListView listView = (ListView) getView().findViewById(R.id.lstArea);
							listView.setAdapter(oAdapter);
						}
					} catch (Exception e) {
						// Parse failures are logged and reported to the user.
						e.printStackTrace();
						DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error),
								getMyActivity().getResources().getString(R.string.error_while_geting_data)
										+ e.getMessage());
					}
				}
			}
		};

		// No progress view is toggled here, unlike in the dialog.
		new PartyDeliveryHttpTask(getMyActivity(), false,true, result).execute(r);

	}
	private class DcrAdapter extends ArrayAdapter<VisitHistoryBean> {
		/**
		 * Holds the same list that is passed to the superclass; getView reads rows through
		 * getItem.
		 */
		List<VisitHistoryBean> items = new ArrayList<VisitHistoryBean>();
		int resourceId;
		Context context;

		public DcrAdapter(Context context, int resource, List<VisitHistoryBean> objects) {
			super(context, resource, objects);
			this.resourceId = resource;
			this.context = context;
			this.items = objects;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getRowView(parent.getContext(), parent, position);
			}
			VisitHistoryBean mdlbean = getItem(position);

			// The user name follows the date after two spaces, passed through
			// CommonUtils.emptyIfNull.
			if (mdlbean.getVisitDate() != null) {
				((TextView) convertView.findViewById(R.id.lblvisitDate)).setText(mdlbean.getVisitDate()+"  "+ CommonUtils.emptyIfNull(mdlbean.getUser()));
			} else {
				((TextView) convertView.findViewById(R.id.lblvisitDate)).setText("");
			}

			// "0000", in any letter case, is treated like a missing time and clears the label.
			if (mdlbean.getVisitTime() != null && !"0000".equalsIgnoreCase(mdlbean.getVisitTime())) {
				((TextView) convertView.findViewById(R.id.lblvisitTime))
						.setText(mdlbean.getVisitTime().equals(":") ? "" : mdlbean.getVisitTime());
			} else {
				((TextView) convertView.findViewById(R.id.lblvisitTime)).setText("");
			}

			if (!CommonUtils.isEmpty(mdlbean.getGift())) {
				((TextView) convertView.findViewById(R.id.lblVisitGift)).setText(mdlbean.getGift());
				// recycled rows may have hidden this view
				((TextView) convertView.findViewById(R.id.lblVisitGift)).setVisibility(View.VISIBLE);
			} else {
				((TextView) convertView.findViewById(R.id.lblVisitGift)).setVisibility(View.GONE);
			}

			if (!CommonUtils.isEmpty(mdlbean.getRemark())) {
				((TextView) convertView.findViewById(R.id.lblVisitRemark)).setText(mdlbean.getRemark());
				((TextView) convertView.findViewById(R.id.lblVisitRemark)).setVisibility(View.VISIBLE);
			} else {
				((TextView) convertView.findViewById(R.id.lblVisitRemark)).setVisibility(View.GONE);
			}

			// Same product line format as in DcrHistoryDialog: the name plus ", S.Qty:n" when the
			// quantity is above zero, and "No Products" for a blank name.
			StringBuilder productString = new StringBuilder();
			for (VisitProductBean somproductBean : mdlbean.getProductList()) {
				if (!somproductBean.getProductName().equals("")) {
					productString.append(somproductBean.getProductName());
					if (somproductBean.getSampleQty() > 0) {
						productString.append(", S.Qty:" + somproductBean.getSampleQty() + "\n ");
					} else {
						productString.append("\n");
					}
				} else {
					productString.append("No Products");
				}

			}

			((TextView) convertView.findViewById(R.id.lblvisitProducts)).setText(productString.toString());

			return convertView;
		}

		public View getRowView(Context context, ViewGroup parent, int position) {
			LayoutInflater inflater = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			View rowView = inflater.inflate(resourceId, parent, false);
			return rowView;
		}
	}
	@Override
	public void onClick(View v) {

		// Only a default branch exists, so clicks routed here do nothing.
		switch (v.getId()) {
			default:
				break;
		}
	}
	@Override
	protected int getResourceId() {
		// The layout supplied to AbstractFragment for this screen, the same one the dialog
		// inflates.
		return R.layout.list_dialog;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

}
