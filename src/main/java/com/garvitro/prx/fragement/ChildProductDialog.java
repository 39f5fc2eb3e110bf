/*
 * Shows one editable row per distinct child product of an order line and writes the quantities,
 * rates and expiry dates entered there back into the order. createInstance hands over the
 * products, the PartyOrder and a refresh listener. onCreateView then builds the rows through
 * buildExpenses, which fills list with one PartyOrderDetail per row and keys each row view and
 * product by product id in childView and productMap. The expiry button opens selectMonth and then
 * selectYear, which store the date on the row's list entry, while the discount button goes through
 * the hosting OrderActivity. Save runs check, then bindModel, which updates the order and closes
 * the dialog, and then notifies the listener.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.OrderActivity;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.PartyOrder;
import com.garvitro.prx.model.PartyOrderDetail;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.model.ProductPrice;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ChildProductDialog extends DialogFragment implements View.OnClickListener {
	View view;
	private List<Product> child;
	private String productName;
	private PartyOrder partyOrder;
	private PartyTypeBean pt;
	/**
	 * Holds the detail of each row in the order the rows were added; the expiry pickers and
	 * bindModel reach entries by position.
	 */
	private final List<PartyOrderDetail> list = new ArrayList<PartyOrderDetail>();
	private  OnDataChange  dataChangeListner;

	/**
	 * Both maps are keyed by the product's local id, which is also the tag on each row's discount
	 * button, so a click can find its row view and product.
	 */
	Map<Integer, Product> productMap = new HashMap<Integer, Product>();
	Map<Integer, View> childView = new HashMap<Integer, View>();

	/**
	 * The fields are set directly on the instance instead of through arguments, so they exist only
	 * on this object; onCreate handles the case where they are lost.
	 */
	public static ChildProductDialog createInstance(String productName, PartyOrder partyOrder, List<Product> child , OnDataChange dataChangeListner) {
		ChildProductDialog dialog = new ChildProductDialog();
		dialog.child = child;
		dialog.productName = productName;
		dialog.partyOrder = partyOrder;
		dialog.dataChangeListner = dataChangeListner;
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A dialog that the system re-creates (after rotation or a process restore) has lost what
		// createInstance set, so it closes; the user opens it again.
		if (child == null) {
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.child_product_dialog, container);
		view.findViewById(R.id.btnSave).setOnClickListener(this);
		getDialog().setTitle(productName);
		pt = getMyActivity().getDbService().getPartyTypesById(getMyActivity().getContact().getPartyTypeId());
		// Must follow the inflation above, since buildExpenses looks up the row container in view.
		buildExpenses();
		return view;
	}

	/**
	 * Rebuilds a row's title in the same form buildExpenses uses, but with the given discount in
	 * place of the order's; MRP and PTR appear only when above zero, and a scheme only when it is
	 * neither empty nor the text "null".
	 */
	private void bindTitle(View view, Product p, Double discount) {
		ProductPrice price = p.getPrice(getMyActivity().getMyApp().getSessionHandler().getLongValue("pricePolicyId"), getMyActivity().getContact().getPricePolicyId());
		((TextView) view.findViewById(R.id.lblchildName)).setText(CommonUtils.emptyIfNull(p.getType()) + "  " + CommonUtils.emptyIfNull(p.getPacking()) + " "
				+ (price.getMrp().doubleValue() > 0 ? "MRP: " + price.getMrp() : "") + " " + (price.getPtr().doubleValue() > 0 ? "PTR: " + price.getPtr() : "")
				+ (discount > 0 ? " Discount:" + CommonUtils.format(discount) + "%" : "") + " " + (!CommonUtils.isEmpty(p.getScheme()) && !p.getScheme().equalsIgnoreCase("null") ? "Scheme: " + p.getScheme() : ""));
	}

	private void buildExpenses() {

		// The stock field of each row is shown only when the activity grants the STOCK_ access for
		// this party type's remote id.
		boolean enabledAmt = getMyActivity().hasAccess("STOCK_" + getMyActivity().getPartyType().getRemoteId());
		getMyActivity().hasAccess("SAMPLE_" + getMyActivity().getPartyType().getRemoteId());
		// With no children nothing is built, and the container keeps whatever the layout holds.
		if (!child.isEmpty()) {
			// Row views are cleared before rebuilding so that childView holds only the rows now
			// shown.
			childView.clear();
			LinearLayout lyChildProduct = (LinearLayout) view.findViewById(R.id.layChildProduct);
			lyChildProduct.removeAllViews();
			Set<Integer> set = new HashSet<Integer>();
			for (final Product idv : child) {

						// A product whose remote id was already seen is skipped, so each remote id
						// gets one row, and the maps and list are filled only for kept products.
						if (!set.add(idv.getRemoteId())) {
							continue;
						} else {
							productMap.put(idv.getId(), idv);

							// An existing order line for this product is reused, so reopening the
							// dialog shows what was entered before; otherwise a new detail is
							// priced below.
							PartyOrderDetail value = getMyActivity().getOrder().find(idv.getRemoteId());
							ProductPrice productPrice = idv.getPrice(getMyActivity().getMyApp().getSessionHandler().getLongValue("pricePolicyId"), getMyActivity().getContact().getPricePolicyId());
							if (value == null) {
								value = new PartyOrderDetail();
								value.setProductId(idv.getId());
								// Base rate: price type 3 takes MRP, 2 takes PTR, and anything
								// else takes the plain price, while a contact with any discount
								// policy is forced to MRP. For example, price type 2 with PTR 40
								// and no policy gives 40, which the order then passes through its
								// own discount.
								int priceTypeId = getMyActivity().getPartyType().getPriceType();
								if (!CommonUtils.isEmpty(getMyActivity().getContact().getDiscountPolicy())) {
									priceTypeId = 3;
								}
								Double rate = priceTypeId == 3 ? productPrice.getMrp() : priceTypeId == 2 ? productPrice.getPtr() : productPrice.getPrice();
								value.setNetRate(getMyActivity().getOrder().getDiscountedRate(rate));
							}

							View v = LayoutInflater.from(getMyActivity()).inflate(R.layout.layout_child_product, null);
							// The net rate field is editable only when the product allows price
							// entry and has no price policy for the contact's policy.
							boolean fixedRate = idv.isAllowPrice() && (!idv.hasPricePolicy(getMyActivity().getContact().getPricePolicyId()));

							v.findViewById(R.id.lblchildFree).setVisibility(idv.isAllowFree() ? View.VISIBLE : View.GONE);
							v.findViewById(R.id.lyStock).setVisibility(enabledAmt ? View.VISIBLE : View.GONE);
							// The separator line is hidden when there is just one child product.
							v.findViewById(R.id.productLine).setVisibility(child.size() == 1 ? View.GONE : View.VISIBLE);
							v.findViewById(R.id.lblchildNetRate).setEnabled(fixedRate);

							v.findViewById(R.id.btnDiscount).setOnClickListener(this);
							// The product id tag lets selectDiscount find this row in childView
							// and productMap.
							v.findViewById(R.id.btnDiscount).setTag(idv.getId());
							((TextView) v.findViewById(R.id.lblchildName)).setText(CommonUtils.emptyIfNull(idv.getType()) + "  " + CommonUtils.emptyIfNull(idv.getPacking()) + " "
									+ (productPrice.getMrp().doubleValue() > 0 ? "MRP: " + productPrice.getMrp() : "") + " "
									+ (productPrice.getPtr().doubleValue() > 0 ? "PTR: " + productPrice.getPtr() : "")
									+ (partyOrder.getDiscount() > 0 ? " Discount:" + CommonUtils.format(partyOrder.getDiscount()) + "%" : "") + " "
									+ (!CommonUtils.isEmpty(idv.getScheme()) && !idv.getScheme().equalsIgnoreCase("null") ? "Scheme: " + idv.getScheme() : ""));

							// The info icon appears only for a non-empty description, the same
							// test its click handler repeats.
							if (!CommonUtils.emptyIfNull(idv.getDescription()).equals(""))
								v.findViewById(R.id.iv_info).setVisibility(View.VISIBLE);
							else
								v.findViewById(R.id.iv_info).setVisibility(View.GONE);

							((EditText) v.findViewById(R.id.lblchildNetRate)).setText(value.getNetRate() + "");
							// A stored discount rate above zero replaces the net rate just
							// written, so the field shows the discounted figure.
							if (value.getDiscountRate() > 0) {
								((EditText) v.findViewById(R.id.lblchildNetRate)).setText(value.getDiscountRate() + "");
							}
							((EditText) v.findViewById(R.id.lblchildQty)).setText(value.getQty() > 0 ? value.getQty() + "" : "");
							((EditText) v.findViewById(R.id.lblchildFree)).setText(value.getFreeQty() > 0 ? value.getFreeQty() + "" : "");
							((EditText) v.findViewById(R.id.lblchildStock)).setText(value.getStock() > 0 ? value.getStock() + "" : "");
							((Button) v.findViewById(R.id.btnChildExpiry)).setText("" + CommonUtils.emptyIfNull(CommonUtils.formatDateForDisplay(value.getExDate(), "MMM yyyy")));
							v.findViewById(R.id.lblchildStkQty).setVisibility(View.GONE);
							// list, childView and the layout receive the row in the same order,
							// which the expiry pickers and bindModel depend on.
							list.add(value);
							childView.put(idv.getId(), v);
							lyChildProduct.addView(v);

							// The final copy lets the click handler look up the row's position in
							// list at the moment of the click.
							final PartyOrderDetail value1 = value;
							((Button) v.findViewById(R.id.btnChildExpiry)).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									selectMonth(view.getId(), view, list.indexOf(value1));
								}
							});
							v.findViewById(R.id.iv_info).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									if (!CommonUtils.emptyIfNull(idv.getDescription()).equals("")) {
										showDescriptionView(idv.getDescription());
									}
								}


							});
						}
					}

		}
	}

	/**
	 * After a discount is picked, the row title is rebuilt with it and the MRP reduced by it is
	 * written into the net rate field.
	 */
	private void selectDiscount(final View v) {
		getMyActivity().selectDiscount(v, new OrderActivity.OnDiscountSelect() {
			@Override
			public void onSelect(Double discount) {
				// The tag set in buildExpenses is the product id, which keys both maps.
				Integer id = (Integer) v.getTag();
				View itemView = childView.get(id);
				Product itemProduct = productMap.get(id);
				bindTitle(itemView, itemProduct, discount);
				ProductPrice price = itemProduct.getPrice(getMyActivity().getMyApp().getSessionHandler().getLongValue("pricePolicyId"), getMyActivity().getContact().getPricePolicyId());
				((TextView) itemView.findViewById(R.id.lblchildNetRate)).setText(getMyActivity().getOrder().getDiscountedRate(price.getMrp(), discount) + "");
			}
		});
	}

	/**
	 * Validates only rows whose quantity is above zero. The net rate must parse as a number and,
	 * when the product has a minimum price above zero, must not be below it. The first failing row
	 * gets focus and a toast, and false stops the save; rows without a view are skipped.
	 */
	private boolean check() {
		for (Product item : child) {
			View v = childView.get(item.getId());
			if (v == null) {
				continue;
			}
			String name = ((TextView) v.findViewById(R.id.lblchildName)).getText().toString();
			int qty = CommonUtils.asInt((EditText) v.findViewById(R.id.lblchildQty), 0);
			int free = CommonUtils.asInt((EditText) v.findViewById(R.id.lblchildFree), 0);
			int stock = CommonUtils.asInt((EditText) v.findViewById(R.id.lblchildStock), 0);
			if (qty > 0) {
				Date date = CommonUtils.toDate(((Button) v.findViewById(R.id.btnChildExpiry)).getText().toString());
				Double value = CommonUtils.asDouble((EditText) v.findViewById(R.id.lblchildNetRate));
				if (value == null) {
					((EditText) v.findViewById(R.id.lblchildNetRate)).requestFocus();
					Toast.makeText(getActivity(), R.string.invalid_rate, Toast.LENGTH_SHORT).show();
					return false;
				}
				// For example, a minimum price of 50 with an entered rate of 45 fails, while a
				// minimum price of 0 accepts any rate that parsed.
				if (item.getMinPrice() > 0 && value < item.getMinPrice()) {
					((EditText) v.findViewById(R.id.lblchildNetRate)).requestFocus();
					Toast.makeText(getActivity(), R.string.invalid_rate_min_price, Toast.LENGTH_SHORT).show();
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Copies every shown row into partyOrder. A row whose quantity, free and stock are all zero or
	 * below is removed from the order, and any other row is added or updated with the title text,
	 * rate, counts and date.
	 */
	private void bindModel() {
		partyOrder.setPartyTypeId(getMyActivity().getContact().getPartyTypeId());
		// index pairs each row with its entry in list; it advances only for rows with a view, the
		// same rows buildExpenses appended to list in child order.
		int index = 0;
		for (Product item : child) {
			View v = childView.get(item.getId());
			if (v == null) {
				continue;
			}
			String name = ((TextView) v.findViewById(R.id.lblchildName)).getText().toString();
			int qty = CommonUtils.asInt((EditText) v.findViewById(R.id.lblchildQty), 0);
			int free = CommonUtils.asInt((EditText) v.findViewById(R.id.lblchildFree), 0);
			int stock = CommonUtils.asInt((EditText) v.findViewById(R.id.lblchildStock), 0);
			Date date = CommonUtils.toDate(((Button) v.findViewById(R.id.btnChildExpiry)).getText().toString());
			// An unparsable rate becomes 0.00 here; check has already rejected that case for rows
			// with a quantity.
			double netRate = CommonUtils.asDouble((EditText) v.findViewById(R.id.lblchildNetRate), 0.00);
			if (qty <= 0 && stock <= 0 && free <= 0) {
				partyOrder.remove(item.getRemoteId());
			} else {
				PartyOrderDetail d = partyOrder.addProduct(item.getRemoteId(), name, netRate, qty, free, stock, date);
				d.setProductName(item.getName());
				d.setType(item.getType());
				d.setPacking(item.getPacking());
				// The expiry date held on the row's list entry, which the pickers set, replaces
				// the date parsed from the button text.
				d.setExDate(list.get(index).getExDate());
				d.setAllowPrice(item.isAllowPrice());
			}
			index++;
		}
		// Totals are recalculated once after all rows change, and the dialog closes before onClick
		// notifies the listener.
		partyOrder.updateAmount();
		getDialog().dismiss();
	}

	/**
	 * Offers the current year and the 39 after it. Picking one combines it with the month already
	 * stored on value into the first day of that month, shows that date on the row's expiry button
	 * as month and year, and stores the year and date on the row's list entry.
	 */
	private void selectYear(final View v, final PartyOrderDetail value, final int index) {
		final List<Integer> lstYear = new ArrayList<>();
		// The current year is read by formatting today as yyyy and parsing the result back to an
		// int.
		final int currentYear = CommonUtils.toInt(CommonUtils.formatDateForDisplay(Calendar.getInstance().getTime(), "yyyy"));
		int year = currentYear;
		while (year < currentYear + 40) {
			lstYear.add(year);
			year++;
		}
		final String[] lookup = new String[lstYear.size()];
		Calendar cal = null;
		final DialogInterface.OnClickListener r = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					ListView listView = ((AlertDialog) dialog).getListView();
					int i = listView.getCheckedItemPosition();
					if (i >= 0) {
						value.setExDate(getExDate(lstYear.get(i), value.getExpMonth()));
						((Button) v.findViewById(R.id.txtExpiryDate)).setText(value.getExDate().toString());
						list.get(index).setExpYear(lstYear.get(i));
						list.get(index).setExDate(getExDate(lstYear.get(which), value.getExpMonth()));

					}
					dialog.dismiss();
				}
			}
		};

		// If the detail already has an expiry date, its year is preselected; j stays -1, meaning
		// nothing is checked, when there is no date or its year lies outside the offered range.
		if (value.getExDate() != null) {
			cal = Calendar.getInstance();
			cal.setTime(value.getExDate());
		}
		int j = -1;
		for (int i = 0; i < lstYear.size(); i++) {
			lookup[i] = lstYear.get(i) + "";
			if (cal != null && cal.get(Calendar.YEAR) == lstYear.get(i))
				j = i;
		}
		// Choosing an item acts at once and closes the list; no confirm button is added.
		new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.select_year)).setSingleChoiceItems(lookup, j, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				value.setExDate(getExDate(lstYear.get(which), value.getExpMonth()));
				((Button) v.findViewById(R.id.btnChildExpiry)).setText(CommonUtils.formatDateForDisplay(value.getExDate(), "MMM yyyy"));
				value.setExDate(getExDate(lstYear.get(which), value.getExpMonth()));
				list.get(index).setExpYear(lstYear.get(which));
				list.get(index).setExDate(getExDate(lstYear.get(which), value.getExpMonth()));

			}
		}).create().show();
	}

	/**
	 * Returns the first day of the given zero-based month in the given year, keeping the current
	 * time of day; for example, year Y with month 2 gives 1 March of Y. The day is forced to 1
	 * because Calendar resolves all fields together, and a current day of 31 combined with a
	 * shorter month would roll into the following month.
	 */
	private Date getExDate(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.YEAR, year);
		return cal.getTime();
	}

	/**
	 * Offers the twelve months and preselects the month of any existing expiry date. A pick stores
	 * the zero-based month on the row's list entry and then opens selectYear for the same row, so
	 * a date is built only once a year is also chosen.
	 */
	private void selectMonth(final int k, final View v, final int index) {
		// value is the row's entry in list, so the two month setters in the pick handler both act
		// on that entry.
		final PartyOrderDetail value = list.get(index);
		final List<IdValue> lstMonth = new ArrayList<>();
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		for (int i = 0; i < 12; i++) {
			calendar.set(Calendar.MONTH, i);
			// Locale.US fixes the short month labels regardless of device language, and day 1
			// keeps each month from rolling into the next while its name is read.
			lstMonth.add(new IdValue(i, calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US)));
		}
		final String[] lookup = new String[lstMonth.size()];
		final DialogInterface.OnClickListener r = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					ListView listView = ((AlertDialog) dialog).getListView();
					int i = listView.getCheckedItemPosition();
					if (i >= 0) {
						((Button) ChildProductDialog.this.getView().findViewById(k)).setText(lstMonth.get(i).getValue());
						value.setExpMonth(lstMonth.get(i).getId());
					}
					dialog.dismiss();
				}
			}
		};
		int j = -1;
		Calendar cal = null;
		if (value.getExDate() != null) {
			cal = Calendar.getInstance();
			cal.setTime(value.getExDate());
		}
		for (int i = 0; i < lstMonth.size(); i++) {
			lookup[i] = lstMonth.get(i).getValue();
			if (cal != null && cal.get(Calendar.MONTH) == lstMonth.get(i).getId())
				j = i;
		}
		new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.select_month)).setSingleChoiceItems(lookup, j, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				list.get(index).setExpMonth(lstMonth.get(which).getId());
				value.setExpMonth(lstMonth.get(which).getId());
				selectYear(v, value, index);
			}
		}).create().show();
	}

	/**
	 * Shows the same month chooser as selectMonth, with the same preselection, the same storage
	 * and the same hand-off to selectYear.
	 */
	private void selectPrice(final int k, final View v, final int index) {
		final PartyOrderDetail value = list.get(index);
		final List<IdValue> lstMonth = new ArrayList<>();
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		for (int i = 0; i < 12; i++) {
			calendar.set(Calendar.MONTH, i);
			lstMonth.add(new IdValue(i, calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US)));
		}
		final String[] lookup = new String[lstMonth.size()];
		final DialogInterface.OnClickListener r = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					ListView listView = ((AlertDialog) dialog).getListView();
					int i = listView.getCheckedItemPosition();
					if (i >= 0) {
						((Button) ChildProductDialog.this.getView().findViewById(k)).setText(lstMonth.get(i).getValue());
						value.setExpMonth(lstMonth.get(i).getId());
					}
					dialog.dismiss();
				}
			}
		};
		int j = -1;
		Calendar cal = null;
		if (value.getExDate() != null) {
			cal = Calendar.getInstance();
			cal.setTime(value.getExDate());
		}
		for (int i = 0; i < lstMonth.size(); i++) {
			lookup[i] = lstMonth.get(i).getValue();
			if (cal != null && cal.get(Calendar.MONTH) == lstMonth.get(i).getId())
				j = i;
		}
		new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.select_month)).setSingleChoiceItems(lookup, j, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				list.get(index).setExpMonth(lstMonth.get(which).getId());
				value.setExpMonth(lstMonth.get(which).getId());
				selectYear(v, value, index);
			}
		}).create().show();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Asks the hosting activity's window to keep the soft keyboard visible while the dialog is
		// shown.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// btnSave is the dialog's own save button, while btnDiscount can come from any row, and
		// selectDiscount tells rows apart by the button's tag.
		switch (v.getId()) {
		case R.id.btnSave:
			if (check()) {
				bindModel();
				 dataChangeListner.refresh();
			}
			break;
		case R.id.btnDiscount:
			selectDiscount(v);
			break;

		}
	}

	/**
	 * The dialog must be hosted by an OrderActivity; any other host makes this cast throw
	 * ClassCastException.
	 */
	private OrderActivity getMyActivity() {
		return (OrderActivity) getActivity();
	}

	/**
	 * The description is wrapped in a minimal HTML page and rendered in a WebView inside an alert
	 * with a close button; setting a WebViewClient keeps any followed link inside that WebView
	 * instead of handing it to another app.
	 */
	private void showDescriptionView(String description) {

		String summary = "<html><body><div>" + description + "</div></body></html>";
		WebView wv = new WebView(getActivity());
		wv.setWebViewClient(new WebViewClient());
		wv.loadData(summary, "text/html", "UTF-8");

		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setView(wv);
		alert.setPositiveButton(getResources().getString(R.string.close), null);
		alert.show();
	}
}
