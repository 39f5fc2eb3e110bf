/*
 * Lets the user change one order's status together with its invoice number, tracking id and
 * shipping info. onActivityCreated loads the order and fills the views. Tapping the status text
 * opens a single-choice dialog that only changes the pending `status` field. save copies `status`
 * and the three text fields into the same order object, writes it, marks it for sync and closes
 * the activity. The activity is also closed at once when no order can be loaded.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.OrderStatusActivity;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.PartyOrder;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Calendar;
import java.util.List;

/**
 * Updates the status of a stored order (local id in "order_id"): the new status is picked from the
 * STATUS code values, with invoice number, tracking id and shipping info. The order is saved
 * locally and queued for sync.
 */
public class OrderStatusFragment extends AbstractFragment implements View.OnClickListener {

	/**
	 * Loaded in onActivityCreated and edited in place by save; when it is null the activity is
	 * already finishing.
	 */
	PartyOrder order;
	/**
	 * The pending status shown on screen. It can differ from order.getStatus() until save runs. It
	 * is seeded from the order only while null, so a choice already made survives a second
	 * onActivityCreated on the same instance.
	 */
	String status;

	protected OrderStatusActivity getMyActivity() {
		return (OrderStatusActivity) getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getMyActivity().initToolBar(getView(), getResources().getString(R.string.update_status));
		// A missing arguments bundle or key gives -1. Any id of 0 or below skips the database
		// lookup and counts as not found.
		int orderId = getArguments() == null ? -1 : getArguments().getInt("order_id", -1);
		order = orderId > 0 ? getDbService().getPartyOrderById(orderId) : null;
		if (order == null) {
			Toast.makeText(getMyActivity(), getResources().getString(R.string.unable_to_retrieve_order_information), Toast.LENGTH_LONG).show();
			// The return after finish stops the views below from being filled from a null order.
			getMyActivity().finish();
			return;
		}
		if (status == null) {
			status = order.getStatus();
		}
		((TextView) getView().findViewById(R.id.txtParty)).setText(CommonUtils.emptyIfNull(order.getPartyName()));
		((TextView) getView().findViewById(R.id.txtOrderDate)).setText(CommonUtils.formatDateForDisplay(order.getOrderDate())
				+ "  " + CommonUtils.format(order.getOrderAmount()));
		((TextView) getView().findViewById(R.id.txtStatus)).setText(CommonUtils.emptyIfNull(status));
		((EditText) getView().findViewById(R.id.txtInvoiceNumber)).setText(CommonUtils.emptyIfNull(order.getInvoiceNo()));
		((EditText) getView().findViewById(R.id.txtTrackingId)).setText(CommonUtils.emptyIfNull(order.getTrackingId()));
		((EditText) getView().findViewById(R.id.txtShippingInfo)).setText(CommonUtils.emptyIfNull(order.getShippingInfo()));
		// The status text acts as a button that opens selectStatus.
		getView().findViewById(R.id.txtStatus).setOnClickListener(this);
		getView().findViewById(R.id.btnSave).setOnClickListener(this);
	}

	private void selectStatus() {
		final List<CodeValue> codeValues = getDbService().getCodeValue("STATUS");
		String[] arr = new String[codeValues.size()];
		// -1 leaves no item checked when the current status is not in the list. This includes a
		// null status, since equalsIgnoreCase(null) is false.
		int checked = -1;
		for (int i = 0; i < codeValues.size(); i++) {
			arr[i] = codeValues.get(i).getValue();
			// The match ignores case. If several values match, the last one is checked.
			if (arr[i].equalsIgnoreCase(status)) {
				checked = i;
			}
		}
		new AlertDialog.Builder(getActivity())
				.setTitle(getResources().getString(R.string.select_order_status))
				.setSingleChoiceItems(arr, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only the pending status and its label change here; the order itself is
						// untouched until save.
						status = codeValues.get(which).getValue();
						((TextView) getView().findViewById(R.id.txtStatus)).setText(status);
					}
				}).create().show();
	}

	private void save() {
		// This can happen when the order had no status and none was picked.
		if (CommonUtils.isEmpty(status)) {
			Toast.makeText(getMyActivity(), getResources().getString(R.string.select_order_status), Toast.LENGTH_SHORT).show();
			return;
		}
		// The previous status is kept as last status when the status changes.
		if (!status.equalsIgnoreCase(order.getStatus())) {
			// Because the check ignores case, a case-only difference such as "shipped" against
			// "Shipped" counts as unchanged. Last status, status, date and the stored spelling all
			// stay as they were.
			order.setLastStatus(order.getStatus());
			order.setStatus(status);
			order.setStatusUpdateDate(Calendar.getInstance().getTime());
		}
		// The three text fields are written on every save, whether or not the status changed.
		order.setInvoiceNo(CommonUtils.getString((EditText) getView().findViewById(R.id.txtInvoiceNumber)));
		order.setTrackingId(CommonUtils.getString((EditText) getView().findViewById(R.id.txtTrackingId)));
		order.setShippingInfo(CommonUtils.getString((EditText) getView().findViewById(R.id.txtShippingInfo)));
		// The write comes before sync("order", id), which uses the id that the order already had
		// when it was loaded.
		getDbService().insertUpdateOrder(order);
		getDbService().sync("order", order.getId());
		// Asks the app to push queued changes now instead of waiting for the next scheduled sync.
		SyncImpl.forceSyncInBackground(getMyActivity().getMyApp());
		Toast.makeText(getMyActivity(), getResources().getString(R.string.update_successful), Toast.LENGTH_LONG).show();
		getMyActivity().finish();
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view are ignored.
		switch (v.getId()) {
			case R.id.txtStatus:
				selectStatus();
				break;
			case R.id.btnSave:
				save();
				break;
		}
	}

	@Override
	protected int getResourceId() {
		return R.layout.fragment_order_status;
	}
}
