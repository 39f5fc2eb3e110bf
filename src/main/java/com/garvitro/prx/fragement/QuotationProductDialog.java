/*
 * Edits one quotation line item in a dialog: it loads the product for the line's product id and
 * fills the quantity, free quantity, stock, net rate, expiry and price-summary fields from the
 * line and product. On save it copies the fields back onto the line item, validates them, adds the
 * item to the quotation and calls the refresh callback. Instances must come from createInstance,
 * and the host must be a QuotationProductActivity, whose database service, access check, discount
 * picker and order the dialog uses. Expiry is picked in two steps: a month list stores the line's
 * expiry month, then a year list turns that month and a chosen year into a date.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.AbstractActivity;
import com.garvitro.prx.activity.QuotationProductActivity;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.model.QuotationData;
import com.garvitro.prx.model.QuotationDetail;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class QuotationProductDialog extends DialogFragment implements android.view.View.OnClickListener {

	/**
	 * Quotation that receives the edited line on save; its discount also feeds the initial price
	 * line.
	 */
	private QuotationData partyOrder;
	private OnDataChange dataChangeListner;
	/**
	 * Line item edited in place; bindModel writes the field values onto it before check reads
	 * them.
	 */
	private QuotationDetail orderDetail;
	/**
	 * Loaded by bindView; bindTitle and the discount callback read it, so they rely on bindView
	 * having run.
	 */
	Product p;

	/**
	 * Description HTML for the info popup; it stays empty when the product has no description.
	 */
	private String htmlString = "";

	/**
	 * The three values are set as plain fields on the new instance; refresh is invoked after each
	 * save.
	 */
	public static QuotationProductDialog createInstance(final QuotationData partyOrder, final QuotationDetail orderDetail, final OnDataChange refresh) {

		QuotationProductDialog orderProductDialogFragment = new QuotationProductDialog();
		orderProductDialogFragment.orderDetail = orderDetail;
		orderProductDialogFragment.partyOrder = partyOrder;
		orderProductDialogFragment.dataChangeListner = refresh;
		return orderProductDialogFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A dialog that the system re-creates (after rotation or a process restore) has lost what
		// createInstance set, so it closes; the user opens it again.
		if (orderDetail == null) {
			dismiss();
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.order_product_dialog, container);

		view.findViewById(R.id.btnSave).setOnClickListener(this);
		view.findViewById(R.id.txtExpiryDate).setOnClickListener(this);
		view.findViewById(R.id.iv_info).setOnClickListener(this);
		view.findViewById(R.id.btnDiscount).setOnClickListener(this);

		// The access key joins "STOCK_" with the party type's remote id, so a remote id of 3
		// checks "STOCK_3"; without it, the stock and expiry controls are hidden.
		if (!getMyActivity().hasAccess("STOCK_" + getMyActivity().getPartyType().getRemoteId())) {
			view.findViewById(R.id.txtStock).setVisibility(View.GONE);
			view.findViewById(R.id.txtExpiryDate).setVisibility(View.GONE);
		}

		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// bindView runs here because it needs getView() and the host activity's database service,
		// which are both available at this point.
		bindView();
	}

	private void init() {

	}

	/**
	 * Rebuilds the price line from a given discount instead of the quotation's; any part whose
	 * value is zero or null becomes an empty string, though its separating space stays.
	 */
	private void bindTitle(Double discount) {
		((TextView) getView().findViewById(R.id.txtProductPrice))
				.setText((p.getMrp() > 0 ? ("MRP: " + p.getMrp()) : "") + " "
						+ (p.getPts() > 0 ? ("PTR: " + p.getPts()) : "") + " "
						+ (discount > 0 ? (" Discount:" + CommonUtils.format(discount) + "%") : "")
						+ (p.getScheme() != null ? (getResources().getString(R.string.scheme) + ": " + p.getScheme()) : ""));
	}

	private void bindView() {

		// The product id must resolve to a stored product, because p is used right away with no
		// null check.
		p = getMyActivity().getDbService().getProductByRemoteId(orderDetail.getProductId());
		((TextView) getView().findViewById(R.id.txt_name))
				.setText(orderDetail.getProductName() + "  " + CommonUtils.emptyIfNull(p.getType()) + "  "
						+ CommonUtils.emptyIfNull(p.getPacking()));
		// A null description counts as empty through emptyIfNull, so the info icon shows only for
		// non-blank text.
		if (!CommonUtils.emptyIfNull(p.getDescription()).equals("")) {
			getView().findViewById(R.id.iv_info).setVisibility(View.VISIBLE);
		} else {
			getView().findViewById(R.id.iv_info).setVisibility(View.GONE);
		}

		// The stock layout is hidden in every case here, whatever the access check decided.
		getView().findViewById(R.id.layStock).setVisibility(View.GONE);

		// The rate label and field are editable only for products that allow price changes.
		getView().findViewById(R.id.txtIpNetRate).setEnabled(p.isAllowPrice());
		((EditText) getView().findViewById(R.id.txtNetRate)).setText("" + orderDetail.getNetRate());
		((EditText) getView().findViewById(R.id.txtNetRate)).setEnabled(p.isAllowPrice());

		// The free-quantity row appears only for products that allow free goods.
		getView().findViewById(R.id.freeQty).setVisibility(p.isAllowFree() ? View.VISIBLE : View.GONE);

		((TextView) getView().findViewById(R.id.txtOrderQty)).setText(orderDetail.getQty() > 0 ? "" + orderDetail.getQty() : "");
		((TextView) getView().findViewById(R.id.txtFreeQty)).setText(orderDetail.getFreeQty() > 0 ? "" + orderDetail.getFreeQty() : "");
		((TextView) getView().findViewById(R.id.txtStock)).setText(orderDetail.getStock() > 0 ? "" + orderDetail.getStock() : "");
		((TextView) getView().findViewById(R.id.txtExpiryDate)).setText(CommonUtils.formatDateForDisplay(orderDetail.getExDate(), "MMM yyyy"));

		((TextView) getView().findViewById(R.id.txtProductPrice))
				.setText((p.getMrp() > 0 ? ("MRP: " + p.getMrp()) : "") + " "
						+ (p.getPts() > 0 ? ("PTR: " + p.getPts()) : "") + " "
						+ (partyOrder.getDiscount() > 0 ? (" Discount:" + CommonUtils.format(partyOrder.getDiscount()) + "%") : "")
						+ (p.getScheme() != null ? (getResources().getString(R.string.scheme) + ": " + p.getScheme()) : ""));
		// The description is kept for showDescriptionView, which wraps it in an HTML page.
		if (!CommonUtils.emptyIfNull(p.getDescription()).equals("")) {
			htmlString = p.getDescription();
		}
	}

	private void saveAndAdd() {
		save(true);
	}

	private void bindModel() {

		// Blank or unreadable fields fall back to the defaults 0 and 0.0 instead of failing.
		orderDetail.setQty(CommonUtils.asInt(((TextView) getView().findViewById(R.id.txtOrderQty)), 0));
		orderDetail.setFreeQty(CommonUtils.asInt(((TextView) getView().findViewById(R.id.txtFreeQty)), 0));
		orderDetail.setStock(CommonUtils.asInt(((TextView) getView().findViewById(R.id.txtStock)), 0));
		orderDetail.setNetRate(CommonUtils.asDouble((EditText) getView().findViewById(R.id.txtNetRate), 0.0));

		orderDetail.setPacking(orderDetail.getPacking());

		// Amount counts only the ordered quantity, not free goods: 5 at a net rate of 12.5 gives
		// 62.5.
		orderDetail.setAmount(orderDetail.getQty() * orderDetail.getNetRate());

	}

	/**
	 * Order matters: the line is added and the add-more flag set before updateAmount recomputes
	 * totals, and refresh runs last so the listener sees the new totals.
	 */
	private void save(boolean addMore) {
		((AbstractActivity) getActivity()).hideKeyboard();
		partyOrder.addLstDetails(orderDetail);
		getDialog().dismiss();
		partyOrder.setAddMore(addMore);
		partyOrder.updateAmount();
		dataChangeListner.refresh();

	}

	private boolean check() {

		// Checks the raw rate text, since bindModel has already replaced an unreadable rate with
		// 0.0.
		if (CommonUtils.asDouble((EditText) getView().findViewById(R.id.txtNetRate)) == null) {

			Toast.makeText(getActivity(), R.string.invalid_rate, Toast.LENGTH_SHORT).show();
			return false;
		}

		// At least one of ordered, free or stock quantity must be positive.
		if (orderDetail.getQty() <= 0 && orderDetail.getFreeQty() <= 0 && orderDetail.getStock() <= 0) {
			Toast.makeText(getActivity(), getResources().getString(R.string.order_or_stock_qty_cannot_be_empty_at_least_1_is_required),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		// Stock and expiry go together: stock without a date opens the month picker, and a date
		// without stock is rejected.
		if (orderDetail.getStock() > 0 && orderDetail.getExDate() == null) {
			Toast.makeText(getActivity(), getResources().getString(R.string.select_expiry_date), Toast.LENGTH_SHORT).show();
			selectMonth(R.id.txtExpiryDate);
			return false;
		}

		if (orderDetail.getExDate() != null && orderDetail.getStock() <= 0) {
			Toast.makeText(getActivity(), getResources().getString(R.string.enter_stock_qty), Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
			case R.id.btnDiscount:
				selectDiscount(view);
				break;
			case R.id.btnSave:
				// bindModel must run before check, which reads the model; the model is updated
				// even when check then fails.
				bindModel();
				if (check()) {
					save(false);
				}
				break;
			case R.id.txtExpiryDate:
				selectMonth(view.getId());
				break;
			case R.id.iv_info:
				showDescriptionView();
			default:
				break;
		}

	}

	/**
	 * A chosen discount redraws the price line and replaces the net rate with the order's
	 * discounted rate for the product MRP; the quotation's own discount is left as it is.
	 */
	private void selectDiscount(View view) {
		getMyActivity().selectDiscount(view, new QuotationProductActivity.OnDiscountSelect() {
			@Override
			public void onSelect(Double discountPercentage) {
				bindTitle(discountPercentage);
				double rate = getMyActivity().getOrder().getDiscountedRate(p.getMrp(), discountPercentage);
				((EditText) getView().findViewById(R.id.txtNetRate)).setText(rate + "");
			}
		});
	}

	private void showDescriptionView() {

		// The description is wrapped in a minimal HTML page and shown in a WebView inside an alert
		// that has only a close button.
		String text = "<html><body><div>" + htmlString
				+ "</div></body></html>";
		WebView webView = new WebView(getMyActivity());
		webView.setWebViewClient(new WebViewClient());
		webView.loadData(text, "text/html", "UTF-8");
		AlertDialog.Builder builder = new AlertDialog.Builder(getMyActivity());
		builder.setView(webView);
		builder.setPositiveButton(getResources().getString(R.string.close),
				null);
		builder.show();
	}

	private void selectYear() {

		List<Integer> lstYear = new ArrayList<Integer>();
		// The current year is read by formatting today as "yyyy" and parsing it back to a number.
		int toYear = CommonUtils.toInt(CommonUtils.formatDateForDisplay(Calendar.getInstance().getTime(), "yyyy"));
		// Offers the current year and the 39 years after it.
		for (int i = toYear; i < toYear + 40; i++) {
			lstYear.add(i);
		}

		String[] items = new String[lstYear.size()];

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				if (which == AlertDialog.BUTTON_POSITIVE) {
					int pos = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
					if (pos >= 0) {
						orderDetail.setExDate(getExDate(lstYear.get(pos)));
						((Button) getView().findViewById(R.id.txtExpiryDate)).setText(CommonUtils.formatDateForDisplay(orderDetail.getExDate(), "MMM yyyy"));
					}
					dialog.dismiss();
				}
			}
		};

		// Preselects the stored expiry year when it falls in the list; -1 leaves no item checked.
		int selected = -1;
		Calendar cal = null;
		if (orderDetail.getExDate() != null) {
			cal = Calendar.getInstance();
			cal.setTime(orderDetail.getExDate());
		}
		for (int i = 0; i < lstYear.size(); i++) {
			items[i] = "" + lstYear.get(i);
			if (cal != null && cal.get(Calendar.YEAR) == lstYear.get(i)) {
				selected = i;
			}
		}

		// Tapping a year closes the list and stores the date at once, with no confirm button.
		new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.select_year)).setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
				orderDetail.setExDate(getExDate(lstYear.get(which)));
				((Button) getView().findViewById(R.id.txtExpiryDate)).setText(CommonUtils.formatDateForDisplay(orderDetail.getExDate(), "MMM yyyy"));
			}
		}).create().show();
	}

	/**
	 * Builds the first day of the stored expiry month in the given year; the time of day stays at
	 * the current time.
	 */
	private Date getExDate(int iYear) {
		Calendar cal = Calendar.getInstance();
		// Setting the day to 1 keeps a short month such as February from rolling into the next
		// month when today is the 30th or 31st.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.MONTH, orderDetail.getExpMonth());
		cal.set(Calendar.YEAR, iYear);
		return cal.getTime();
	}

	private void selectMonth(final int txtViewId) {
		List<IdValue> lstMonth = new ArrayList<IdValue>();
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// Builds English short month names with ids 0 to 11, matching Calendar.MONTH, so the id
		// can be stored directly as the expiry month.
		for (int i = 0; i < 12; i++) {
			cal.set(Calendar.MONTH, i);
			lstMonth.add(new IdValue(i, cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ENGLISH)));
		}

		String[] items = new String[lstMonth.size()];

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				if (which == AlertDialog.BUTTON_POSITIVE) {
					int pos = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
					if (pos >= 0) {
						((Button) getView().findViewById(txtViewId)).setText(lstMonth.get(pos).getValue());
						orderDetail.setExpMonth(lstMonth.get(pos).getId());
					}
					dialog.dismiss();
				}
			}
		};

		int selected = -1;
		cal = null;
		if (orderDetail.getExDate() != null) {
			cal = Calendar.getInstance();
			cal.setTime(orderDetail.getExDate());
		}
		for (int i = 0; i < lstMonth.size(); i++) {
			items[i] = lstMonth.get(i).getValue();
			// Preselects the month of any stored expiry date; otherwise nothing is checked.
			if (cal != null && cal.get(Calendar.MONTH) == lstMonth.get(i).getId()) {
				selected = i;
			}
		}

		// Picking a month labels the button, stores the month and opens the year list, which reads
		// that stored month.
		new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.select_month)).setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
				((Button) getView().findViewById(txtViewId)).setText(lstMonth.get(which).getValue());
				orderDetail.setExpMonth(lstMonth.get(which).getId());
				selectYear();
			}
		}).create().show();
	}

	/**
	 * Assumes the hosting activity is a QuotationProductActivity; any other host makes this cast
	 * throw.
	 */
	private QuotationProductActivity getMyActivity() {
		return ((QuotationProductActivity) getActivity());
	}
}
