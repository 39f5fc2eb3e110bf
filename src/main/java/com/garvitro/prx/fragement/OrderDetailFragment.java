/*
 * Fetches one order from the server by the id in the fragment arguments and shows its party, date,
 * remark, status and product lines. It then lets the user change the status, or approve or reject
 * the order, through the same update endpoint. onActivityCreated checks the connection first and
 * finishes the activity when offline; otherwise it attaches an empty ProductAdapter and starts a
 * request. That request's callback stores header values in the fragment's fields and hands the
 * parsed lines to bindView, which reads those fields and so must follow the parse. Each network
 * callback returns early when the fragment no longer has a view.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.OrderDetailActivity;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.PartyOrderDetail;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailFragment extends AbstractFragment implements View.OnClickListener {

	/**
	 * orderId comes from the arguments; userId is filled from the response's "partyId".
	 */
	long orderId, userId;
	String partyName, userName, remark, status, orderDate, area, city,contactNo,invoiceNo;
	/**
	 * Server-decided flag that shows or hides the approve/reject bar in bindView.
	 */
	boolean canApprove;
	ProductAdapter mAdapter;

	public OrderDetailFragment() {

	}

	public OrderDetailActivity getMyActivity() {
		return (OrderDetailActivity) super.getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		getMyActivity().initToolBar(getView(), getMyActivity().getResources().getString(R.string.order_details));
		orderId = getArguments().getLong("orderId");
		getView().findViewById(R.id.btn_approve).setOnClickListener(this);
		getView().findViewById(R.id.btn_reject).setOnClickListener(this);
		if (!HttpUtils.isOnline(getMyActivity())) {
			Toast.makeText(getMyActivity(), getMyActivity().getResources().getString(R.string.oops_no_internet_connection_found),
					Toast.LENGTH_SHORT).show();
			getMyActivity().finish();
		} else {
			ListView lv = (ListView) getView().findViewById(R.id.contactLst);
			// The adapter starts empty so the list exists before the reply; bindView fills it.
			List<PartyOrderDetail> lst = new ArrayList<>();
			mAdapter = new ProductAdapter(getAppActivity(), R.layout.order_detail_list_item, lst);
			lv.setAdapter(mAdapter);
			// The id goes in as a query value, so order 42 requests
			// "common/getOrderDetailById/?id=42".
			RequestParam requestParam = new RequestParam("common/getOrderDetailById/?id=" + orderId);
			HttpTask.Result<JSONObject> callback = new HttpTask.Result<JSONObject>() {
				@Override
				public void onException(Throwable th) {
					if (getView() == null) return;
					DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error),
							getMyActivity().getResources().getString(R.string.error_while_geting_data) + th.getMessage());
				}

				@Override
				public void onComplete(JSONObject response) {
					// A reply that comes after the screen was left is dropped.
					if (getView() == null) return;
					try {
						// getString throws when a key is missing, which aborts the whole parse and
						// shows the error dialog with nothing bound; a JSON null comes back as the
						// text "null", which bindView checks for.
						partyName = response.getString("partyName");
						userName = response.getString("userName");
						remark = response.getString("remark");
						status = response.getString("status");
						orderDate = response.getString("orderDate");
						userId = response.getLong("partyId");
						area = response.getString("area");
						city = response.getString("city");
						contactNo = response.getString("contactNumber");
						invoiceNo = response.getString("invoiceNo");
						canApprove = response.getBoolean("canApprove");

						List<PartyOrderDetail> lstOrderds = new ArrayList<>();

						JSONArray orderedProducts = response.getJSONArray("orderedProducts");

						if (orderedProducts != null) {
							for (int i = 0; i < orderedProducts.length(); i++) {

								JSONObject oo = orderedProducts.getJSONObject(i);
								PartyOrderDetail productDetail = new PartyOrderDetail();
								productDetail.setProductName(oo.getString("productName"));
								productDetail.setFreeQty(oo.getInt("freeQty"));
								// The expiry is parsed only when present, non-null and non-empty;
								// otherwise it stays unset and the row leaves the expiry text
								// blank.
								if (!oo.isNull("exDate") && !oo.getString("exDate").isEmpty())
									productDetail.setExDate(CommonUtils.toDate(oo.getString("exDate")));
								productDetail.setNetRate(oo.getDouble("netRate"));
								productDetail.setQty(oo.getInt("qty"));
								// A missing or null stockQty gives stock 0; a value getInt cannot
								// read is logged and the stock left unset, without stopping the
								// parse.
								try {
									if(!oo.isNull("stockQty"))
									{
										productDetail.setStock(oo.getInt("stockQty"));}
									else
										productDetail.setStock(0);


								} catch (JSONException e) {
									e.printStackTrace();
								}


								// The discount key must exist or the parse aborts; an empty string
								// gives 0, and getInt reads text such as "12.5" as 12.
								if(!oo.getString("discount").isEmpty()) {
									productDetail.setDiscountRate(oo.getInt("discount"));
								}else {
									productDetail.setDiscountRate(0);
								}
								lstOrderds.add(productDetail);
							}
							bindView(lstOrderds);
						}
					} catch (JSONException ex) {
						DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error),
								getMyActivity().getResources().getString(R.string.error_while_geting_data) + ex.getMessage());
					}
				}
			};
			new PartyDeliveryHttpTask(getMyActivity(), false, true, callback).execute(requestParam);

		}
	}

	public void bindView(List<PartyOrderDetail> lstOrderds) {

		getDbService().getUserById("reportee", userId);

		((TextView) getView().findViewById(R.id.txtName)).setText(CommonUtils.capitalizeString(partyName)+"\n"+area+" "+city);

		((TextView) getView().findViewById(R.id.lblDcrDate)).setText(CommonUtils.capitalizeString(""+CommonUtils.formatDateForDisplay(CommonUtils.toDate(orderDate), "dd-MM-yyyy")));
		 // A server null arrives as the text "null", so it hides the remark instead of showing
		 // that word.
		 if(remark != null && !remark.equals("null"))
			((TextView) getView().findViewById(R.id.txtRemark)).setText(remark);
		 else
			 getView().findViewById(R.id.txtRemark).setVisibility(View.GONE);
		 if(status != null && !status.equals("null"))
			 ((TextView) getView().findViewById(R.id.txtStatus)).setText(status);

		// The status picker is offered only while the status is "new", in any letter case.
		if("new".equalsIgnoreCase(status)) {
			getView().findViewById(R.id.btnStatus).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.btnStatus).setOnClickListener(this);
		}
		else
			getView().findViewById(R.id.btnStatus).setVisibility(View.GONE);
		 // With an invoice number, the status reads like "Billed (INV1)", replacing the plain
		 // status set above.
		 if(invoiceNo != null && !invoiceNo.equals("null"))
			 ((TextView) getView().findViewById(R.id.txtStatus)).setText(status+" ("+invoiceNo+")");

		((TextView) getView().findViewById(R.id.txt_area)).setText(CommonUtils.capitalizeString(CommonUtils.emptyIfNull(area)+CommonUtils.emptyIfNull(city)));
		((TextView) getView().findViewById(R.id.txt_contact)).setText(CommonUtils.capitalizeString(""+ CommonUtils.emptyIfNull(contactNo)));
		((TextView) getView().findViewById(R.id.txt_party)).setText(CommonUtils.capitalizeString(""+CommonUtils.emptyIfNull(userName)));
		// clear then addAll replaces the lines, and the list refreshes from the adapter.
		mAdapter.clear();
		mAdapter.addAll(lstOrderds);
		if(canApprove)
			((LinearLayout) getView().findViewById(R.id.btn_approval)).setVisibility(View.VISIBLE);
		else
			((LinearLayout) getView().findViewById(R.id.btn_approval)).setVisibility(View.GONE);
	}

	@Override
	protected int getResourceId() {
		return R.layout.order_detail_fragment;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_order_details, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Share is handled here; every item then also goes to the superclass.
		if(item.getItemId() == R.id.action_share) {
			shareScreenshot();
		}
		return super.onOptionsItemSelected(item);
	}

	private void shareScreenshot() {
		getMyActivity().takeScreenShotAndShare(getView(), "Order Detail/s");
	}

	/**
	 * Sends the chosen status text and shows it at once, before the reply is checked; on success
	 * the activity finishes, otherwise the server's "reasonCode" is shown. The thread-pool
	 * executor lets this run alongside other tasks instead of waiting in the serial queue.
	 */
	private void updateStatus(final String status) {
		RequestParam requestParam = new RequestParam("order/updateStatus?orderId="+orderId+"&status="+status);
		HttpTask.Result<JSONObject> callback = new HttpTask.Result<JSONObject>() {
			@Override
			public void onException(Throwable th) {
				if (getView() == null) return;
				Toast.makeText(getMyActivity(), "Error updating order status", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(JSONObject response) {
				if (getView() == null) return;
				try {
					((TextView) getView().findViewById(R.id.txtStatus)).setText(status);
					if(response.getBoolean("success")) {
						Toast.makeText(getMyActivity(), "Status updated !!", Toast.LENGTH_LONG).show();
						getMyActivity().finish();
					} else {
						DialogHelper.showError(getMyActivity(), "Error saving order status", response.getString("reasonCode"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getMyActivity(), "Error updating order", Toast.LENGTH_SHORT).show();
				}
			}
		};
		PartyDeliveryHttpTask task = new PartyDeliveryHttpTask(getMyActivity(), false, true, callback);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestParam);
	}

	/**
	 * Lists the "STATUS" code values from the local database; picking one sends it through
	 * updateStatus at once and closes the dialog.
	 */
	private void selectStatus(final int txtViewId) {
		final List<CodeValue> codeValues = getDbService().getCodeValue("STATUS");
		String[] arr = new String[codeValues.size()];
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						int pos = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
						if (pos >= 0) {
							Button btnView = (Button) getView().findViewById(txtViewId);
							btnView.setText(codeValues.get(pos).getValue());
							updateStatus(codeValues.get(pos).getValue());
						}
						dialog.dismiss();
						break;
				}
			}
		};
		// -1 leaves no row preselected unless a code value's id is -1.
		int checkedItem = -1;
		for (int i = 0; i < codeValues.size(); i++) {
			arr[i] = codeValues.get(i).getValue();
			if (codeValues.get(i).getId() == checkedItem) {
				checkedItem = i;
			}
		}
		new AlertDialog.Builder(getActivity())
				.setTitle(getMyActivity().getResources().getString(R.string.select_order_status))
				.setSingleChoiceItems(arr, checkedItem, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped index in arr, which follows codeValues order.
						updateStatus(codeValues.get(which).getValue());
						dialog.dismiss();
					}
				})
				.create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnStatus:
				selectStatus(R.id.txtStatus);
				break;
			// Approve sends status 2 and reject sends 1 to the same update endpoint.
			case R.id.btn_approve:
				changeApprovalStatus(2);
				break;
			case R.id.btn_reject:
				changeApprovalStatus(1);
				break;
		}
	}

	/**
	 * On success this shows a toast and goes back; on failure it shows the server's "message", and
	 * a malformed reply or failed call shows an error dialog.
	 */
	private void changeApprovalStatus(int status) {
		RequestParam requestParam = new RequestParam("order/updateStatus?orderId="+orderId+"&status="+status);
		HttpTask.Result<JSONObject> callback = new HttpTask.Result<JSONObject>() {
			@Override
			public void onException(Throwable th) {
				if (getView() == null) return;
				DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error)+" ",
						getMyActivity().getResources().getString(R.string.error_while_geting_data)+" "+th.getMessage());
			}

			@Override
			public void onComplete(JSONObject response) {
				if (getView() == null) return;
				new HashMap<>();
				try {
					if(response.getBoolean("success")) {
						Toast.makeText(getMyActivity(), R.string.update_successful, Toast.LENGTH_LONG).show();
						getMyActivity().onBackPressed();
					} else {
						Toast.makeText(getMyActivity(), response.getString("message"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error)+" ",
							getMyActivity().getResources().getString(R.string.error_while_geting_data)+" "+e.getMessage());
				}
			}
		};
		PartyDeliveryHttpTask task = new PartyDeliveryHttpTask(getMyActivity(), false, true, callback);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestParam);
	}

	/**
	 * Rows for order lines; each value is labelled and shown only when positive or present,
	 * otherwise its text is blanked.
	 */
	class ProductAdapter extends ArrayAdapter<PartyOrderDetail> {

		int resourceId;

		public ProductAdapter(Context context, int resourceId, List<PartyOrderDetail> lst) {
			super(context, resourceId, lst);
			this.resourceId = resourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; every field is rewritten below so no old line's values
			// remain. Visibility is only ever set to visible, and blank text stands in for hiding.
			if (convertView == null) {
				convertView = getRowView(parent.getContext(), parent, position);
			}
			PartyOrderDetail productDetail = getItem(position);
			((TextView) convertView.findViewById(R.id.txtProduct)).setText(productDetail.getProductName());
			if (productDetail.getNetRate() > 0) {
				convertView.findViewById(R.id.txtNetRate).setVisibility(View.VISIBLE);
				((TextView) convertView.findViewById(R.id.txtNetRate)).setText(getMyActivity().getResources().getString(R.string.net_rate)+": " + productDetail.getNetRate());
			} else
				((TextView) convertView.findViewById(R.id.txtNetRate)).setText("");
			if (productDetail.getQty() > 0) {
				convertView.findViewById(R.id.lblQty).setVisibility(View.VISIBLE);
				((TextView) convertView.findViewById(R.id.lblQty)).setText(getMyActivity().getResources().getString(R.string.qty)+": " + productDetail.getQty());
			} else
				((TextView) convertView.findViewById(R.id.lblQty)).setText("");
			if (productDetail.getStock() > 0) {
				convertView.findViewById(R.id.lblStock).setVisibility(View.VISIBLE);
				((TextView) convertView.findViewById(R.id.lblStock)).setText(getMyActivity().getResources().getString(R.string.stock)+": " + productDetail.getStock());
			} else
				((TextView) convertView.findViewById(R.id.lblStock)).setText("");
			if(productDetail.getExDate() != null) {
				convertView.findViewById(R.id.lblExpDate).setVisibility(View.VISIBLE);
				((TextView) convertView.findViewById(R.id.lblExpDate)).setText(getMyActivity().getResources().getString(R.string.expire)+": "+ CommonUtils.formatDateForDisplay(productDetail.getExDate(), "MMM/yyyy"));
			} else
				((TextView) convertView.findViewById(R.id.lblExpDate)).setText("");
			if (productDetail.getFreeQty() > 0) {
				convertView.findViewById(R.id.lblFreeQty).setVisibility(View.VISIBLE);
				((TextView) convertView.findViewById(R.id.lblFreeQty)).setText(getMyActivity().getResources().getString(R.string.free_qty)+": " + productDetail.getFreeQty());
			} else
				((TextView) convertView.findViewById(R.id.lblFreeQty)).setText("");
			if(productDetail.getDiscountRate()>0){
				convertView.findViewById(R.id.txtDiscount).setVisibility(View.VISIBLE);
				((TextView) convertView.findViewById(R.id.txtDiscount)).setText(getMyActivity().getResources().getString(R.string.discount)+"(%): "+ productDetail.getDiscountRate());
			}else
				((TextView) convertView.findViewById(R.id.txtDiscount)).setText("");
			return convertView;
		}

		public View getRowView(Context ctx, ViewGroup parent, int position) {
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated against the parent for layout params but not attached, since the ListView
			// adds the row itself.
			View row = inflater.inflate(resourceId, parent, false);
			return row;
		}
	}
}
