/*
 * Shows one entry row per product in the list passed to createInstance and writes the edited
 * quantities back into those same product objects. onCreateView builds each row, shows or hides
 * its sections by the party type's sales and order settings, and keeps the row in productView
 * under its product id. save later reads the rows back through that map. Sale quantity is worked
 * out as opening plus receipt minus closing minus return. Only products whose figures changed are
 * passed to the activity's updateSaleQty. After all products are processed, the listener is
 * refreshed once and the dialog closes.
 */
package com.garvitro.prx.fragement;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.DoctorSalesActivity;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.SalesBean;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddDocSalesDialog extends DialogFragment implements View.OnClickListener {
	/**
	 * Row view for each product, keyed by product id; filled in onCreateView and read in save. Two
	 * products with the same id would share the later row, so save would read that row for both.
	 */
	Map<Long, View> productView = new HashMap<Long, View>();

	private OnDataChange dataChangeListner;

	List<SalesBean.SaleProduct> sales;

	DbInvoker dbService;

	Date month;
	boolean stockist;

	EditText txtqty;
	int takeStock = 0;

	String product;

	/**
	 * Fields are set directly on the new instance rather than through an arguments bundle.
	 * takeStock equal to 1, together with a party type whose order value is above 0, turns on the
	 * order section of each row.
	 */
	public static AddDocSalesDialog createInstance(String product,
			List<SalesBean.SaleProduct> sales,
			final OnDataChange dataChangeListner, DbInvoker dbService,
			Date month, int takeStock) {
		AddDocSalesDialog dlg = new AddDocSalesDialog();
		dlg.sales = sales;
		dlg.product = product;
		dlg.dataChangeListner = dataChangeListner;
		dlg.dbService = dbService;
		dlg.month = month;
		dlg.takeStock = takeStock;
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

		View view = inflater.inflate(R.layout.doc_add_sales_dialog, container);
		view.findViewById(R.id.btnSave).setOnClickListener(this);

		PartyTypeBean partyType = getMyActivity().getPartyType();
		LinearLayout llProducts = (LinearLayout) view
				.findViewById(R.id.lyProducts);
		// Clears any children the layout already holds, so the container ends up with exactly the
		// rows added below.
		llProducts.removeAllViews();

		for (SalesBean.SaleProduct p : sales) {
			View pView = inflater.inflate(R.layout.sale_entry, null);
			((TextView) pView.findViewById(R.id.lblProduct)).setText(CommonUtils
					.emptyIfNull(p.getType())
					+ " "
					+ CommonUtils.emptyIfNull(p.getPacking()));
			((TextView) pView.findViewById(R.id.lblProductRate))
					.setText(CommonUtils.format(p.getPrice()));

			// Sales mode 2 hides sale, closing, free-sale and return entry, leaving only the
			// receipt field and possibly the order section. In every other mode the row shows
			// opening, current sale quantity and value, and the stored closing, return and free
			// quantities. A zero value is shown as an empty field.
			if (partyType.getSales() == 2) {
				pView.findViewById(R.id.lySale).setVisibility(View.GONE);
				pView.findViewById(R.id.lyClosing).setVisibility(View.GONE);
				pView.findViewById(R.id.lySaleFree).setVisibility(View.GONE);
				pView.findViewById(R.id.lyReturn).setVisibility(View.GONE);
			} else {
				((TextView) pView.findViewById(R.id.lblOp)).setText("Op : "
						+ p.getOp());
				((TextView) pView.findViewById(R.id.lblPrimary))
						.setText("S : " + p.getQty() + " / "
								+ CommonUtils.format(p.getValue()));
				((TextView) pView.findViewById(R.id.txtClosingQty))
						.setText(p.getClosingBal() != 0 ? "" + p.getClosingBal()
								: "");
				((TextView) pView.findViewById(R.id.txtReturnQty))
						.setText(p.getReturnQty() != 0 ? "" + p.getReturnQty()
								: "");
				((TextView) pView.findViewById(R.id.txtSaleFreeQty))
						.setText(p.getSaleQtyFree() != 0 ? ""
								+ p.getSaleQtyFree() : "");

				((TextView) pView.findViewById(R.id.txtQty)).setHint("Receipt");
				((TextInputLayout) pView.findViewById(R.id.lySaleQty))
						.setHint("Receipt");
			}

			// In sales mode 1 the receipt field is hidden unless the session flag editSaleQty is
			// true. save then keeps the stored pQty instead of reading the field.
			if (partyType.getSales() == 1
					&& !getMyActivity().getMyApp().getSessionHandler()
							.getBooleanValue("editSaleQty")) {
				pView.findViewById(R.id.lySaleQty).setVisibility(View.GONE);
			}

			// The order rate field is editable only when the product allows a price change. The
			// free quantity field is shown only when the product allows free goods.
			if (partyType.getOrder() > 0 && takeStock == 1) {
				pView.findViewById(R.id.lyOrder).setVisibility(View.VISIBLE);
				((TextView) pView.findViewById(R.id.txtOrderRate))
						.setText(CommonUtils.format(p.getOrderRate()));
				((TextView) pView.findViewById(R.id.txtOrderQty))
						.setText(p.getOrderQty() > 0 ? "" + p.getOrderQty()
								: "");
				((TextView) pView.findViewById(R.id.txtFreeQty))
						.setText(p.getFreeQty() > 0 ? "" + p.getFreeQty() : "");

				((TextView) pView.findViewById(R.id.txtOrderRate))
						.setEnabled(p.isPriceChange());
				((TextView) pView.findViewById(R.id.txtFreeQty))
						.setVisibility(p.isAllowFree() ? View.VISIBLE
								: View.GONE);

			} else {
				pView.findViewById(R.id.lyOrder).setVisibility(View.GONE);
			}
			((TextView) pView.findViewById(R.id.txtQty))
					.setText(p.getpQty() != 0 ? "" + p.getpQty() : "");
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

	public DoctorSalesActivity getMyActivity() {
		return (DoctorSalesActivity) getActivity();
	}

	/**
	 * Applies each row's entries to its product. The refresh and dismiss after the loop run once,
	 * whatever number of products changed.
	 */
	private void save() {
		for (SalesBean.SaleProduct p : sales) {
			View pView = productView.get(p.getProductId());
			TextView txtQty = (TextView) pView.findViewById(R.id.txtQty);
			TextView txtClosingQty = (TextView) pView
					.findViewById(R.id.txtClosingQty);
			// Starts from the stored receipt quantity. It is replaced by the field's value only
			// when the receipt row is visible and the field is enabled, so a hidden field never
			// resets it.
			int qty = p.getpQty();
			int closingQty = CommonUtils.asInt(
					(TextView) pView.findViewById(R.id.txtClosingQty), 0);
			int orderQty = CommonUtils.asInt(
					(TextView) pView.findViewById(R.id.txtOrderQty), 0);
			int freeQty = CommonUtils.asInt((TextView) pView.findViewById(R.id.txtFreeQty),
					0);
			int rQty = CommonUtils.asInt((TextView) pView.findViewById(R.id.txtReturnQty),
					0);
			int sQty = CommonUtils.asInt(
					(TextView) pView.findViewById(R.id.txtSaleFreeQty), 0);

			if (pView.findViewById(R.id.lySaleQty).getVisibility() == View.VISIBLE) {
				if (((TextView) pView.findViewById(R.id.txtQty)).isEnabled()) {
					qty = CommonUtils.asInt((TextView) pView.findViewById(R.id.txtQty), 0);
					p.setSecondaryEditable(true);
				}
			}

			// sale is derived from opening + receipt - closing - return
			int actQty = qty;
			// For example, opening 10, receipt 5, closing 8 and return 1 give a sale quantity of
			// 10 + 5 - 8 - 1 = 6.
			if (getMyActivity().getPartyType().getSales() != 2) {
				actQty = p.getOp() + qty - closingQty - rQty;
			} else {
				// In mode 2 these fields are hidden, so the stored values are restored. This stops
				// the zero fallbacks read above from counting as a change, and the sale quantity
				// equals the receipt.
				closingQty = p.getClosingBal();
				rQty = p.getReturnQty();
				sQty = p.getSaleQtyFree();
			}

			// Writes back only when at least one figure differs from the bean. Both amounts are
			// rounded to 2 places: receipt 5 at price 12.5 gives pSale 62.5, and sale quantity 6
			// gives value 75.0.
			if (actQty != p.getQty() || qty != p.getpQty()
					|| closingQty != p.getClosingBal() || rQty != p.getReturnQty() || sQty != p.getSaleQtyFree()) {
				p.setpQty(qty);
				p.setpSale(CommonUtils.round(qty * p.getPrice(), 2));
				p.setValue(CommonUtils.round(actQty * p.getPrice(), 2));
				p.setQty(actQty);
				p.setClosingBal(closingQty);
				p.setReturnQty(rQty);
				p.setSaleQtyFree(sQty);
				getMyActivity().updateSaleQty(p);
			}
			// Order and free quantities are copied whenever the order section is shown, even when
			// nothing else changed, and are not passed through updateSaleQty. An edited order rate
			// is copied when the product allows its price to change; the field shows the rate
			// rounded, so an untouched or emptied field keeps it.
			if (pView.findViewById(R.id.lyOrder).getVisibility() == View.VISIBLE) {
				p.setOrderQty(orderQty);
				p.setFreeQty(freeQty);
				TextView txtOrderRate = (TextView) pView.findViewById(R.id.txtOrderRate);
				if (txtOrderRate.isEnabled() && !CommonUtils.format(p.getOrderRate()).equals(CommonUtils.getString(txtOrderRate)))
					p.setOrderRate(CommonUtils.asDouble(txtOrderRate, p.getOrderRate()));
			}
		}
		// The listener is told only after every product is updated, so it sees the whole batch at
		// once.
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
