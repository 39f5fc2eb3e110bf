/*
 * Drives a cursor-backed product search for OrderActivity. SearchAdapter's filter calls
 * queryProducts, which builds the SQL from the activity's filter, the typed text and the tab, and
 * binds every value as an argument. Rows are grouped by name, so a tap reloads all products of
 * that name and opens either the multi-product or the single-product dialog. Those dialogs call
 * refresh, which redraws the ordered quantities and the totals line from the activity's order. The
 * filter screen reports back through onMsg.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.DbProvider;
import com.garvitro.prx.activity.OrderActivity;
import com.garvitro.prx.app.App;
import com.garvitro.prx.model.PartyOrderDetail;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.model.ProductPrice;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * OrderActivity's product picker. Saleable products are listed one row per name, narrowed by the
 * activity's filter (set in OrderFilterFragment) and the typed text, with what the order already
 * holds for each name. A name with several products opens ChildProductDialog, a single product
 * OrderProductDialog; the button opens the cart. The optional "tab" argument (OrderTabAdapter)
 * sorts by category (1) or lists only products ordered by the party before (2).
 */
public class OrderProductFragment extends AbstractFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, TextWatcher, OnDataChange {

	/**
	 * These are the values of the "tab" argument. Any other value lists products the way TAB_ALL
	 * does.
	 */
	public static final int TAB_ALL = 0, TAB_CATEGORY = 1, TAB_RECENT = 2;

	/**
	 * Naming each name group's largest remote_id _id gives every row an id column, which
	 * onItemClick reads at index 0. The where clause is left open so queryProducts can append more
	 * "and" clauses before the group by.
	 */
	private static final String SQL = "select MAX(remote_id) as _id, name, manufacture, category from product where saleable=1";

	ProductAdapter mAdapter;
	int tab;

	private OrderActivity getMyActivity() {
		return (OrderActivity) getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read once. Both the query and bindView's choice of subtitle column depend on it.
		tab = getArguments() == null ? TAB_ALL : getArguments().getInt("tab", TAB_ALL);
		getMyActivity().initToolBar(getView(), getMyActivity().getContact().getName());
		mAdapter = new ProductAdapter(getMyActivity(), R.layout.list_order_product_item);
		ListView lv = (ListView) getView().findViewById(R.id.lstProducts);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(this);
		((EditText) getView().findViewById(R.id.txtContact)).addTextChangedListener(this);
		getView().findViewById(R.id.btnFilter).setOnClickListener(this);
		((FloatingActionButton) getView().findViewById(R.id.action_button)).setOnClickListener(this);
		// The first load goes through the adapter's filter, the same path that typing uses.
		performSearch();
		updateTotal();
	}

	private void performSearch() {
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
		// Clauses and args are appended in the same order, so each ? lines up with its value. The
		// order is the filter sets, then the typed word, then the party id for TAB_RECENT, and
		// last the group by and order by.
		StringBuilder sql = new StringBuilder(SQL);
		List<String> args = new ArrayList<>();
		OrderActivity.ProductSearchParam filter = getMyActivity().getFilter();
		appendFilter(sql, args, filter.mfg, filter.category, filter.types, filter.packing, text);
		if (tab == TAB_RECENT) {
			sql.append(" and remote_id IN(Select d.product_id from txn_party_order_detail d, txn_party_order o where d.order_id=o._id and o.party_id=?)");
			// The party's remote id is bound as a string for the subquery over its earlier orders.
			args.add("" + getMyActivity().getContact().getRemoteId());
		}
		// With TAB_CATEGORY, rows sort by category and then by name, both case-insensitive, and
		// leading spaces in a name are ignored.
		sql.append(" group by name Order by ").append(tab == TAB_CATEGORY ? "category COLLATE NOCASE, " : "").append("LTRIM(name) COLLATE NOCASE");
		return getDbService().executeSelect(sql.toString(), args.toArray(new String[args.size()]));
	}

	/**
	 * Narrows the product query to the filter's values and to the typed text, whose first word is a
	 * prefix of the name, code, brand or category (QuotationProductFragment uses it too).
	 */
	static void appendFilter(StringBuilder sql, List<String> args, Set<String> mfg, Set<String> category,
			Set<String> types, Set<String> packing, CharSequence text) {
		appendIn(sql, args, "manufacture", mfg);
		appendIn(sql, args, "category", category);
		appendIn(sql, args, "product_type", types);
		appendIn(sql, args, "packing", packing);
		if (!TextUtils.isEmpty(text)) {
			// Only the first word is matched, as a prefix. Example: "  para tab " is trimmed,
			// upper-cased to "PARA TAB", and split, which gives "PARA%".
			String word = text.toString().trim().toUpperCase(App.locale).split(" ")[0] + "%";
			sql.append(" and (upper(name) LIKE ? or upper(product_code) LIKE ? or upper(manufacture) LIKE ? or upper(category) LIKE ?)");
			// The same pattern is added once for each of the four LIKE placeholders.
			for (int i = 0; i < 4; i++) args.add(word);
		}
	}

	private static void appendIn(StringBuilder sql, List<String> args, String column, Set<String> values) {
		// An empty set adds no clause, so that filter does not narrow the list. values must not be
		// null.
		if (values.isEmpty()) return;
		sql.append(" and ").append(column).append(" IN(");
		int i = 0;
		for (String value : values) {
			// Example: for the set {A, B} and column category, this produces " and category
			// IN(?,?)" and adds A and B to args.
			sql.append(i++ == 0 ? "?" : ",?");
			args.add(value);
		}
		sql.append(")");
	}

