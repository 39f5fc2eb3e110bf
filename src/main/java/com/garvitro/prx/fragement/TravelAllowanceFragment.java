/*
 * Shows and edits a travel allowance request, keeping its state in the TravelAllowanceBean held by
 * the host activity rather than in this fragment. On creation it either fetches an existing
 * request by the intent's id or starts a blank bean, then bindView copies the bean into the views
 * and wires the buttons according to the approve flag and status. Dates reach the bean at once
 * from the picker callback, while text fields are copied back by bindModal just before save
 * validates and posts the bean as JSON. Approvers instead use a remark dialog that posts a status
 * change, and any successful server reply closes the activity.
 */
package com.garvitro.prx.fragement;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.activity.TravelAllowanceActivity;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.TravelAllowanceBean;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.RequestParam;
import com.garvitro.prx.util.general.StringPair;
import com.garvitro.widget.CustomDatePickerDialog;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelAllowanceFragment extends AbstractFragment implements View.OnClickListener {

	private List<CodeValue> expenses;

	/**
	 * The cast requires the host to be a TravelAllowanceActivity; every method here reads and
	 * writes the shared bean through it.
	 */
	protected TravelAllowanceActivity getMyActivity() {
		return (TravelAllowanceActivity) getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		Toolbar toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar);
		getMyActivity().initToolBar(toolbar, getString(R.string.travel_allowance_report));

		setHasOptionsMenu(true);

		// The id comes from the "TRF_ID" extra with -1 as default, so a missing extra, zero or a
		// negative id all lead to the blank-bean branch instead of a server fetch.
		long travelId = getActivity().getIntent().getLongExtra("TRF_ID", -1);

		if (travelId > 0) {
			load(travelId);

		} else {
			getMyActivity().setAllowanceBean(new TravelAllowanceBean());
			bindView();
		}

	}

	/**
	 * Fetches one request and binds only the first parsed entry; if parsing yields an empty list,
	 * nothing is bound and no error is shown.
	 */
	private void load(Long trfId) {

		RequestParam rp = new RequestParam("report/trf/foruser?id=" + trfId);
		HttpTask.Result<JSONObject> httpResult = new HttpTask.Result<JSONObject>() {

			@Override
			public void onException(Throwable t) {
				// The view is gone once the fragment has been torn down, and getResources or the
				// dialog would then act on a dead screen.
				if (getView() == null) return;
				DialogHelper.showError(getMyActivity(), getResources().getString(R.string.error),
						getResources().getString(R.string.error_while_geting_data) + t.getMessage());
			}

			@Override
			public void onComplete(JSONObject result) {
				// A reply that comes after the screen was left is dropped.
				if (getView() == null) return;
				try {
					// getJSONArray throws when "responseListObject" is absent, which lands in the
					// catch below and closes the activity, whereas an empty array only shows an
					// error and keeps the screen open.
					JSONArray responseObj = result.getJSONArray("responseListObject");
					if (responseObj != null && responseObj.length() > 0) {

						List<TravelAllowanceBean> bns = SyncImpl.parseTRF(responseObj);
						if (bns.size() > 0) {
							TravelAllowanceBean data = bns.get(0);
							getMyActivity().setAllowanceBean(data);
							bindView();
						}

					} else {
						DialogHelper.showError(getMyActivity(), getResources().getString(R.string.error),
								getResources().getString(R.string.error_while_geting_data));
					}
				} catch (JSONException e) {
					DialogHelper.showError(getMyActivity(), getResources().getString(R.string.error),
							getResources().getString(R.string.error_while_geting_data) + e.getMessage());
					getMyActivity().finish();
				}
			}
		};
		new PartyDeliveryHttpTask(getMyActivity(), false, true, httpResult).execute(rp);
	}

	private void disAbleAllItems() {

		getView().findViewById(R.id.btn_frm).setEnabled(false);
		getView().findViewById(R.id.btn_to).setEnabled(false);
		getView().findViewById(R.id.txt_place).setEnabled(false);
		getView().findViewById(R.id.txt_advance_amount).setEnabled(false);
		getView().findViewById(R.id.txtRemark).setEnabled(false);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			save();
			break;
		case R.id.btnApprove:
			showApproveRejectionDialog(true);
			break;
		case R.id.btnReject:
			showApproveRejectionDialog(false);
			break;
		case R.id.btn_frm:
			selectDate(true);
			break;
		case R.id.btn_to:
			selectDate(false);
			break;

		}
	}

	/**
	 * Has no body and is not called from anywhere in this class.
	 */
	private void addEditExpenses(String exp) {

	}

	/**
	 * Joins the city values with commas, for example cities "Pune" and "Nashik" give
	 * "Pune,Nashik", and an empty list leaves the place button blank.
	 */
	private void bindCities(final TravelAllowanceBean bean) {

		StringBuilder sb = new StringBuilder();
		for (IdValue city : bean.getCities()) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(city.getValue());
		}
		((Button) getView().findViewById(R.id.txt_place)).setText(sb.toString());

	}

	/**
	 * Rebuilds the expense rows from scratch and sums them, so amounts 100 and 250.5 produce two
	 * rows and "Total: " followed by 350.5 in CommonUtils' format.
	 */
	private void bindExpenses(final TravelAllowanceBean bean) {

		double total = 0;
		LinearLayout ll = (LinearLayout) getView().findViewById(R.id.lyExpense);
		// Clearing first keeps rows from piling up, since the remove handler calls this method
		// again after each deletion.
		ll.removeAllViews();
		for (TravelAllowanceBean.TRFExp exp : bean.getExpenses()) {
			total += exp.getAmnt();
			View view = LayoutInflater.from(getMyActivity()).inflate(R.layout.trf_exp_item, null);

			// the remove button is tagged with the label so it can find the expense
			view.findViewById(R.id.btnRemove).setTag(exp.getLabel());

			view.findViewById(R.id.btnRemove).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String exp = (String) v.getTag();
					TravelAllowanceBean.TRFExp ex0 = getMyActivity().getAllowanceBean().findExp(exp);
					getMyActivity().getAllowanceBean().getExpenses().remove(ex0);
					// Rebinding after the removal refreshes both the rows and the total from the
					// bean, which stays the only record of the expenses.
					bindExpenses(getMyActivity().getAllowanceBean());
				}
			});

			((TextView) view.findViewById(R.id.txtExpenses))
					.setText(exp.getLabel() + " : " + CommonUtils.formatAmount(exp.getAmnt().doubleValue()));
			ll.addView(view);
		}
		((TextView) getView().findViewById(R.id.tv_total)).setText("Total: " + CommonUtils.formatAmount(total));

	}

	/**
	 * Users who can approve get Approve and Reject, and the rest get Save; this is the only place
	 * that registers this fragment as click listener, so onClick only receives ids wired here.
	 */
	private void bindView() {
		final TravelAllowanceBean allwnc = getMyActivity().getAllowanceBean();
		if (allwnc.isCanApprove()) {
			getView().findViewById(R.id.btnApprove).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.btnApprove).setOnClickListener(this);
			getView().findViewById(R.id.btnReject).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.btnReject).setOnClickListener(this);
		} else {
			getView().findViewById(R.id.btnApprove).setVisibility(View.GONE);
			getView().findViewById(R.id.btnReject).setVisibility(View.GONE);
			getView().findViewById(R.id.btnSave).setOnClickListener(this);
			getView().findViewById(R.id.btnSave).setVisibility(View.VISIBLE);
		}
		// Status 2 hides all three action buttons even for approvers, and the date buttons then
		// get no listener, so the dates cannot be changed.
		if (allwnc.getStatus() == 2) {
			getView().findViewById(R.id.btnSave).setVisibility(View.GONE);
			getView().findViewById(R.id.btnApprove).setVisibility(View.GONE);
			getView().findViewById(R.id.btnReject).setVisibility(View.GONE);
		} else if (!allwnc.isCanApprove()) {
			getView().findViewById(R.id.btn_frm).setOnClickListener(this);
			getView().findViewById(R.id.btn_to).setOnClickListener(this);
		}

		View view = getView();
		((Button) getView().findViewById(R.id.btn_frm))
				.setText(CommonUtils.formatDateForDisplay(allwnc.getFromDate()));
		((Button) getView().findViewById(R.id.btn_to))
				.setText(CommonUtils.formatDateForDisplay(allwnc.getToDate()));

		bindCities(allwnc);

		bindExpenses(allwnc);

		((TextView) view.findViewById(R.id.txtExpectedBusiness))
				.setText(allwnc.getExpBusiness() != null && allwnc.getExpBusiness() > 0 ? allwnc.getExpBusiness().toString() : "");

		((EditText) getView().findViewById(R.id.txtPurpose)).setText(CommonUtils.emptyIfNull(allwnc.getPurpose()));

		((TextView) view.findViewById(R.id.txt_advance_amount))
				.setText(allwnc.getAdvanceRequested() != null && allwnc.getAdvanceRequested() > 0 ? allwnc.getAdvanceRequested().toString() : "");

	}

	/**
	 * Copies only the three text fields into the bean; dates are already stored by the picker
	 * callback, and cities and expenses are kept on the bean directly.
	 */
	private void bindModal() {
		final TravelAllowanceBean allwnc = getMyActivity().getAllowanceBean();
		allwnc.setExpBusiness(CommonUtils.asDouble((TextView) getView().findViewById(R.id.txtExpectedBusiness)));
		allwnc.setAdvanceRequested(CommonUtils.asDouble((TextView) getView().findViewById(R.id.txt_advance_amount)));
		allwnc.setPurpose(CommonUtils.getString((TextView) getView().findViewById(R.id.txtPurpose)));

	}

	/**
	 * Sends the new status in the query string and the remark and approved advance as a JSON
	 * "data" parameter, after first checking the network.
	 */
	private void performApproveReject(int status, Double advance, String remarks) {
		if (!HttpUtils.isOnline(getMyActivity())) {
			DialogHelper.showInternetError(getMyActivity());
			return;
		}
		RequestParam rp = new RequestParam("dcr/trf/updateStatus?status=" + status);

		try {
			JSONObject ptjson = new JSONObject();
			ptjson.put("remark", remarks);
			ptjson.put("advanceApprove", advance);
			rp.add(new StringPair("data", ptjson.toString()));

		} catch (Exception e) {
			Toast.makeText(getMyActivity(), "Error Saving " + e.getMessage(), Toast.LENGTH_LONG).show();
			return;
		}

		HttpTask.Result<JSONObject> httpResult = new HttpTask.Result<JSONObject>() {

			@Override
			public void onException(Throwable t) {
				if (getView() == null) return;
				Toast.makeText(getMyActivity(), R.string.error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(JSONObject result) {
				// This guard checks the fragment state and activity instead of getView, so a reply
				// arriving after the fragment is removed or detached is dropped before finish or a
				// dialog is attempted.
				if (isRemoving() || isDetached() || getMyActivity() == null) {
					return;
				}
				try {
					// getBoolean throws when "success" is missing, and that exception is logged
					// and shown by the catch below.
					if (result.getBoolean("success")) {
						Toast.makeText(getMyActivity(), "Travel request Saved !!", Toast.LENGTH_SHORT)
								.show();
						getMyActivity().finish();
					} else {
						DialogHelper.showError(getMyActivity(), "Error Saving", result.getString("message"));
					}
				} catch (Exception e) {

					getMyActivity().getMyApp().log("Error", e);
					DialogHelper.showError(getMyActivity(), getResources().getString(R.string.error),
							e.getMessage());
				}

			}
		};
		new PartyDeliveryHttpTask(getMyActivity(), false, true, httpResult).execute(rp);

	}

	private void onapproveReject() {
		getMyActivity().finish();

	}

	/**
	 * The order matters: the network check comes first, bindModal must run before isValid so the
	 * typed purpose is seen, and only a valid bean is serialised and posted.
	 */
	private void save() {

		if (!HttpUtils.isOnline(getMyActivity())) {
			DialogHelper.showInternetError(getMyActivity());
			return;
		}

		bindModal();
		if (!isValid()) {
			return;
		}
		RequestParam rp = new RequestParam("dcr/trf/save");

		try {
			JSONObject ptjson = toJson(getMyActivity().getAllowanceBean());
			rp.add(new StringPair("data", ptjson.toString()));
		} catch (Exception e) {
			Toast.makeText(getMyActivity(), "Error Saving " + e.getMessage(), Toast.LENGTH_LONG).show();
			return;
		}

		HttpTask.Result<JSONObject> httpResult = new HttpTask.Result<JSONObject>() {

			@Override
			public void onException(Throwable t) {
				if (getView() == null) return;
				Toast.makeText(getMyActivity(), R.string.error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(JSONObject result) {
				if (isRemoving() || isDetached() || getMyActivity() == null) {
					return;
				}
				try {
					if (result.getBoolean("success")) {
						Toast.makeText(getMyActivity(), "Travel request Saved !!", Toast.LENGTH_SHORT)
								.show();
						getMyActivity().finish();
					} else {
						DialogHelper.showError(getMyActivity(), "Error Saving", result.getString("message"));
					}
				} catch (Exception e) {

					getMyActivity().getMyApp().log("Error", e);
					DialogHelper.showError(getMyActivity(), getResources().getString(R.string.error),
							e.getMessage());
				}

			}
		};
		new PartyDeliveryHttpTask(getMyActivity(), false, true, httpResult).execute(rp);

	}

	/**
	 * Builds the save payload with dates in the display format and cities and expenses as arrays
	 * of objects; with org.json a null value, such as an unset advance, leaves its key out.
	 */
	private JSONObject toJson(TravelAllowanceBean alw) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("advanceRequested", alw.getAdvanceRequested());
		obj.put("purpose", alw.getPurpose());
		obj.put("fromDate", CommonUtils.formatDateForDisplay(alw.getFromDate()));
		obj.put("toDate", CommonUtils.formatDateForDisplay(alw.getToDate()));
		obj.put("expectedBusinee", alw.getExpBusiness());

		obj.put("id", alw.getId());

		JSONArray ar = new JSONArray();
		for (IdValue c : alw.getCities()) {
			JSONObject o = new JSONObject();
			o.put("id", c.getId());
			o.put("value", c.getValue());
			ar.put(o);
		}
		obj.put("cities", ar);

		JSONArray ea = new JSONArray();
		for (TravelAllowanceBean.TRFExp exp : alw.getExpenses()) {
			JSONObject e = new JSONObject();
			e.put("expense", exp.getLabel());
			e.put("amount", exp.getAmnt());
			ea.put(e);
		}
		obj.put("expenses", ea);
		return obj;
	}

	/**
	 * Starts the picker on the stored date for that end, or on today when none is set; Calendar
	 * months are zero-based, as the picker expects, so January is passed as 0 and comes back as 0.
	 */
	private void selectDate(final boolean from) {
		final Calendar c = Calendar.getInstance();
		final TravelAllowanceBean bean = getMyActivity().getAllowanceBean();
		if (from && bean.getFromDate() != null) {
			c.setTime(bean.getFromDate());
		}

		if (!from && bean.getToDate() != null) {
			c.setTime(bean.getToDate());
		}

		CustomDatePickerDialog dailog = new CustomDatePickerDialog(getMyActivity(),
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
						// A fresh Calendar keeps the current time of day, and only year, month and
						// day are replaced with the picked values.
						Calendar calendar = Calendar.getInstance();
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, month);
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

						if (from) {
							((TextView) getView().findViewById(R.id.btn_frm))
									.setText(CommonUtils.formatDateForDisplay(calendar.getTime()));
							// The bean is updated at once, so the chosen date survives until save
							// even though bindModal never reads the date buttons.
							bean.setFromDate(calendar.getTime());
						} else {
							((TextView) getView().findViewById(R.id.btn_to))
									.setText(CommonUtils.formatDateForDisplay(calendar.getTime()));
							bean.setToDate(calendar.getTime());
						}
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

		dailog.setTitle(getResources().getString(from ? R.string.select_from_date : R.string.select_to_date));
		dailog.show();
	}

	@Override
	protected int getResourceId() {
		return R.layout.travel_allowance;
	}

	private boolean isValid() {
		TravelAllowanceBean m = getMyActivity().getAllowanceBean();
		if (m.getFromDate() == null) {
			getMyActivity().showAToast(getString(R.string.please_select_from_date));
			return false;
		}
		if (m.getToDate() == null) {
			getMyActivity().showAToast(getString(R.string.please_select_to_date));
			return false;
		}

		// Date.compareTo compares full timestamps, so a to-date equal to or earlier than the
		// from-date is refused and only a strictly later one passes.
		if (m.getToDate().compareTo(m.getFromDate()) <= 0) {
			getMyActivity().showAToast(getString(R.string.please_select_valid_date));
			return false;
		}

		if (m.getCities() == null || m.getCities().isEmpty()) {
			getMyActivity().showAToast(getString(R.string.please_enter_the_place));
			return false;
		}
		// Purpose is read from the bean after bindModal, so a blank purpose field stops the save
		// here.
		if (CommonUtils.isEmpty(m.getPurpose())) {
			getMyActivity().showAToast("Please enter purpose");
			return false;
		}

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * One dialog serves both actions: approving also shows the advance field, prefilled with the
	 * requested advance or left empty when none was requested.
	 */
	private void showApproveRejectionDialog(final boolean isApprove) {

		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.allowance_reject_reason_layout);
		dialog.show();
		// The dialog is shown before lookup, but the views already exist because setContentView
		// ran first.
		final EditText text = (EditText) dialog.findViewById(R.id.txt_advance_approve);
		if (isApprove) {
			dialog.findViewById(R.id.lblApproveAdvance).setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.txt_advance_approve).setVisibility(View.VISIBLE);
			text.setText(getMyActivity().getAllowanceBean().getAdvanceRequested() != null
					? getMyActivity().getAllowanceBean().getAdvanceRequested().toString() : "");

		} else {
			dialog.findViewById(R.id.lblApproveAdvance).setVisibility(View.GONE);
			dialog.findViewById(R.id.txt_advance_approve).setVisibility(View.GONE);
		}

		TextView submit = (TextView) dialog.findViewById(R.id.txt_submit);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String rejectReason = CommonUtils.getString((EditText) dialog.findViewById(R.id.txt_reason));
				// A remark is required for both approve and reject; without it only a toast is
				// shown and the dialog stays open.
				if (CommonUtils.isEmpty(rejectReason)) {
					Toast.makeText(getActivity(), R.string.please_enter_remark, Toast.LENGTH_LONG).show();
				} else {
					// The advance field is read even when rejecting, although it is hidden in that
					// case.
					Double advance = CommonUtils.asDouble((EditText) dialog.findViewById(R.id.txt_advance_approve));
					// status 2 approves the request, 1 rejects it
					performApproveReject(isApprove ? 2 : 1, advance, rejectReason);
					// The dialog closes right after the request is queued, before the server
					// answers, so errors are reported on the main screen.
					dialog.dismiss();
				}
			}
		});
	}

}
