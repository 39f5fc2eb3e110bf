/*
 * Shows one stored order so it can be read without a connection. The header fields come from the
 * fragment arguments, and the product lines come from the database service by orderId and are
 * drawn by ProductAdapter. onActivityCreated reads the arguments and creates the adapter, then
 * bindView fills the header and swaps in the lines. The share menu item passes the order's date
 * and id to ReportAsyncTask. Two helpers can change an order's status: updateStatus sends a
 * request to the server, and selectStatus writes a value chosen in a dialog into the activity's
 * order and a button.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.OrderActivity;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.PartyOrderDetail;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.RequestParam;
import com.garvitro.prx.util.pdf.ReportAsyncTask;
import com.garvitro.prx.util.pdf.ReportParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OfflineOrderDetailsFragment extends AbstractFragment implements View.OnClickListener{

	ProductAdapter mAdapter;
	/**
	 * orderId is the key for the product-line lookup, the PDF report and the status request.
	 */
	int orderId;
	long userId;
	String userName;
	String contactNo;
	String city;
	String area;
	String orderDate;
	String partyName;
	String invoiceNo;


	/**
	 * The host must be OrderActivity, or the cast throws ClassCastException.
	 */
	public OrderActivity getMyActivity() {
		return (OrderActivity) getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);
		getMyActivity().initToolBar(getView(), getMyActivity().getResources().getString(R.string.order_details));
		// A missing int argument reads as 0 and a missing string as null. Most header fields later
		// pass through emptyIfNull before they are shown.
		orderId = getArguments().getInt("orderId");
		userId = getArguments().getLong("userId");
		orderDate = getArguments().getString("orderDate");
		userName = getArguments().getString("userName");
		partyName = getArguments().getString("partyName");
		area = getArguments().getString("AREA");
		city = getArguments().getString("CITY");
		contactNo = getArguments().getString("contact");
		invoiceNo = getArguments().getString("invoiceNo");
		// Header and product lines are all local, so the order shows without a connection too.
		ListView lst = (ListView) getView().findViewById(R.id.contactLst);
		List<PartyOrderDetail> lstContact = new ArrayList<PartyOrderDetail>();
		// These lines only seed the adapter. bindView loads them again and replaces the adapter's
		// contents.
		lstContact = getMyActivity().getDbService().getDetail(orderId);
		mAdapter = new ProductAdapter(getAppActivity(), R.layout.order_detail_list_item, lstContact);
		lst.setAdapter(mAdapter);
		bindView();
	}


	/**
	 * Fills the header text views from the arguments and swaps in freshly loaded product lines. It
	 * needs mAdapter to exist, so it runs only after onActivityCreated creates it.
	 */
	public void bindView(){
		List<PartyOrderDetail> lstContact = new ArrayList<PartyOrderDetail>();
		lstContact = getMyActivity().getDbService().getDetail(orderId);
		getDbService().getUserById("reportee",userId);
		((TextView) getView().findViewById(R.id.txtName)).setText(CommonUtils.capitalizeString("" +CommonUtils.emptyIfNull(getArguments().getString("partyName")) ));
		((TextView) getView().findViewById(R.id.lblDcrDate)).setText(CommonUtils.capitalizeString("" +CommonUtils.formatDateForDisplay(CommonUtils.toDate(orderDate), "dd-MM-yyyy") ));

		// The remark is shown only when it is non-null, not the literal "null" and not empty.
		// Otherwise the view keeps its layout text.
		if (getArguments().getString("remark") != null && ! getArguments().getString("remark").equals("null")&& ! getArguments().getString("remark").isEmpty()){
			((TextView) getView().findViewById(R.id.txtRemark)).setText(getMyActivity().getResources().getString(R.string.remark) +" : " +getArguments().getString("remark"));
		}
		// The status is followed by the invoice number in brackets, so status "Pending" with
		// invoice "17" shows "Pending (17)". A missing invoice gives "Pending ()".
		if (getArguments().getString("status") != null && ! getArguments().getString("status").equals("null")){
			((TextView) getView().findViewById(R.id.txtStatus)).setText(getArguments().getString("status") + " (" +CommonUtils.emptyIfNull(invoiceNo) +")");
		}
		((TextView) getView().findViewById(R.id.txt_area)).setText(CommonUtils.capitalizeString(CommonUtils.emptyIfNull(area) +CommonUtils.emptyIfNull(city)));
		((TextView) getView().findViewById(R.id.txt_contact)).setText(CommonUtils.capitalizeString("" + CommonUtils.emptyIfNull(contactNo)));
		((TextView) getView().findViewById(R.id.txt_party)).setText(CommonUtils.capitalizeString("" + CommonUtils.emptyIfNull(userName)));

		mAdapter.clear();
		mAdapter.addAll(lstContact);
	}

	@Override
	protected int getResourceId() {
		return R.layout.order_detail_fragment;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is inflated before super, so the share action sits ahead of any items the
		// superclass adds.
		inflater.inflate(R.menu.menu_order_details, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_share:
				shareOrderReportAsPDF();
				break;

			default:
				break;

		}
		// The superclass result is returned, so selections not handled here can still be handled
		// further up.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The report is built off the UI thread from the parsed order date and this order's id.
	 */
	private void shareOrderReportAsPDF() {
		new ReportAsyncTask(getMyActivity(), ReportAsyncTask.ORDER_REPORT)
				.execute(new ReportParam(CommonUtils.toDate(orderDate), orderId));
	}

	private void updateStatus(String status) {

		// The order id and the status travel in the request path's query string.
		RequestParam requestParam = new RequestParam("order/updateStatus?orderId=" + orderId + "&status=" + status);

		HttpTask.Result<JSONObject> callback = new HttpTask.Result<JSONObject>() {

			@Override
			public void onException(Throwable execption) {
				// Once the fragment's view is gone, a failure is dropped silently instead of
				// toasting on a dead screen.
				if (getView() == null) return;
				Toast.makeText(getMyActivity(), "Error updating order status", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onComplete(JSONObject output) {
				// A reply that comes after the screen was left is dropped.
				if (getView() == null) return;
				try {
					// The reply must carry a boolean "responseObject". False shows the server's
					// "reasonCode", and a missing key throws inside the try and ends in the
					// generic toast.
					Boolean results = output.getBoolean("responseObject");

					if (results) {
						Toast.makeText(getMyActivity(), "Order Saved !!", Toast.LENGTH_LONG).show();
					} else
						DialogHelper.showError(getMyActivity(), "Error saving order status", output.getString("reasonCode"));
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getMyActivity(), "Error updating order", Toast.LENGTH_SHORT).show();
				}
			}
		};

		PartyDeliveryHttpTask task = new PartyDeliveryHttpTask(getMyActivity(), false, true, callback);
		// The thread pool executor lets this request run alongside other AsyncTasks instead of
		// queueing behind them on the serial default.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestParam);
	}

	private void selectStatus(final int txtViewId) {
		// The status choices are the code values of type "STATUS", in the order the database
		// service returns them.
		final List<CodeValue> type = getDbService().getCodeValue(
				"STATUS");
		String Ids[] = new String[type.size()];
		// -1 leaves no item pre-checked unless the loop below finds a code value whose id equals
		// it.
		int selected = -1;
		DialogInterface.OnClickListener onClickListener =
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int button) {
						if (button == DialogInterface.BUTTON_POSITIVE) {
							ListView lw = ((AlertDialog) dialog).getListView();
							int select = lw.getCheckedItemPosition();
							if (select >= 0) {
								((Button) getView().findViewById(txtViewId)).setText(type.get(select).getValue());
								getMyActivity().getOrder().setStatus(type.get(select).getValue());
							}
							dialog.dismiss();
						}
					}
				};
		// Labels are filled in the same order as type, so a dialog index maps straight to
		// type.get(index).
		for (int i = 0; i < type.size(); i++) {
			Ids[i] = type.get(i).getValue();
			if (type.get(i).getId()== selected) {
				selected = i;
			}

	}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(getMyActivity().getResources().getString(R.string.select_order_status))
				.setSingleChoiceItems(Ids, selected, new DialogInterface.OnClickListener() {
					// Picking an item closes the dialog at once, so the choice applies without a
					// confirm button. The value is written to both the button and the activity's
					// current order.
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						((Button) getView().findViewById(txtViewId)).setText(type.get(which).getValue());
						getMyActivity().getOrder().setStatus(type.get(which).getValue());
					}
				});
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Each row shows a product's name and its optional figures. A figure appears only when its
	 * value is positive, or when the date is present.
	 */
	class ProductAdapter extends ArrayAdapter<PartyOrderDetail> {
		int resourceId;

		public ProductAdapter(Context context, int resourceId, List<PartyOrderDetail> objects) {
			super(context, resourceId, objects);
			this.resourceId = resourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is, so every field below is rewritten to keep values
			// from another line from showing through.
			if (convertView == null)
				convertView = getRowView(parent.getContext(), parent, position);

			PartyOrderDetail item = getItem(position);
			TextView view = (TextView) convertView.findViewById(R.id.txtProduct);
			view.setText(item.getProductName());

			// Non-positive values clear the text instead of hiding the view, so the row keeps its
			// layout spacing.
			if (item.getNetRate() > 0) {
				view = (TextView) convertView.findViewById(R.id.txtNetRate);
				view.setVisibility(View.VISIBLE);
				view.setText(getMyActivity().getResources().getString(R.string.net_rate) +": " + item.getNetRate());
			} else {
				view = (TextView) convertView.findViewById(R.id.txtNetRate);
				view.setText("");
			}

			if (item.getQty() > 0) {
				view = (TextView) convertView.findViewById(R.id.lblQty);
				view.setVisibility(View.VISIBLE);
				view.setText(getMyActivity().getResources().getString(R.string.qty) +": " + item.getQty());
			} else {
				view = (TextView) convertView.findViewById(R.id.lblQty);
				view.setText("");
			}

			if (item.getStock() > 0) {
				view = (TextView) convertView.findViewById(R.id.lblStock);
				view.setVisibility(View.VISIBLE);
				view.setText(getMyActivity().getResources().getString(R.string.stock) +": " + item.getStock());
			} else {
				view = (TextView) convertView.findViewById(R.id.lblStock);
				view.setText("");
			}

			// The expiry date is shown as an abbreviated month name and a four-digit year,
			// separated by a slash.
			if (item.getExDate() != null) {
				view = (TextView) convertView.findViewById(R.id.lblExpDate);
				view.setVisibility(View.VISIBLE);
				view.setText(getMyActivity().getResources().getString(R.string.expire) +": " + CommonUtils.formatDateForDisplay(item.getExDate(), "MMM/yyyy"));
			} else {
				view = (TextView) convertView.findViewById(R.id.lblExpDate);
				view.setText("");
			}

			if (item.getFreeQty() > 0) {
				view = (TextView) convertView.findViewById(R.id.lblFreeQty);
				view.setVisibility(View.VISIBLE);
				view.setText(getMyActivity().getResources().getString(R.string.free_qty) +": " + item.getFreeQty());
			} else {
				view = (TextView) convertView.findViewById(R.id.lblFreeQty);
				view.setText("");
			}

			if (item.getDiscountRate() > 0) {
				view = (TextView) convertView.findViewById(R.id.txtDiscount);
				view.setVisibility(View.VISIBLE);
				// The discount is shown as a bare number, with the percent sign only in the label.
				view.setText(getMyActivity().getResources().getString(R.string.discount) +"(%): " + item.getDiscountRate());
			} else {
				view = (TextView) convertView.findViewById(R.id.txtDiscount);
				view.setText("");
			}
			return convertView;
		}

		/**
		 * Inflating against the parent without attaching lets the ListView's layout parameters
		 * apply while the ListView adds the row itself.
		 */
		public View getRowView(Context context, ViewGroup parent, int position) {
			LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			return mLayoutInflater.inflate(resourceId, parent, false);
		}
	}
}
