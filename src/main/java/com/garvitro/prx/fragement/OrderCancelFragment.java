/*
 * Shows an existing party order from the local database as editable rows of order and free
 * quantities, and on the save action marks that order cancelled and, when it has no invoice
 * number, stores a new order built from the entered quantities. onActivityCreated reads the order
 * id from the launching intent and builds the rows through bindView only for an id above zero.
 * save later finds each row again through expView by product id. save fills orderbean and orderAmt
 * before it calls saveNewOrder, which reads both, so the detail loop must run first.
 */
package com.garvitro.prx.fragement;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.OrderCancelActivity;
import com.garvitro.prx.activity.OrderListActivity;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.model.PartyOrder;
import com.garvitro.prx.model.PartyOrderDetail;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OrderCancelFragment extends AbstractFragment implements View.OnClickListener {

	PartyOrder order;
	int orderId;
	/**
	 * Running total of quantity times product net rate, rebuilt from zero on each save and copied
	 * into the new order's amount.
	 */
	double orderAmt = 0;

	PartyOrderDetail detail;
	List<PartyOrderDetail> lst;

	/**
	 * Product id to its inflated row; two lines with the same product id leave only the last row
	 * in the map, and save then reads that row for both.
	 */
	Map<Integer, View> expView = new HashMap<Integer, View>();

	public OrderCancelFragment() {

	}

	/**
	 * The replacement order; save adds every reloaded line to it, whatever its quantity.
	 */
	PartyOrder orderbean;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		getMyActivity().initToolBar(getView(), getMyActivity().getResources().getString(R.string.order_cancel));
		getMyActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		orderbean = new PartyOrder();
		// -1 is returned when the extra is absent; any id of zero or less leaves order null and no
		// rows built.
		orderId = getMyActivity().getIntent().getIntExtra("order_id", -1);
		if(orderId>0){
			order = getDbService().getPartyOrderById(orderId);
			bindView();
		}

	}

	protected OrderCancelActivity getMyActivity() {
		return (OrderCancelActivity) super.getActivity();
	}

	private void bindView()
	{
		order = getDbService().getPartyOrderById(orderId);
		((TextView) getView().findViewById(R.id.detailDate)).setText(CommonUtils.formatDateForDisplay(order
				.getOrderDate(),"dd-MMM-yyyy") );
		((TextView) getView().findViewById(R.id.detailChemist)).setText(order
				.getPartyName());
		((TextView) getView().findViewById(R.id.detailRemark)).setText(
                CommonUtils.emptyIfNull(order
						.getRemark()));
		LinearLayout layout = (LinearLayout) getView().findViewById(
				R.id.layOrder);
		// one editable row per ordered product, keyed by product id
		lst = new ArrayList<>(getProducts());
		for (Iterator<PartyOrderDetail> iterator = lst.iterator(); iterator
				.hasNext();) {
			PartyOrderDetail detail = iterator.next();
			// Inflated without a parent; addView below attaches it to the order layout.
			View v = LayoutInflater.from(getMyActivity()).inflate(
					R.layout.layout_order_cancel, null);
			((TextView) v.findViewById(R.id.lblProductName)).setText(detail
					.getProductName());
			((EditText) v.findViewById(R.id.txtOrderQty))
					.setText(detail.getQty() + "");
			((EditText) v.findViewById(R.id.txtFreeQty)).setText(detail
					.getFreeQty() + "");

			expView.put(detail.getProductId(), v);
			layout.addView(v);
		}
	}

	/**
	 * Returns a separate list holding the order's details.
	 */
	private List<PartyOrderDetail> getProducts() {
		List<PartyOrderDetail> lst = new ArrayList<PartyOrderDetail>();
		for (PartyOrderDetail selDetail : order.getLstDetails()) {
			lst.add(selDetail);
		}
		return lst;
	}

	private void save() {
		Product productById;

		// The order's lines are reloaded, so the quantities below go onto copies and the cancelled
		// order keeps its own.
		lst = getDbService().getDetail(orderId);
		// Reset so the total covers only this save.
		orderAmt = 0;
		for (Iterator<PartyOrderDetail> iterator = lst.iterator(); iterator
				.hasNext();) {
			PartyOrderDetail detail = iterator.next();
			// Quantities are written onto the reloaded copy of this order's line.
			this.detail = detail;
			// Each reloaded line needs a row from bindView; a product with no row gives null here
			// and fails on the next call.
			View v = expView.get(detail.getProductId());

			// 0 is passed as the default value for each field.
			int ordQty = CommonUtils.asInt((EditText) v
					.findViewById(R.id.txtOrderQty), 0);
			int freeQty = CommonUtils.asInt((EditText) v
					.findViewById(R.id.txtFreeQty), 0);
			this.detail.setQty(ordQty);
			this.detail.setFreeQty(freeQty);
			productById = getDbService().getProductById(this.detail.getProductId());
			// Only the order quantity is priced; free quantity adds nothing. For example, qty 3 at
			// net rate "12.5" adds 37.5.
			orderAmt += (this.detail.getQty() * CommonUtils
					.asDouble(productById.getNetRate()));

			// Zero-quantity lines still go into the new order, but only lines with an order
			// quantity above zero are written back to the database.
			orderbean.addLstDetails(this.detail);

			if(ordQty>0) {
				getDbService().insertUpdateOrderDetail(this.detail);
			}
		}
		// The cancelled order is saved, queued for sync under "order" with its id, and then a
		// background sync is started.
		order.setStatus("Cancel");
		getDbService().insertUpdateOrder(order);
		getDbService().sync("order", order.getId());
		SyncImpl.forceSyncInBackground(getMyActivity().getMyApp());
		// orders not yet invoiced are re-created with the remaining quantities
		if(order.getInvoiceNo()==null || order.getInvoiceNo().isEmpty()) {
			saveNewOrder(order);
		}



	}

	private void saveNewOrder(PartyOrder order){

		// Party, location and remark come from the cancelled order, while date and time are taken
		// now; the time uses "HHmm", so 14:05 becomes "1405".
		orderbean.setRemark(order.getRemark());
		orderbean.setStatus("New");
		orderbean.setPartyType(order.getPartyType());
		orderbean.setOrderDate(new Date());
		orderbean.setOrderTime(CommonUtils.formatDateForDisplay(Calendar.getInstance()
						.getTime(), "HHmm"));
		orderbean.setLat(order.getLat());
		orderbean.setLongitude(order.getLongitude());
		orderbean.setPartyName(order.getPartyName());
		orderbean.setPartyRemoteId(order.getRemoteId());
		orderbean.setAreaId(order.getAreaId());
		orderbean.setPartyId(order.getPartyId());
		orderbean.setOrderAmount(orderAmt);
		orderbean.setRemark(order.getRemark());

		// The new order is stored and synced only when its amount is positive, so all-zero
		// quantities or zero net rates create no order.
		if(orderbean.getOrderAmount()>0)
		{
			getDbService().insertUpdateOrder(orderbean);
			getDbService().sync("order", orderbean.getId());
			SyncImpl.forceSyncInBackground(getMyActivity().getMyApp());
		}
	}

	/**
	 * Builds a fresh detail from the selected one, copying quantities, order id, expiry, stock and
	 * product, and saves it; id and net rate are not copied.
	 */
	private void saveOrderDetail(PartyOrderDetail selDetail) {
		PartyOrderDetail detail = new PartyOrderDetail();
		detail.setQty(selDetail.getQty());
		detail.setFreeQty(selDetail.getFreeQty());
		detail.setOrderId(selDetail.getOrderId());
		detail.setExDate(selDetail.getExDate());
		detail.setStock(selDetail.getStock());
		detail.setProductName(selDetail.getProductName());
		detail.setProductId(selDetail.getProductId());
		getDbService().insertUpdateOrderDetail(detail);
	}

	@Override
	protected int getResourceId() {
		return R.layout.order_cancel;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}

	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.main_action_add_contact, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// save runs on the calling thread, then the order list opens and this screen finishes;
		// true is returned for every item.
		if (item.getItemId() == R.id.action_save_contact) {
			save();
			startActivity(new Intent(this.getMyActivity(),
					OrderListActivity.class));
			getMyActivity().finish();
		}
		return true;

	}
}
