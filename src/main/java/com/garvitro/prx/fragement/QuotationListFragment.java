/*
 * Shows the stored quotations as a list grouped by date inside QuotationActivity, and sends taps
 * on it to other screens. On each resume, refreshDcr reads the quotations from the database
 * service. It puts a header entry before each run of entries that share a formatted order date,
 * then gives the merged list to OrderAdapter. The adapter draws header rows and ordinary rows from
 * one layout by hiding the part each kind does not use. Tapping a row opens the product screen for
 * that quotation, the floating button starts a party search, and the options menu leads to the
 * cash-flow and delivery screens.
 */
package com.garvitro.prx.fragement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.CashFlowActivity;
import com.garvitro.prx.activity.DeliveryAreaActivity;
import com.garvitro.prx.activity.OrderActivity;
import com.garvitro.prx.activity.OrderCancelActivity;
import com.garvitro.prx.activity.OrderStatusActivity;
import com.garvitro.prx.activity.QuotationActivity;
import com.garvitro.prx.activity.QuotationProductActivity;
import com.garvitro.prx.activity.SearchActivity;
import com.garvitro.prx.model.Contacts;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.PartyOrder;
import com.garvitro.prx.model.QuotationData;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class QuotationListFragment extends AbstractFragment implements AdapterView.OnItemClickListener,View.OnClickListener {



	/**
	 * Created empty in onActivityCreated and refilled on every resume by refreshDcr.
	 */
	OrderAdapter oAdapter;
	JSONArray lst;
	String tdate;
   	boolean orderAccess=false;
   	
	/**
	 * Runs after the fragment's layout exists, so getView() is non-null here; every lookup below
	 * dereferences it directly.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
		// invoked.
		setHasOptionsMenu(true);
		getMyActivity().initToolBar(getView(), getMyActivity().getResources().getString(R.string.quotation));
		getMyActivity().hideSoftKeyboard();
		// The adapter starts with no items; the rows come from refreshDcr when the fragment
		// resumes.
		oAdapter=new OrderAdapter(getMyActivity(), R.layout.list_order_item, new ArrayList<QuotationData>());
		ListView lstorder=(ListView)getView().findViewById(R.id.lstorder);
		lstorder.setAdapter(oAdapter);
		lstorder.setDividerHeight(2);
		lstorder.setOnItemClickListener(this);

		getView().findViewById(R.id.action_button).setOnClickListener(this);
		
		FloatingActionButton act_btn = (FloatingActionButton) getView().findViewById(R.id.action_button);
		// setOnClickListener keeps a single listener, so this one replaces the fragment listener
		// set just above; both paths end in onAdd.
		act_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAdd();
			}
		});
	}

	@Override
    public void onStart() {
        super.onStart();
        getMyActivity().hideSoftKeyboard();
    }


    /**
     * Refreshing here, not only at creation, makes the list show changes made on screens opened
     * from this one once the user comes back.
     */
    @Override
	public void onResume() {
		super.onResume();
		refreshDcr();
		getMyActivity().hideSoftKeyboard();
	}

	/**
	 * Example: if the database returns dates D1, D1, D2, the adapter gets [header D1, D1, D1,
	 * header D2, D2]. Entries are grouped only when they come back next to each other, so a date
	 * that appears again later gets a second header.
	 */
	private void refreshDcr(){
		List<QuotationData> oll=getDbService().getQuotationData();
		String date=null;
		List<QuotationData> newlist=new ArrayList<QuotationData>();
		// insert a header row whenever the order date changes
		for (QuotationData qdl:oll)
		{
			// The check compares CommonUtils.format output, so entries whose formatted dates match
			// share one header even if the raw values differ.
			if (date==null || !date.equals(CommonUtils.format(qdl.getOrderDate())))
			{
				// A header entry carries only the header flag and the order date. Because it has
				// no party name, onItemClick ignores taps on it.
				QuotationData qd=new QuotationData();
				qd.setHeader(true);
				qd.setOrderDate(qdl.getOrderDate());
				newlist.add(qd);
			}
			date=CommonUtils.format(qdl.getOrderDate());
			// Set explicitly so that every entry read from the database is drawn as an ordinary
			// row.
			qdl.setHeader(false);
			newlist.add(qdl);
		}

		// Clearing first stops repeated resumes from adding the same entries again.
		oAdapter.clear();
		// The no-data label shows only when the database returned nothing, since any entry brings
		// at least one header with it.
		if(newlist.size()>0)
		{
			getView().findViewById(R.id.txtNoData).setVisibility(View.GONE);
		}
		else
			getView().findViewById(R.id.txtNoData).setVisibility(View.VISIBLE);
		oAdapter.addAll(newlist);
	}


	@Override
	protected int getResourceId() {
		return R.layout.order_list;
	}


	/**
	 * The cast fails if the fragment is hosted by any activity other than QuotationActivity.
	 */
	public QuotationActivity getMyActivity()
	{
		return (QuotationActivity)getActivity();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_order_list, menu);
		if(!getMyActivity().hasAccess("DELIVERY")){
			// The item is hidden by its position, so this depends on the order of items in
			// menu_order_list.
			MenuItem delevry=menu.getItem(1);
			delevry.setVisible(false);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Both known items start a screen and then still return the superclass result; other items
		// pass straight through to it.
		case R.id.action_cash:
			Intent intent = new Intent(getMyActivity(), CashFlowActivity.class);
			startActivity(intent);
			break;
		case R.id.action_delivary:
			Intent i = new Intent(getMyActivity(), DeliveryAreaActivity.class);
			startActivity(i);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void onAdd() {
		Intent intent=new Intent(getMyActivity(),SearchActivity.class);
		// The screen is started with startActivity, so no result comes back from this call.
		intent.putExtra("action", "quotationFlow");
		startActivity(intent);
	}

	/**
	 * Header rows and ordinary rows use the same inflated layout; getHeaderView hides layout1, and
	 * getRowView hides headerLayout.
	 */
	private class OrderAdapter extends AbstractSectionAdapter<QuotationData> {
		private List<Contacts> objects;
		int resourceId;
		Context context;

		public OrderAdapter(Context context, int textViewResourceId, List<QuotationData> objects) {
			super(context, textViewResourceId, objects);
			this.resourceId = textViewResourceId;
			this.context = context;
		}

		@Override
		View getHeaderView(final int position, View row, ViewGroup parent) {
			QuotationData qd=getItem(position);
			if (row == null) {
				row = getRView(parent.getContext(), parent, position);
			}
			LinearLayout layout1 = (LinearLayout) row.findViewById(R.id.layout1);
			layout1.setVisibility(View.GONE);
			TextView lblOrderDate = (TextView) row.findViewById(R.id.lblOrderDate);

			// The date label is left unchanged when the date is null or the literal text "null".
			if(qd.getOrderDate()!=null && !qd.getOrderDate().equals("null"))
				lblOrderDate.setText(CommonUtils.toUserFriendlyDate(context, qd.getOrderDate(), null, true));
			return row;
		}

		@Override
		View getRowView(int position, View row, ViewGroup parent) {
			if (row == null) {
				row = getRView(parent.getContext(), parent, position);
			}
			row.findViewById(R.id.headerLayout).setVisibility(View.GONE);
			final QuotationData contacts = getItem(position);
			TextView lblorderRemark = (TextView) row.findViewById(R.id.lblorderRemark);
			lblorderRemark.setText(CommonUtils.emptyIfNull(contacts.getRemark()));
			TextView lblorderStatus = (TextView) row.findViewById(R.id.lblorderStatus);
			lblorderStatus.setText(CommonUtils.emptyIfNull(contacts.getStatus()));
			TextView lbltime = (TextView) row.findViewById(R.id.lbltime);
			
			// The stored order time is converted with CommonUtils.toTime, then formatted for
			// display in the activity's context.
			lbltime.setText(CommonUtils.formatTimeForDisplay(getMyActivity(),CommonUtils.toTime(contacts.getOrderTime())));
			TextView lblOrderNo = (TextView) row.findViewById(R.id.lblOrderNo);
			
			// For order number 15 this shows the R.string.order text followed by " #15"; a null
			// number leaves the label blank.
			lblOrderNo.setText(contacts.getOrderNumber()!=null ?  getResources().getString(R.string.order)+" #"+contacts.getOrderNumber() : "");
			TextView lblorderAmt = (TextView) row.findViewById(R.id.lblorderAmt);
			lblorderAmt.setText(CommonUtils.toString(contacts.getOrderAmount()));
            TextView lblOrderPartyName=(TextView)row.findViewById(R.id.lblOrderPartyName);
            lblOrderPartyName.setText(""+contacts.getPartyName());

			if (contacts.isSync()) {
				row.findViewById(R.id.syncStatus).setVisibility(View.VISIBLE);
			} else {
				row.findViewById(R.id.syncStatus).setVisibility(View.GONE);
			}

			TextView statusIcon = (TextView) row.findViewById(R.id.statusIcon);

			// The badge shows the first letter of the status in upper case, for example
			// "processing" gives "P"; a null or empty status gives an empty badge.
			statusIcon.setText(contacts.getStatus()!=null && contacts.getStatus().length()>0 ? contacts.getStatus().substring(0, 1).toUpperCase():"");
			// Matching ignores case: green for New or Processing, red for Reject, Cancel, Return
			// or Returned, and blue for anything else, including a null status.
			if("New".equalsIgnoreCase(contacts.getStatus()) || "Processing".equalsIgnoreCase(contacts.getStatus())){
				statusIcon.setBackgroundResource(R.drawable.green_rectangle);
			}else if("Reject".equalsIgnoreCase(contacts.getStatus()) || "Cancel".equalsIgnoreCase(contacts.getStatus()) || "Return".equalsIgnoreCase(contacts.getStatus()) || "Returned".equalsIgnoreCase(contacts.getStatus())){
				statusIcon.setBackgroundResource(R.drawable.red_rectangle);
			}else {
				statusIcon.setBackgroundResource(R.drawable.blue_rectangle);
			}

			return row;
		}
		public View getRView(final Context context, final ViewGroup parent, final int index) {
			final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing false for attachToRoot lets the ListView attach the row itself while still
			// using parent's layout parameters.
			View row = inflater.inflate(resourceId, parent, false);
			return row;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		QuotationData order=(QuotationData)parent.getItemAtPosition(position);
		// Only rows that have a party name open the quotation screen.
		if(order.getPartyName()!=null){
            Intent intent=new Intent(getMyActivity(),QuotationProductActivity.class);
			intent.putExtra("order_id", order.getId());
			// These statuses are matched with case, and they add a MODIFY_FALSE extra to the
			// screen being opened.
			if("Cancel".equals(order.getStatus()) || "Reject".equals(order.getStatus()) || "Processing".equals(order.getStatus())){
				intent.putExtra("modifyFalse", "MODIFY_FALSE");
			}
            startActivity(intent);
		}
	}
	
	/**
	 * The dialog labels are built from the actions list, and the tapped position is mapped back
	 * through that same list. So ids stay correct even when Modify is left out. Example: status
	 * "Processing" with remote id 5 gives [Update status, Return], and tapping index 0 gives id 2
	 * and OrderStatusActivity.
	 */
	private void performSelection(final PartyOrder order) {
		final List<IdValue> actions=new ArrayList<IdValue>();
		IdValue modify=new IdValue(1, getMyActivity().getResources().getString(R.string.modify));
		IdValue updateSatus=new IdValue(2, getMyActivity().getResources().getString(R.string.update_status));
		IdValue returnOr=new IdValue(3, getMyActivity().getResources().getString(R.string.return_order));
		// Modify is offered only for status new or stock, compared without case, or when the order
		// has no positive remote id.
		if(order.getStatus().equalsIgnoreCase("new")||order.getStatus().equalsIgnoreCase("stock") || order.getRemoteId()<=0){ // new,stock,nosync
			actions.add(modify);
		}
		actions.add(updateSatus);
		actions.add(returnOr);
		
		String[] label=new String[actions.size()];
		int cc=0;
		for (IdValue s:actions) {
			label[cc]=s.getValue(); 
			cc++;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// The dialog is dismissed before the next screen is started, so it does not stay
            	// open behind it.
            	dialog.dismiss();
            	IdValue action=actions.get(which);
            	Intent qData ;
            	switch (action.getId()) {
				case 1: //modify
					 qData = new Intent(getMyActivity(), OrderActivity.class);
				   	 qData.putExtra("order_id", order.getId());
	            	 startActivity(qData);
				break;
				 case 2: // Update_status
	            	 qData = new Intent(getMyActivity(), OrderStatusActivity.class);
	            	 qData.putExtra("order_id", order.getId());
	            	 startActivity(qData);
					break;
				 case 3: // Cancel
					 qData = new Intent(getMyActivity(), OrderCancelActivity.class);
	            	 qData.putExtra("order_id", order.getId());
	            	 startActivity(qData);
					break;					
				default:
					break;
				}
            }
        });
        AlertDialog d = builder.create();
        d.show();
	}

	
	@Override
	public void onClick(View v) {
		// Only the floating action button is handled; clicks from any other view do nothing.
		switch (v.getId()) {
		case R.id.action_button:
			onAdd();
			break;

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is acted on. The contact id defaults to 0 when the extra is absent and is
		// passed on to a new OrderActivity.
		switch (resultCode) {
			case Activity.RESULT_OK:
				int contactId = data.getIntExtra("contactid", 0);
				Intent intent=new Intent(getMyActivity(),OrderActivity.class);
				intent.putExtra("contactid", contactId);
				startActivity(intent);
				break;
		}
	}
}
