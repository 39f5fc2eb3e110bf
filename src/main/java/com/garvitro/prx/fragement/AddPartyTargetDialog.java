/*
 * Lets the user enter a target quantity for each product in the list passed to createInstance.
 * onCreateView builds one row per product, showing its rate and current quantity, and keeps the
 * row in productView under the product id. save reads each row back, sets the quantity and value
 * of every product whose field is not empty, and reports it to PartyTargetActivity. It then
 * refreshes the listener and closes.
 */
package com.garvitro.prx.fragement;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.PartyTargetActivity;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.PartyTargetBean;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddPartyTargetDialog extends DialogFragment implements
		View.OnClickListener {

	/**
	 * Rows keyed by product id, filled in onCreateView and read in save. Duplicate ids would make
	 * both products read the later row.
	 */
	Map<Long, View> productView = new HashMap<Long, View>();

	private OnDataChange dataChangeListner;

	List<PartyTargetBean.TargetProduct> sales;

	DbInvoker dbService;

	Date month;

	EditText txtqty;

	String product;

	/**
	 * Fields are set directly on the new instance; onCreate relies on sales being set here.
	 */
	public static AddPartyTargetDialog createInstance(String product, List<PartyTargetBean.TargetProduct> sales,
			final OnDataChange dataChangeListner, DbInvoker dbService,
			Date month) {
		AddPartyTargetDialog dlg = new AddPartyTargetDialog();
		dlg.sales = sales;
		dlg.product = product;
		dlg.dataChangeListner = dataChangeListner;
		dlg.dbService = dbService;
		dlg.month = month;
		return dlg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A dialog that the system re-creates (after rotation or a process restore) has lost what
		// createInstance set, so it closes; the user opens it again.
		if (sales == null) {
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.add_party_target_dialog, container);
		view.findViewById(R.id.btnSave).setOnClickListener(this);

		LinearLayout llProducts = (LinearLayout) view
				.findViewById(R.id.lyProducts);
		llProducts.removeAllViews();
	
		for (PartyTargetBean.TargetProduct p : sales) {
			View pView = inflater.inflate(R.layout.target_entry, null);
			((TextView) pView.findViewById(R.id.lblProduct)).setText(CommonUtils
					.emptyIfNull(p.getType())
					+ " "
					+ CommonUtils.emptyIfNull(p.getPacking()));
			((TextView) pView.findViewById(R.id.lblProductRate))
					.setText(CommonUtils.format(p.getRate()));

					((TextView) pView.findViewById(R.id.txtQty))
					.setText(p.getQty() != 0 ? "" + p.getQty() : "");

			llProducts.addView(pView);
			productView.put(p.getProductId(), pView);
		}
		getDialog().setTitle(
				CommonUtils.capitalizeString(product + " / "
						+ getMyActivity().getParty().getName()));

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	public PartyTargetActivity getMyActivity() {
		return (PartyTargetActivity) getActivity();
	}

	/**
	 * Applies the entered quantities. The refresh and dismiss run once, after all products are
	 * processed.
	 */
	private void save() {
		for (PartyTargetBean.TargetProduct p : sales) {
			View pView = productView.get(p.getProductId());
			String qtyValue = CommonUtils.getString((TextView) pView.findViewById(R.id.txtQty));
			
				// An empty field leaves that product's quantity and value as they were, so
				// clearing a field does not zero the target. Every filled field is passed to
				// updateTargetQty, even if its number is unchanged.
				if(!CommonUtils.isEmpty(qtyValue)){
					int qty = CommonUtils.asInt(qtyValue, 0);
	
					p.setQty(qty);
					// The value is rounded to 2 places: rate 20.25 and quantity 3 give 60.75. A
					// field that cannot be read as a number uses the fallback 0.
					p.setValue(CommonUtils.round(qty*p.getRate(), 2));
				getMyActivity().updateTargetQty(p);
				}
			
		}
		this.dataChangeListner.refresh();
		getDialog().dismiss();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSave) {
			save();
		}

	}
}