	/**
	 * The order's line for the product, or a new one priced as ChildProductDialog prices it.
	 */
	private PartyOrderDetail detailFor(Product p) {
		// An existing line for the product is returned unchanged, so the dialog edits the
		// quantities already in the order.
		PartyOrderDetail d = getMyActivity().getOrder().find(p.getRemoteId());
		if (d != null) return d;
		d = new PartyOrderDetail();
		d.setProductId(p.getRemoteId());
		d.setProductName(p.getName());
		d.setType(p.getType());
		d.setPacking(p.getPacking());
		d.setAllowPrice(p.isAllowPrice());
		ProductPrice price = p.getPrice(getMyActivity().getMyApp().getSessionHandler().getLongValue("pricePolicyId"),
				getMyActivity().getContact().getPricePolicyId());
		// A contact with a discount policy always gets price type 3. Otherwise the party type's
		// price type chooses the rate: 3 gives mrp, 2 gives ptr, and any other value gives price.
		int priceType = CommonUtils.isEmpty(getMyActivity().getContact().getDiscountPolicy())
				? getMyActivity().getPartyType().getPriceType() : 3;
		Double rate = priceType == 3 ? price.getMrp() : priceType == 2 ? price.getPtr() : price.getPrice();
		// A missing rate gives a net rate of 0. Otherwise the order's discount is applied through
		// getDiscountedRate.
		d.setNetRate(rate == null ? 0d : getMyActivity().getOrder().getDiscountedRate(rate));
		return d;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		getMyActivity().hideKeyboard();
		Cursor c = (Cursor) parent.getItemAtPosition(position);
		// c.getInt(0) is the tapped group's MAX(remote_id), and the activity's current filter is
		// applied to the lookup.
		List<Product> products = getDbService().getProductByNameUsingId(c.getInt(0), getMyActivity().getFilter());
		// If no product comes back, the tap does nothing.
		if (products.isEmpty()) return;
		if (products.size() > 1) {
			getMyActivity().showDialog(ChildProductDialog.createInstance(c.getString(1), getMyActivity().getOrder(), products, this), "childproduct");
		} else {
			getMyActivity().showDialog(OrderProductDialog.createInstance(getMyActivity().getOrder(), detailFor(products.get(0)), this), "orderproduct");
		}
	}

	@Override
	public void refresh() {
		getMyActivity().hideKeyboard();
		// The dialog can call back after this fragment's view is gone. In that case nothing is
		// redrawn.
		if (getView() == null) return;
		// Rebinds the rows so their ordered text follows the order. The product query is not run
		// again.
		mAdapter.notifyDataSetChanged();
		updateTotal();
	}

	@Override
	public void onMsg(MsgType msgType, Bundle payLoad) {
		// The filter screen has updated the activity's filter.
		if (msgType == MsgType.FILTER && getView() != null) {
			performSearch();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnFilter:
				getMyActivity().openFragmentForResult(getId(), OrderFilterFragment.class, new Bundle(), "orderfilter", this);
				break;
			case R.id.action_button:
				// The cart opens only when the order holds at least one line.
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
		// Each keystroke runs the query again through the adapter's filter.
		mAdapter.getFilter().filter(s);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	protected int getResourceId() {
		return R.layout.fragment_order_product;
	}

	class ProductAdapter extends SearchAdapter {

		ProductAdapter(DbProvider db, int layout) {
			// Both query hooks below are overridden to call queryProducts, so the products this
			// adapter lists come from queryProducts.
			super(db, layout, null, new String[]{"_id"}, new int[]{android.R.id.text1}, new SqlParam(SQL, "", "name"));
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			String name = cursor.getString(1);
			((TextView) view.findViewById(R.id.txtProduct)).setText(CommonUtils.capitalizeString(name));
			((TextView) view.findViewById(R.id.txtMfg)).setText(CommonUtils.emptyIfNull(cursor.getString(tab == TAB_CATEGORY ? 3 : 2)));
			StringBuilder sb = new StringBuilder();
			// Adds one line for each order line under this name, with its type, packing and
			// quantity. Free qty and stock are added only when they are above 0.
			for (PartyOrderDetail d : getMyActivity().getOrder().find(name)) {
				sb.append(CommonUtils.append(" ", d.getType(), d.getPacking())).append("  ")
						.append(getString(R.string.qty)).append(": ").append(d.getQty());
				if (d.getFreeQty() > 0) sb.append("  ").append(getString(R.string.free_qty)).append(": ").append(d.getFreeQty());
				if (d.getStock() > 0) sb.append("  ").append(getString(R.string.stock)).append(": ").append(d.getStock());
				sb.append("\n");
			}
			TextView ordered = (TextView) view.findViewById(R.id.txtOrdered);
			// trim removes the final newline. The text is hidden when the order has no lines for
			// this name.
			ordered.setText(sb.toString().trim());
			ordered.setVisibility(sb.length() > 0 ? View.VISIBLE : View.GONE);
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			return queryProducts(constraint);
		}

		@Override
		public Cursor runQuery(CharSequence constraint) {
			return queryProducts(constraint);
		}
	}
}
