/*
 * Lets the user enter a competitor brand for a product, or edit one that is passed in.
 * createInstance sets the product, the DcrProduct whose brand list takes new entries, an optional
 * BrandBean, a refresh listener and a db service. onCreateView builds the form and routes btnSave
 * clicks to addBrand, and onActivityCreated then fills the fields from the bean. addBrand checks
 * the required fields, writes them into the bean, clears the form, calls the listener and closes
 * the dialog.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.AbstractActivity;
import com.garvitro.prx.activity.DcrActivity;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.BrandBean;
import com.garvitro.prx.model.DcrProduct;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.List;

public class AddCompetitorFragment extends DialogFragment implements
		View.OnClickListener {

	EditText txtBrand, txtCompany, txtPrice, txtQty, txtRemark, txtSalesQty;
	TabHost mTabHost;
	Button btnRemark;
	Product product;
	DcrProduct dp;
	TextView lblDoctorName;
	DbInvoker dbService;
	/**
	 * createInstance replaces this default with the caller's bean, which may be null; null means a
	 * new entry, which addBrand creates and appends to dp's list.
	 */
	BrandBean bb = new BrandBean();
	
	private OnDataChange dataChangeListner;

	/**
	 * Values are set straight on the instance rather than through fragment arguments, so they
	 * exist only as long as this object does.
	 */
	public static AddCompetitorFragment createInstance(Product product,
			DcrProduct dp, BrandBean bb, OnDataChange dataChangeListner , DbInvoker dbService) {
		AddCompetitorFragment inst = new AddCompetitorFragment();
		inst.dataChangeListner = dataChangeListner;
		inst.dbService = dbService;
		inst.product = product;
		inst.bb = bb;
		inst.dp = dp;
		return inst;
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

		View view = inflater.inflate(R.layout.add_competitor_fragment,
				container);
		view.findViewById(R.id.btnSave).setOnClickListener(this);
		view.setBackgroundColor(Color.WHITE);
		getDialog().setTitle(getResources().getString(R.string.add_competitor_product));
		txtBrand = (EditText) view.findViewById(R.id.txtBrandName);
		txtCompany = (EditText) view.findViewById(R.id.txtCompanyName);
		txtPrice = (EditText) view.findViewById(R.id.txtPrice);
		txtQty = (EditText) view.findViewById(R.id.txtQty);
		txtRemark = (EditText) view.findViewById(R.id.txtRemark);
		txtSalesQty = (EditText) view.findViewById(R.id.txtSalesQty);
		view.findViewById(R.id.btnAdd).setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		bindView();
	}

	/**
	 * Runs after onCreateView, so the EditText fields are already bound; with a null bean the form
	 * stays empty.
	 */
	private void bindView() {
		((TextView) getDialog().findViewById(R.id.productName)).setText(""
				+ product.getName());
		if (bb != null) {
			txtBrand.setText(bb.getBrandName());
			txtCompany.setText(bb.getCompanyName());
			// The "" + concatenation turns the number into text, so a net rate of 12.5 shows as
			// "12.5".
			txtPrice.setText("" + bb.getNetRate());
			txtSalesQty.setText("" + bb.getSalesQty());
			txtRemark.setText("" + CommonUtils.emptyIfNull(bb.getRemark()));
		}
	}

	public DcrActivity getMyActivity() {
		return (DcrActivity) getActivity();
	}

	/**
	 * Checks run in order (brand, company, price, sales quantity) and the first empty field shows
	 * a toast and returns; remark is optional, and the bean is not touched until all four checks
	 * pass.
	 */
	public void addBrand() {
		String brand = null, company = null;
		if (CommonUtils.isEmpty(txtBrand)) {
			Toast.makeText(getMyActivity(), R.string.please_enter_brand_name,
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			brand = CommonUtils.getString(txtBrand);
		}
		if (CommonUtils.isEmpty(txtCompany)) {
			Toast.makeText(getMyActivity(), R.string.please_enter_company_name,
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			company = CommonUtils.getString(txtCompany);
		}
		if (CommonUtils.isEmpty(txtPrice)) {
			Toast.makeText(getMyActivity(), R.string.enter_price,
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (CommonUtils.isEmpty(txtSalesQty)) {
			Toast.makeText(getMyActivity(), R.string.please_enter_sales_qty,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The new bean is made and added to dp's list only once every check has passed.
		if (bb == null) {
			bb = new BrandBean();
			dp.getListBrand().add(bb);
		}
		bb.setBrandName(brand);
		bb.setCompanyName(CommonUtils.emptyIfNull(company));
		// Price and sales quantity are read from the form only after the emptiness checks above.
		bb.setNetRate(CommonUtils.asDouble(txtPrice));
		bb.setRemark(CommonUtils.getString(txtRemark));
		bb.setSalesQty(CommonUtils.toLong(CommonUtils
				.getString(txtSalesQty)));
		
		// The product's remote id links the saved brand to the product this dialog was opened for.
		bb.setProductId(product.getRemoteId());
		resetFields();
		// The listener is told only after the bean holds its new values, so the host redraws from
		// updated data.
		dataChangeListner.refresh();
		((AbstractActivity)getActivity()).hideKeyboard();
		getDialog().dismiss();
	}

	public void resetFields() {
		txtBrand.setText("");
		txtCompany.setText("");
		txtPrice.setText("");
		txtRemark.setText("");
		txtSalesQty.setText("");
	}

	/**
	 * Shows each BrandBean as one row with its brand name and company, each after a label from
	 * string resources.
	 */
	private class BrandAdapter extends ArrayAdapter<BrandBean> {
		int resourceId;
		Context context;

		public BrandAdapter(Context context, int resource,
				List<BrandBean> objects) {
			super(context, resource, objects);
			this.resourceId = resource;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// A recycled row is reused as is; a new one is inflated only when the list has none to
			// give.
			if (row == null) {
				row = getRowView(parent.getContext(), parent, position);
			}
			final BrandBean nm = getItem(position);
			((TextView) row.findViewById(R.id.txtName)).setText(getResources()
					.getString(R.string.name) + ": " + nm.getBrandName());
			((TextView) row.findViewById(R.id.txtCompany)).setText(getResources()
					.getString(R.string.company_name) + ": " + nm.getCompanyName());

			return row;
		}

		/**
		 * attachToRoot is false so the row gets the parent's layout parameters while the list adds
		 * the row itself.
		 */
		public View getRowView(Context context, ViewGroup parent, int position) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(resourceId, parent, false);
			return row;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSave) {
			addBrand();
		}

	}
	
	private void init(){
		
	}
}
