/*
 * Dialog for entering a sale quantity and remark for one product of one party. The two factories
 * differ only in fromParty, which decides whether the host is read as PartyDetailActivity or
 * ProductAnalysisActivity. Each reads and updates that activity's in-memory product list.
 * onCreateView picks the record to edit, onStart fills the fields from it, and Save writes the
 * fields back, dismisses the dialog and calls the refresh callback.
 */
package com.garvitro.prx.fragement;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.AbstractActivity;
import com.garvitro.prx.activity.PartyDetailActivity;
import com.garvitro.prx.activity.ProductAnalysisActivity;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.model.ProductAnalysisBean;
import com.garvitro.prx.util.general.CommonUtils;

public class AddProductAnalysisDialog extends DialogFragment implements
		View.OnClickListener {

	ListView lstProducts;
	Button btnRemark;
	Product product;
	long partyId;
	ProductAnalysisBean p;
	/**
	 * Chooses which host type the casts below use; it must match the real host, or the cast throws
	 * ClassCastException.
	 */
	boolean fromParty = true;

	private OnDataChange dataChangeListner;
	EditText txtQty,txtRemark;
	DbInvoker dbService;

	/**
	 * Factory for a PartyDetailActivity host; it sets fromParty to true.
	 */
	public static AddProductAnalysisDialog createInstance(
			PartyDetailActivity activity, long partId, Product prdt,
			ProductAnalysisBean Pa, OnDataChange dataChange, 
			DbInvoker db) {
		AddProductAnalysisDialog dlg = new AddProductAnalysisDialog();
		dlg.product = prdt;
		dlg.dataChangeListner = dataChange;
		dlg.dbService = db;
		dlg.partyId = partId;
		dlg.p = Pa;
		dlg.fromParty = true;
		return dlg;
	}

	/**
	 * Factory for a ProductAnalysisActivity host; it sets fromParty to false.
	 */
	public static AddProductAnalysisDialog createInstance(
			ProductAnalysisActivity activity, long partId, Product prdt,
			ProductAnalysisBean Pa, OnDataChange dataChange, 
			DbInvoker db) {
		AddProductAnalysisDialog dlg = new AddProductAnalysisDialog();
		dlg.product = prdt;
		dlg.dataChangeListner = dataChange;
		dlg.dbService = db;
		dlg.partyId = partId;
		dlg.p = Pa;
		dlg.fromParty = false;
		return dlg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A dialog that the system re-creates (after rotation or a process restore) has lost what
		// createInstance set, so it closes; the user opens it again.
		if (product == null) {
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View a = inflater.inflate(R.layout.product_analysis_dialog, container);
		a.findViewById(R.id.btnSave).setOnClickListener(this);
		a.setBackgroundColor(Color.WHITE);

		getDialog().setTitle(
				getResources().getString(R.string.add_competitor_product));
		txtQty = (EditText) a.findViewById(R.id.txtCurrentQty);
		txtRemark = (EditText) a.findViewById(R.id.txtProductRemark);

		// A stored record for this product and party is used first. Otherwise the host's list is
		// searched by product id, and with several matches the last one is kept. If neither has a
		// record, p stays as passed to the factory.
		if (dbService.getProductAnalysisByProductId(product.getRemoteId(),
				partyId) != null) {
			p = dbService.getProductAnalysisByProductId(product.getRemoteId(),
					partyId);
		} else {
			if (fromParty) {
				for (ProductAnalysisBean pDetails : getAppContext()
						.getLstPartyProduct()) {
					if (pDetails.getProductId().longValue() == product
							.getRemoteId()) {
						p = pDetails;
					}
				}

			} else {
				for (ProductAnalysisBean pDetails : getMyActivity()
						.getLstPartyProduct()) {
					if (pDetails.getProductId().longValue() == product
							.getRemoteId()) {
						p = pDetails;
					}
				}
			}

		}
		return a;
	}

	@Override
	public void onStart() {
		super.onStart();

		init();
		bindView();
	}

	/**
	 * Runs on every onStart. Its title replaces the one set in onCreateView, and with no record
	 * the fields keep whatever they already held.
	 */
	private void bindView() {
		getDialog().setTitle(
				getResources().getString(R.string.add_product_details));
		if (p != null) {
			if(p.getRemark() !=null ) {
				txtRemark.setText(""+p.getRemark());
			} else {
				txtRemark.setText("");
			}
			if(p.getSaleQty() != null) {
				txtQty.setText(""+p.getSaleQty());
			}
			else {
				txtQty.setText("");
			}
		}
	}

	private void init() {

	}

	/**
	 * Valid only when fromParty is true.
	 */
	public PartyDetailActivity getAppContext() {
		return (PartyDetailActivity) getActivity();
	}

	/**
	 * Valid only when fromParty is false.
	 */
	public ProductAnalysisActivity getMyActivity() {
		return (ProductAnalysisActivity) getActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnSave:
			save();
			break;
		}

	}

	/**
	 * A missing record is created here. Its party id comes from the host's party, not from the
	 * partyId field. Matching entries in the host's list get the same quantity and remark, so the
	 * list agrees with p.
	 */
	private void save() {
		if (p == null) {
			p = new ProductAnalysisBean();
		}
		p.setSaleQty(CommonUtils.asInt(txtQty));
		p.setRemark(CommonUtils.getString(txtRemark));
		p.setProductId((long) product.getRemoteId());
		if (fromParty) {
			p.setPartyId((long) getAppContext().getParty().getRemoteId());
			for (ProductAnalysisBean pDetails : getAppContext()
					.getLstPartyProduct()) {
				if (pDetails.getProductId().longValue() == product
						.getRemoteId()) {
					pDetails.setSaleQty(CommonUtils.asInt(txtQty));
					pDetails.setRemark(CommonUtils.getString(txtRemark));
				}
			}
		} else {
			p.setPartyId((long) getMyActivity().getParty().getRemoteId());
			for (ProductAnalysisBean pDetails : getMyActivity()
					.getLstPartyProduct()) {
				if (pDetails.getProductId().longValue() == product
						.getRemoteId()) {
					pDetails.setSaleQty(CommonUtils.asInt(txtQty));
					pDetails.setRemark(CommonUtils.getString(txtRemark));
				}
			}
		}

		((AbstractActivity) getActivity()).hideKeyboard();
		getDialog().dismiss();
		// refresh runs last, after p and the host's list have been updated.
		dataChangeListner.refresh();
	}
}
