/*
 * Lets the user pick products for the quotation held by QuotationProductActivity. ProductAdapter
 * queries through queryProducts, which combines the base SQL, the activity's filter and the typed
 * text. Results are grouped by name, so each row's _id is the largest remote_id for that name. A
 * row tap turns that id back into products, detailFor finds or builds the matching
 * QuotationDetail, and QuotationProductDialog edits it. This fragment is the dialog's
 * OnDataChange, so refresh redraws the rows and the total afterwards. The filter buttons change
 * the activity's filter and rerun the search.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.DbProvider;
import com.garvitro.prx.activity.QuotationProductActivity;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.model.ProductPrice;
import com.garvitro.prx.model.QuotationDetail;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * QuotationProductActivity's product picker. Saleable products are listed one row per name,
 * narrowed by the activity's filter (category, brand, packing and type buttons) and the typed text,
 * with what the quotation already holds for each name. Tapping a name opens QuotationProductDialog
 * for its product, after a choice of packing when the name has several; the button opens the cart.
 */
public class QuotationProductFragment extends AbstractFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, TextWatcher, OnDataChange {

	/**
	 * _id is the column name the cursor adapter needs. With grouping, MAX(remote_id) gives one id
	 * per name. Columns 1 and 2 (name, manufacture) are read by index in bindView and onItemClick.
	 */
	private static final String SQL = "select MAX(remote_id) as _id, name, manufacture from product where saleable=1";

	ProductAdapter mAdapter;

	private QuotationProductActivity getMyActivity() {
		return (QuotationProductActivity) getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getMyActivity().initToolBar(getView(), getMyActivity().getContact().getName());
		mAdapter = new ProductAdapter(getMyActivity(), R.layout.list_order_product_item);
		ListView lv = (ListView) getView().findViewById(R.id.lstProducts);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(this);
		((EditText) getView().findViewById(R.id.txtContact)).addTextChangedListener(this);
		// Tags are the filter names the activity's filter methods take.
		int[] ids = {R.id.btnCategory, R.id.btnBrand, R.id.btnPacking, R.id.btnType};
		// Must stay in the same order as ids, since both arrays are paired by index.
		String[] names = {"category", "mfg", "packing", "type"};
		for (int i = 0; i < ids.length; i++) {
			getView().findViewById(ids[i]).setTag(names[i]);
			getView().findViewById(ids[i]).setOnClickListener(this);
		}
		((FloatingActionButton) getView().findViewById(R.id.action_button)).setOnClickListener(this);
		// Runs the search with the current text, even if empty, so the list shows before anything
		// is typed.
		performSearch();
		updateTotal();
	}

	private void performSearch() {
		// Filtering goes through the adapter, whose query methods both call queryProducts.
		mAdapter.getFilter().filter(((EditText) getView().findViewById(R.id.txtContact)).getText());
	}

	private void updateTotal() {
		((TextView) getView().findViewById(R.id.txtTotal)).setText(getString(R.string.products) + ": "
				+ getMyActivity().getLstOrderDetail().size() + "  " + getString(R.string.total) + ": "
				+ CommonUtils.format(getMyActivity().getOrder().getOrderAmount()));
	}

	/**
	 * Products grouped by name; values are bound as arguments.
	 */
	private Cursor queryProducts(CharSequence text) {
		StringBuilder sql = new StringBuilder(SQL);
		List<String> args = new ArrayList<>();
		QuotationProductActivity.ProductSearchParam filter = getMyActivity().getFilter();
		// appendFilter adds the conditions to sql and their values to args, keeping the values out
		// of the SQL text.
		OrderProductFragment.appendFilter(sql, args, filter.mfg, filter.category, filter.types, filter.packing, text);
		// LTRIM with NOCASE sorts names ignoring leading spaces and letter case.
		sql.append(" group by name Order by LTRIM(name) COLLATE NOCASE");
		return getDbService().executeSelect(sql.toString(), args.toArray(new String[args.size()]));
	}

