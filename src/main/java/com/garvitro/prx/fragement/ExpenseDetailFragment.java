/*
 * Loads one user's expense report for one date from the server, shows it, and lets an approver
 * approve it, optionally after editing the amounts. onActivityCreated reads "userId", "reportDate"
 * and "userName" from the arguments, starts the details request and wires up the views. The reply
 * fills the shared expense field and calls bindView, which builds the working, misc and total rows
 * and decides which controls appear. The edit icon toggles canEdit through canModify. The approve
 * button sends the on-screen values back through changeApprovalStatus.
 */
package com.garvitro.prx.fragement;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.ExpenseDetailActivity;
import com.garvitro.prx.activity.GalleryAdapter;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.ExpensesBean;
import com.garvitro.prx.model.ExpensesReportBean;
import com.garvitro.prx.model.OrderFiles;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpenseDetailFragment extends AbstractFragment implements View.OnClickListener {

	/**
	 * Report parsed from the details reply; it stays null until onComplete runs, and bindView,
	 * canModify and changeApprovalStatus all read it.
	 */
	ExpensesReportBean expense;
	/**
	 * Edit-mode toggle flipped by each tap on the edit icon; it starts false, so the first tap
	 * unlocks the fields.
	 */
	boolean canEdit;
	Integer userId;
	Date reportDate;

	LinearLayout llWorking;
	TextView txtTa, txtDa, txtTrip, txtTripClaim;
	TextView txtPlan;
	/**
	 * Screen height in pixels, measured in onActivityCreated; bindView scales every text size from
	 * it.
	 */
	int height;
	int width;

	public ExpenseDetailActivity getMyActivity() {
		return (ExpenseDetailActivity) getActivity();
	}

	public static ExpenseDetailFragment newInstance() {
		return new ExpenseDetailFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The details query and the later approval query both use this user and date pair.
		userId = getArguments().getInt("userId");
		reportDate = CommonUtils.toDate(getArguments().getString("reportDate"));
		// When offline the activity is closed, but the view lookups after this if/else still run
		// in both cases.
		if (!HttpUtils.isOnline(getMyActivity())) {
			Toast.makeText(getMyActivity(),
					R.string.oops_no_internet_connection_found,
					Toast.LENGTH_SHORT).show();
			getMyActivity().finish();
		} else {

			// The query carries the user id as u and the formatted report date as f.
			RequestParam url = new RequestParam(
					"report/app/expenses/details/?u=" + userId + "&f="
							+ CommonUtils.format(reportDate));

			HttpTask.Result<JSONObject> result = new HttpTask.Result<JSONObject>() {
				@Override
				public void onException(Throwable exception) {
					// A failure that arrives after the view is gone is ignored, since the dialog
					// needs the screen.
					if (getView() == null) return;
					DialogHelper.showError(
							getMyActivity(),
							getResources().getString(R.string.error),
							getResources().getString(
									R.string.error_while_geting_data)
									+ exception.getMessage());

				}

				@Override
				public void onComplete(JSONObject result) {
					// A reply that comes after the screen was left is dropped.
					if (getView() == null) return;
					JSONObject jObj;
					List<ExpensesBean> expLst = new ArrayList<ExpensesBean>();
					try {
						// A missing "responseObject" key throws JSONException, which goes to the
						// error dialog below, so no partial report is shown.
						jObj = result.getJSONObject("responseObject");
						// The main layout becomes visible only once there is a report to show.
						if (jObj != null) {
							((LinearLayout) getView().findViewById(
									R.id.ll_main)).setVisibility(View.VISIBLE);
							expense = new ExpensesReportBean();
							expense.setDa(jObj.getInt("da"));
							expense.setTa(jObj.getInt("ta"));

							// Null text fields become empty strings, so later setText calls never
							// get null.
							expense.setPlanning(jObj.isNull("planning") ? ""
									: jObj.getString("planning"));
							expense.setTrip(jObj.isNull("trip") ? "" : jObj
									.getString("trip"));
							expense.setCanApprove(jObj
									.getBoolean("canApprove"));
							expense.setCanModify(jObj.getBoolean("canModify"));
							expense.setTotal(jObj.getLong("total"));
							expense.setRemark(jObj.isNull("remark") ? "" : jObj
									.getString("remark"));
							expense.setPlace(jObj.isNull("place") ? "" : jObj
									.getString("place"));
							expense.setStatus(jObj.getInt("status"));
							JSONArray jsonArray = jObj.getJSONArray("images");
							// Each image entry is a single string used as both the URL and the
							// image path. It is marked synced because it already lives on the
							// server.
							for (int i = 0; i < jsonArray.length(); i++) {
								OrderFiles fileImages = new OrderFiles();
								fileImages.setUrl(jsonArray.getString(i));
								fileImages.setImagePath(jsonArray.getString(i));
								fileImages.setSync(true);
								expense.getImages().add(fileImages);

							}
							JSONArray jsonArray1 = jObj
									.getJSONArray("working");
							// Each "working" entry is an id/value pair, stored as type/value.
							for (int i = 0; i < jsonArray1.length(); i++) {
								JSONObject jsonObj = jsonArray1.getJSONObject(i);
								CodeValue cValue = new CodeValue();
								cValue.setType(jsonObj.getString("id"));
								cValue.setValue(jsonObj.getString("value"));
								expense.addItem(cValue);

							}
							// For misc entries the code goes into param1. bindView uses it as the
							// tag of each amount field, and canModify and changeApprovalStatus
							// find the fields by that tag.
							JSONArray jsonArray2 = jObj.getJSONArray("misc");
							for (int i = 0; i < jsonArray2.length(); i++) {
								JSONObject jsonObj = jsonArray2.getJSONObject(i);
								CodeValue cValue = new CodeValue();
								cValue.setType(jsonObj
										.getString("expenseName"));
								cValue.setValue(jsonObj.getString("value"));
								cValue.setParam1(jsonObj.getString("code"));
								expense.addMisc(cValue);

							}
							// bindView uses llWorking and the txt fields assigned further down in
							// this method, so it depends on the reply arriving after those
							// lookups.
							bindView();
						}

					} catch (JSONException e) {
						DialogHelper.showError(
								getMyActivity(),
								getResources().getString(R.string.error),
								getResources().getString(
										R.string.error_while_geting_data)
										+ e.getMessage());
					}

				}
			};
			PartyDeliveryHttpTask orderTaxCalculation = new PartyDeliveryHttpTask(
					getMyActivity(), false, true, result);
			orderTaxCalculation.execute(url);

		}
		// Height is taken in raw pixels. For example, a 1920-pixel-tall screen gives label text of
		// 1920 × 0.006 = 11.52 and value text of 1920 × 0.0065 = 12.48 in bindView.
		Display display = getMyActivity().getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		height = outMetrics.heightPixels;
		width = outMetrics.widthPixels;
		getMyActivity().initToolBar(getView(),
				getMyActivity().getResources().getString(R.string.expense_details));
		((TextView) getView().findViewById(R.id.txt_name))
				.setText(getArguments().getString("userName"));
		llWorking = (LinearLayout) getView().findViewById(R.id.ll_working);
		txtTa = (TextView) getView().findViewById(R.id.txt_ta);
		txtDa = (TextView) getView().findViewById(R.id.txt_da);
		txtTrip = (TextView) getView().findViewById(R.id.txt_trip);
		txtPlan = (TextView) getView().findViewById(R.id.txt_plan);
		txtTripClaim = (TextView) getView().findViewById(R.id.txt_trip_claim);
		((Button) getView().findViewById(R.id.btn_approve))
				.setOnClickListener(this);
		// The reject button is hidden, so only approval (status 2) can be sent from this screen,
		// although its listener is still set.
		getView().findViewById(R.id.btn_reject).setVisibility(View.GONE);
		((Button) getView().findViewById(R.id.btn_reject))
				.setOnClickListener(this);
		((ImageView) getView().findViewById(R.id.btn_edit))
				.setOnClickListener(this);

	}

	/**
	 * Fills the screen from expense and appends rows to the containers, so each call adds another
	 * set of working, misc and total rows. Status 2 is shown as approved, 1 as rejected and any
	 * other value as pending.
	 */
	public void bindView() {

		((TextView) getView().findViewById(R.id.lbl_plan))
				.setTextSize((float) (height * 0.006));
		((TextView) getView().findViewById(R.id.txt_plan))
				.setTextSize((float) (height * 0.0065));
		((TextView) getView().findViewById(R.id.report_date))
				.setTextSize((float) (height * 0.006));

		((TextView) getView().findViewById(R.id.lblExpRemark))
				.setText(CommonUtils
						.emptyIfNull(expense.getRemark()));

		((TextView) getView().findViewById(R.id.lblStatus)).setText(expense
				.getStatus() == 2 ? "Approve" : expense.getStatus() == 1 ? "Rejected"
				: "Pending");

		// Each working entry becomes a read-only label/value row. The weights 0.3 and 1 give the
		// label about 23% of the width (0.3 / 1.3).
		for (CodeValue codeV : expense.getWorking()) {
			LinearLayout childLl = new LinearLayout(getMyActivity());
			childLl.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			childLl.setPadding(5, 5, 5, 5);

			TextView lblType = new TextView(getMyActivity());
			lblType.setText(codeV.getType() + " : ");
			lblType.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.3f));
			lblType.setTextSize((float) (height * 0.006));

			TextView txtValue = new TextView(getMyActivity());
			txtValue.setText(codeV.getValue());
			txtValue.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			txtValue.setTextSize((float) (height * 0.0065));
			txtValue.setTypeface(null, Typeface.BOLD);

			childLl.addView(lblType);
			childLl.addView(txtValue);

			llWorking.addView(childLl);

		}

		// Misc amounts use disabled EditTexts so that canModify can later unlock them in place.
		// The tag from param1 links each field to its CodeValue.
		for (CodeValue codeV : expense.getMisc()) {
			LinearLayout childLl = new LinearLayout(getMyActivity());
			childLl.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			TextView lblType = new TextView(getMyActivity());
			lblType.setText(codeV.getType() + " : ");
			LinearLayout.LayoutParams paramsRemark = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.3f);
			paramsRemark.setMargins(5, 5, 5, 5);
			lblType.setLayoutParams(paramsRemark);
			lblType.setTextSize((float) (height * 0.006));

			EditText txtValue = new EditText(getMyActivity());
			txtValue.setText(codeV.getValue());
			LinearLayout.LayoutParams paramsRemark2 = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			paramsRemark2.setMargins(10, 5, 10, 5);
			txtValue.setLayoutParams(paramsRemark2);
			txtValue.setTextSize((float) (height * 0.0065));
			txtValue.setTag(codeV.getParam1());
			txtValue.setEnabled(false);
			txtValue.setInputType(InputType.TYPE_NULL);

			childLl.addView(lblType);
			childLl.addView(txtValue);

			((LinearLayout) getView().findViewById(R.id.ll_expenses))
					.addView(childLl);

		}

		// The total row reuses the misc layout but has no tag, so it never becomes editable and is
		// not sent on approval.
		LinearLayout childLl = new LinearLayout(getMyActivity());
		childLl.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView lblType = new TextView(getMyActivity());
		lblType.setText("Total : ");
		LinearLayout.LayoutParams paramsRemark = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.3f);
		paramsRemark.setMargins(5, 5, 5, 5);
		lblType.setLayoutParams(paramsRemark);
		lblType.setTextSize((float) (height * 0.006));

		EditText txtValue = new EditText(getMyActivity());
		// The total is shown as the server sent it; edits to other fields do not recompute it.
		txtValue.setText(expense.getTotal() + "");
		LinearLayout.LayoutParams paramsRemark2 = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		paramsRemark2.setMargins(10, 5, 10, 5);
		txtValue.setLayoutParams(paramsRemark2);
		txtValue.setTextSize((float) (height * 0.0065));
		txtValue.setEnabled(false);
		txtValue.setInputType(InputType.TYPE_NULL);

		childLl.addView(lblType);
		childLl.addView(txtValue);

		((LinearLayout) getView().findViewById(R.id.ll_expenses))
				.addView(childLl);

		txtTa.setText(expense.getTa() + "");
		txtDa.setText(expense.getDa() + "");

		txtTrip.setText(expense.getTrip());
		txtTripClaim.setText(expense.getTripClaim());

		txtPlan.setText(CommonUtils.emptyIfNull(expense.getPlanning()));
		((TextView) getView().findViewById(R.id.report_date)).setText(CommonUtils.formatDateForDisplay(reportDate));
		// The edit icon appears only when the report is pending (status 0) and the user may both
		// modify and approve it. In every case TA, DA, trip and trip claim start read-only.
		if (expense.isCanModify() && expense.isCanApprove()
				&& expense.getStatus() == 0) {
			if (expense.isCanModify()) {
				((ImageView) getView().findViewById(R.id.btn_edit))
						.setVisibility(View.VISIBLE);
			}
			txtTa.setEnabled(false);
			txtTa.setInputType(InputType.TYPE_NULL);
			txtDa.setEnabled(false);
			txtDa.setInputType(InputType.TYPE_NULL);
			txtTrip.setEnabled(false);
			txtTrip.setInputType(InputType.TYPE_NULL);
			txtTripClaim.setEnabled(false);
			txtTripClaim.setInputType(InputType.TYPE_NULL);
		} else {
			((ImageView) getView().findViewById(R.id.btn_edit))
					.setVisibility(View.GONE);
			txtTa.setEnabled(false);
			txtTa.setInputType(InputType.TYPE_NULL);
			txtDa.setEnabled(false);
			txtDa.setInputType(InputType.TYPE_NULL);
			txtTrip.setEnabled(false);
			txtTrip.setInputType(InputType.TYPE_NULL);
			txtTripClaim.setEnabled(false);
			txtTripClaim.setInputType(InputType.TYPE_NULL);
		}

		// The approval buttons show only for a pending report that the user may approve.
		if (expense.isCanApprove() && expense.getStatus() == 0) {
			((LinearLayout) getView().findViewById(R.id.btn_approval))
					.setVisibility(View.VISIBLE);
		} else {
			((LinearLayout) getView().findViewById(R.id.btn_approval))
					.setVisibility(View.GONE);
		}
		// The image card appears only when the reply held at least one image. Tapping a thumbnail
		// opens it in a popup together with its position.
		if (!expense.getImages().isEmpty()) {
			getView().findViewById(R.id.cardImage)
					.setVisibility(View.VISIBLE);
			GalleryAdapter galleryAdapter = new GalleryAdapter(
					this.getAppActivity());
			GridView imagegrid = (GridView) getView().findViewById(
					R.id.gridGallery);
			imagegrid.setFastScrollEnabled(true);
			imagegrid.setAdapter(galleryAdapter);
			galleryAdapter.addAll(expense.getImages());
			galleryAdapter.notifyDataSetChanged();
			imagegrid.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					OrderFiles item = (OrderFiles) parent
							.getItemAtPosition(position);
					ImagePopup.viewPopup(ExpenseDetailFragment.this, item,
							position);
				}
			});
		} else {
			getView().findViewById(R.id.cardImage).setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the given image path in a dialog.
	 */
	private void enlargeProfilePicture(String path) {
		DialogHelper.showImage(this.getMyActivity(), path);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_approve:
			changeApprovalStatus(2);
			break;
		case R.id.btn_reject:
			changeApprovalStatus(1);
			break;
		case R.id.btn_edit:
			// Each tap flips canEdit and applies the new state, so the icon alternates between
			// unlocking and relocking the fields.
			if (canEdit) {
				canEdit = false;
				canModify(canEdit);
			} else {
				canEdit = true;
				canModify(canEdit);
			}
		default:
			break;
		}

	}

	/**
	 * True unlocks TA, DA, trip and every misc amount for numeric entry and swaps the edit icon
	 * for a close icon. False disables them again and restores the edit icon. Trip claim is not
	 * unlocked in either case.
	 */
	private void canModify(boolean flag) {
		if (flag) {
			((ImageView) getView().findViewById(R.id.btn_edit))
					.setImageResource(R.drawable.ic_close_grey_500_24dp);
			txtTa.setEnabled(true);
			txtTa.setInputType(InputType.TYPE_CLASS_NUMBER);
			txtDa.setEnabled(true);
			txtDa.setInputType(InputType.TYPE_CLASS_NUMBER);
			txtTrip.setEnabled(true);
			txtTrip.setInputType(InputType.TYPE_CLASS_NUMBER);
			for (CodeValue codeV : expense.getMisc()) {
				((EditText) getView().findViewWithTag(codeV.getParam1()))
						.setEnabled(true);
				((EditText) getView().findViewWithTag(codeV.getParam1()))
						.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
		} else {
			((ImageView) getView().findViewById(R.id.btn_edit))
					.setImageResource(R.drawable.ic_action_edit);
			txtTa.setEnabled(false);
			txtTa.setInputType(InputType.TYPE_NULL);
			txtDa.setEnabled(false);
			txtDa.setInputType(InputType.TYPE_NULL);
			txtTrip.setEnabled(false);
			txtTrip.setInputType(InputType.TYPE_NULL);
			for (CodeValue codeV : expense.getMisc()) {
				((EditText) getView().findViewWithTag(codeV.getParam1()))
						.setEnabled(false);
			}

		}
	}

	/**
	 * Sends status 2 for approve or 1 for reject, together with the amounts currently on screen,
	 * so values typed in edit mode are what the server receives.
	 */
	private void changeApprovalStatus(int status) {
		getMyActivity().hideSoftKeyboard();
		String miscValue = "";
		// Each misc field is found by its tag and appended as &code=value. For example, codes a1
		// and b2 holding 50 and 30 add "&a1=50&b2=30".
		for (CodeValue codeV : expense.getMisc()) {
			String MiscItemsValue = ((TextView) getView().findViewWithTag(
					codeV.getParam1())).getText().toString();
			miscValue = miscValue + "&" + codeV.getParam1() + "="
					+ MiscItemsValue;

		}

		// DA, TA and trip are converted from their text with CommonUtils.asInt before being added.
		RequestParam url = new RequestParam(
				"dcr/expenses/approve?f=" + CommonUtils.format(reportDate)
						+ "&u=" + userId + "&status="
						+ status + "&da=" + CommonUtils.asInt(txtDa) + "&ta="
						+ CommonUtils.asInt(txtTa) + "&trip="
						+ CommonUtils.asInt(txtTrip) + miscValue);

		HttpTask.Result<JSONObject> result = new HttpTask.Result<JSONObject>() {
			@Override
			public void onException(Throwable exception) {
				if (getView() == null) return;
				DialogHelper.showError(
						getMyActivity(),
						getMyActivity().getResources().getString(R.string.error)
								+ " ",
						getMyActivity().getResources().getString(
								R.string.error_while_geting_data)
								+ " "
								+ exception.getMessage());

			}

			// Adds delta to the count under key, treating a missing key as 0. On an empty map,
			// adding 3 and then 2 to the same key leaves 5.
			private void addCounter(Map<String, Integer> orderMaps, String key,
					int delta) {
				Integer integer = orderMaps.get(key);
				if (integer == null) {
					integer = 0;
				}
				orderMaps.put(key, integer + delta);
			}

			// Returns the count under key, or 0 when the key is absent.
			private int getCounter(Map<String, Integer> orderMaps, String key) {
				Integer integer = orderMaps.get(key);
				if (integer == null) {
					integer = 0;
				}
				return integer;

			}

			@Override
			public void onComplete(JSONObject result) {
				// A reply that comes after the screen was left is dropped.
				if (getView() == null) return;
				@SuppressWarnings("unused")
				Map<String, Integer> orderTaxCalword = new HashMap<String, Integer>();
				try {
					// Only a true "responseObject" counts as success; a false value leaves the
					// screen open with no message.
					boolean flag = result.getBoolean("responseObject");
					if (flag) {
						Toast.makeText(getMyActivity(),
								R.string.update_successful, Toast.LENGTH_LONG)
								.show();

						// After success the screen is left through the back action.
						getMyActivity().onBackPressed();
					}

				} catch (JSONException e) {
					DialogHelper.showError(
							getMyActivity(),
							getMyActivity().getResources().getString(
									R.string.error)
									+ " ",
							getMyActivity().getResources().getString(
									R.string.error_while_geting_data)
									+ " "
									+ e.getMessage());
				}

			}
		};
		PartyDeliveryHttpTask orderTaxCalculation = new PartyDeliveryHttpTask(
				getMyActivity(), false, true, result);
		// Runs on the AsyncTask thread pool, so the request does not wait in the default serial
		// queue behind other tasks.
		orderTaxCalculation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				url);

	}

	/**
	 * Layout inflated for this fragment.
	 */
	@Override
	protected int getResourceId() {
		return R.layout.expense_detail_report;
	}
}