	/**
	 * Offers the distinct values of one filter field; picking one toggles it as the only value.
	 */
	private void selectFilter(final TextView button, final String filterName) {
		SearchAdapter.SqlParam param = new SearchAdapter.SqlParam("", "", "");
		// updateFilter fills the empty param with the query for this filter's values.
		QuotationProductActivity.updateFilter(filterName, null, param);
		List<String> values = new ArrayList<>();
		Cursor c = getDbService().executeSelect(param);
		try {
			while (c.moveToNext()) {
				String val = c.getString(1);
				// Empty values and repeats are skipped; values keep the order the query returned
				// them in.
				if (!CommonUtils.isEmpty(val) && !values.contains(val)) values.add(val);
			}
		} finally {
			c.close();
		}
		final String[] labels = values.toArray(new String[values.size()]);
		int checked = -1;
		for (int i = 0; i < labels.length; i++) {
			// If more than one label counts as selected, the last one is checked.
			if (getMyActivity().isFilterSelect(filterName, labels[i])) checked = i;
		}
		new AlertDialog.Builder(getActivity())
				.setTitle("Select " + ("mfg".equals(filterName) ? "Brand" : CommonUtils.capitalizeString(filterName)))
				.setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// onFilterSelect returns whether the value is selected after the toggle.
						// The button shows it when true and is cleared when the same value was
						// picked again. The search then reruns with the new filter.
						button.setText(getMyActivity().onFilterSelect(filterName, labels[which], true) ? labels[which] : "");
						performSearch();
					}
				}).create().show();
	}

	/**
	 * The quotation's line for the product, or a new one priced by the party type's price type.
	 */
	private QuotationDetail detailFor(Product p) {
		// An existing line is returned as is, so the dialog edits the quantities already in the
		// quotation.
		QuotationDetail d = getMyActivity().getOrder().find(p.getRemoteId());
		if (d != null) return d;
		d = new QuotationDetail();
		d.setProductId(p.getRemoteId());
		d.setProductName(p.getName());
		d.setType(p.getType());
		d.setPacking(p.getPacking());
		// The price is chosen using the session's pricePolicyId and the contact's own price policy
		// id.
		ProductPrice price = p.getPrice(getMyActivity().getMyApp().getSessionHandler().getLongValue("pricePolicyId"),
				getMyActivity().getContact().getPricePolicyId());
		// A contact with a discount policy always uses type 3; otherwise the party type's price
		// type applies.
		int priceType = CommonUtils.isEmpty(getMyActivity().getContact().getDiscountPolicy())
				? getMyActivity().getPartyType().getPriceType() : 3;
		// Type 3 maps to MRP, type 2 to PTR, and any other type to the plain price.
		Double rate = priceType == 3 ? price.getMrp() : priceType == 2 ? price.getPtr() : price.getPrice();
		// A missing rate gives 0; otherwise the order's discount is applied through
		// getDiscountedRate.
		d.setNetRate(rate == null ? 0d : getMyActivity().getOrder().getDiscountedRate(rate, getMyActivity().getOrder().getDiscount()));
		return d;
	}

	private void openProduct(Product p) {
		// Passing this fragment as the listener lets the dialog's changes reach refresh.
		getMyActivity().showDialog(QuotationProductDialog.createInstance(getMyActivity().getOrder(), detailFor(p), this), "quotationproduct");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		getMyActivity().hideKeyboard();
		// Column 0 is the grouped _id (the largest remote_id for the name) and column 1 is the
		// name.
		Cursor c = (Cursor) parent.getItemAtPosition(position);
		final List<Product> products = getDbService().getProductByNameUsingIdQuotation(c.getInt(0), getMyActivity().getFilter());
		// When the filter leaves no product for that name, nothing opens.
		if (products.isEmpty()) return;
		// A single match opens directly, without the packing choice.
		if (products.size() == 1) {
			openProduct(products.get(0));
			return;
		}
		String[] labels = new String[products.size()];
		for (int i = 0; i < labels.length; i++) {
			// Each choice is labelled with its type and packing, joined by a space.
			labels[i] = CommonUtils.append(" ", products.get(i).getType(), products.get(i).getPacking());
		}
		new AlertDialog.Builder(getActivity()).setTitle(c.getString(1))
				.setItems(labels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						openProduct(products.get(which));
					}
				}).create().show();
	}

	@Override
	public void refresh() {
		getMyActivity().hideKeyboard();
		// The dialog can call back after the view is gone; hideKeyboard runs first, but the view
		// updates are skipped.
		if (getView() == null) return;
		// Only redraws the rows so their ordered lines update; the query is not rerun.
		mAdapter.notifyDataSetChanged();
		updateTotal();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnCategory:
			case R.id.btnBrand:
			case R.id.btnPacking:
			case R.id.btnType:
				selectFilter((TextView) v, (String) v.getTag());
				break;
			case R.id.action_button:
				// The cart opens only when the quotation has at least one line.
				if (getMyActivity().getLstOrderDetail().isEmpty()) {
					Toast.makeText(getMyActivity(), getString(R.string.please_add_atlease_one_product), Toast.LENGTH_SHORT).show();
				} else {
					getMyActivity().openCart(new Bundle());
				}
				break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each keystroke refilters with the new text.
		mAdapter.getFilter().filter(s);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	protected int getResourceId() {
		return R.layout.fragment_quotation_product;
	}

	class ProductAdapter extends SearchAdapter {

		ProductAdapter(DbProvider db, int layout) {
			// The column mapping and SqlParam satisfy the superclass; bindView sets every row view
			// itself and both query methods use queryProducts.
			super(db, layout, null, new String[]{"_id"}, new int[]{android.R.id.text1}, new SqlParam(SQL, "", "name"));
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			String name = cursor.getString(1);
			((TextView) view.findViewById(R.id.txtProduct)).setText(CommonUtils.capitalizeString(name));
			((TextView) view.findViewById(R.id.txtMfg)).setText(CommonUtils.emptyIfNull(cursor.getString(2)));
			StringBuilder sb = new StringBuilder();
			// Lines are matched to the row by name, ignoring case. A name ordered in two packings
			// gets two text lines, and free quantity is added only when above 0.
			for (QuotationDetail d : getMyActivity().getLstOrderDetail()) {
				if (!name.equalsIgnoreCase(d.getProductName())) continue;
				sb.append(CommonUtils.append(" ", d.getType(), d.getPacking())).append("  ")
						.append(getString(R.string.qty)).append(": ").append(d.getQty());
				if (d.getFreeQty() > 0) sb.append("  ").append(getString(R.string.free_qty)).append(": ").append(d.getFreeQty());
				sb.append("\n");
			}
			TextView ordered = (TextView) view.findViewById(R.id.txtOrdered);
			// trim drops the final newline. The view is hidden when no quotation line matches.
			ordered.setText(sb.toString().trim());
			ordered.setVisibility(sb.length() > 0 ? View.VISIBLE : View.GONE);
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			// Both query paths run the same query, so filtering and direct queries give the same
			// rows.
			return queryProducts(constraint);
		}

		@Override
		public Cursor runQuery(CharSequence constraint) {
			return queryProducts(constraint);
		}
	}
}
