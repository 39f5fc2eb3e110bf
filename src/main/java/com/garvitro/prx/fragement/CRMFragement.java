/*
 * Collects one CRM activity entry for a party and posts it to the server. The hosting
 * PartiesCRMActivity owns both the CRMSetup, which decides which inputs appear and what choices
 * they offer, and the CRMActivity model that every picker and text field writes into. Dialog
 * pickers and sub-screens update that model at once, while free-text fields are copied in only by
 * bindModel. A save runs in order: bindModel, then the check() validation, then JSON building,
 * then an asynchronous HTTP call. A success reply shows a toast and closes the host activity.
 */
package com.garvitro.prx.fragement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.PartiesCRMActivity;
import com.garvitro.prx.activity.SearchActivity;
import com.garvitro.prx.model.CRMActivity;
import com.garvitro.prx.model.CRMSetup;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.StringValue;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CRMFragement extends AbstractFragment implements View.OnClickListener {

	/**
	 * Request code passed to startActivityForResult by selectRelatedParty and matched again in
	 * onActivityResult.
	 */
	private static final int RELATED_PARTY_TYPE = 5;


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Long crmSetupId = getArguments().getLong("crmSetupId");
		Long contactid = getArguments().getLong("contactid");
		String crmSetupname = getArguments().getString("crmSetup");
		getMyActivity().initToolBar(getView(), crmSetupname);
		
		getView().findViewById(R.id.btnSave).setOnClickListener(this);
		getView().findViewById(R.id.txtCrmType).setOnClickListener(this);
		getView().findViewById(R.id.txtProducts).setOnClickListener(this);
		getView().findViewById(R.id.txtPastDate).setOnClickListener(this);
		getView().findViewById(R.id.txtProposal).setOnClickListener(this);
		getView().findViewById(R.id.txtRecommendation).setOnClickListener(this);
		getView().findViewById(R.id.txtMonth).setOnClickListener(this);

		// Defaults the month to the current one, storing the CommonUtils.format value in the model
		// and the "MMM yy" label on screen, so check() passes the month rule without the month
		// dialog.
		Calendar calendar = Calendar.getInstance();
		((TextView) getView().findViewById(R.id.txtMonth)).setText(CommonUtils.formatDateForDisplay(calendar.getTime(),"MMM yy"));
		getMyActivity().getCrmActivity().setMonth(CommonUtils.format(calendar.getTime()));
		getMyActivity().getCrmActivity().setCrmDate(calendar.getTime());
		// Preselects the first configured type and proposal so the model matches the visible text;
		// with an empty list the field stays blank and check() later asks for it.
		if (getMyActivity().getCrmSetup().getTypes().size() > 0) {
			getMyActivity().getCrmActivity().setType(getMyActivity().getCrmSetup().getTypes().get(0));
			((TextView) getView().findViewById(R.id.txtCrmType)).setText(getMyActivity().getCrmSetup().getTypes().get(0));
		}
		
		if (getMyActivity().getCrmSetup().getActivity().size() > 0) {
			getMyActivity().getCrmActivity().setActivity(getMyActivity().getCrmSetup().getActivity().get(0));
			((TextView) getView().findViewById(R.id.txtProposal)).setText(getMyActivity().getCrmSetup().getActivity().get(0));
		}

		getView().findViewById(R.id.txtProducts).setVisibility(getMyActivity().getCrmSetup().isProducts() ? View.VISIBLE : View.GONE);
		getView().findViewById(R.id.lyPastActivity).setVisibility(getMyActivity().getCrmSetup().isPastActivity() ? View.VISIBLE : View.GONE);
		// When the setup uses products, expected business can't be typed: onMsg fills it from the
		// product total instead.
		getView().findViewById(R.id.txtBusinessExpected).setEnabled(!getMyActivity().getCrmSetup().isProducts());
		// The related-party row appears only for a positive type id; null or zero hides both the
		// label and the field and leaves the field with no click listener.
		if (getMyActivity().getCrmSetup().getRelatedPartyTypeId() != null && getMyActivity().getCrmSetup().getRelatedPartyTypeId() > 0) {
			getView().findViewById(R.id.lblRelatedParty).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.txtRelated).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.txtRelated).setOnClickListener(this);
			((TextView) getView().findViewById(R.id.lblRelatedParty)).setText(getMyActivity().getCrmSetup().getRelatedParty());
			((TextView) getView().findViewById(R.id.txtRelated)).setHint(getMyActivity().getCrmSetup().getRelatedParty());
		} else {
			getView().findViewById(R.id.txtRelated).setVisibility(View.GONE);
			getView().findViewById(R.id.lblRelatedParty).setVisibility(View.GONE);
		}
	}

	@Override
	public void onMsg(MsgType msgType, Bundle msg) {
		// Runs for any message type and rewrites expected business from the model's product total,
		// for example after the product sub-screen returns.
		super.onMsg(msgType, msg);
		((TextView) getView().findViewById(R.id.txtBusinessExpected)).setText(CommonUtils.format(getMyActivity().getCrmActivity().getTotalProduct()));
	}
	
	private void onCRMSeup(CRMSetup crmSetup) {
		getMyActivity().setCrmSetup(crmSetup);
		getView().findViewById(R.id.lyProducts).setVisibility(getMyActivity().getCrmSetup().isProducts() ? View.VISIBLE : View.GONE);
		getView().findViewById(R.id.lyPastActivity).setVisibility(getMyActivity().getCrmSetup().isPastActivity() ? View.VISIBLE : View.GONE);
	}
	
	private void getSetup(Long setupId){
	}
	
	private void selectRelatedParty(Long partyType){
		// Typed fields are copied into the model before leaving for the search screen, so the
		// entered values are held in the model while it is open.
		bindModel();
		Intent intent = new Intent(getActivity(), SearchActivity.class);
		intent.putExtra("action", "relatedParty");
		intent.putExtra("partyType", partyType);
		startActivityForResult(intent, RELATED_PARTY_TYPE);
	}

	/**
	 * Copies the free-text inputs into the shared model; pickers write their values directly, so
	 * only these six fields depend on this call. check() runs it before validating.
	 */
	private void bindModel() {
		CRMActivity activity = getMyActivity().getCrmActivity();
		activity.setRemark(CommonUtils.getString((TextView) getView().findViewById(R.id.txtRemark)));
		activity.setPastActivity(CommonUtils.getString((TextView) getView().findViewById(R.id.txtPastActivity)));
		activity.setPastActivityCost(CommonUtils.asDouble((TextView) getView().findViewById(R.id.txtPastCost)));
		activity.setPastBusiness(CommonUtils.asDouble((TextView) getView().findViewById(R.id.txtBusinessPast)));
		activity.setExpectedBusiness(CommonUtils.asDouble((TextView) getView().findViewById(R.id.txtBusinessExpected)));
		activity.setCost(CommonUtils.asDouble((TextView) getView().findViewById(R.id.txtCost)));
	}

	private void selectProduct() {
		// Opens the product list as a child fragment with this fragment as the result target; the
		// product total comes back through onMsg.
		getMyActivity().openFragmentForResult(getId(), CRMProductFragment.class,new Bundle(), "crmProducts", this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled searches and other request codes are ignored.
		if (requestCode == RELATED_PARTY_TYPE && resultCode == Activity.RESULT_OK) {
			// The id is read as an int with a default of 0, so a result without "contactid" or
			// with a non-positive id leaves the related party unchanged.
			int id = data.getIntExtra("contactid", 0);
			String contact = data.getStringExtra("contact");
			if (id > 0) {
				getMyActivity().getCrmActivity().setRelatedParty(contact);
				getMyActivity().getCrmActivity().setRelatedPartyId((long) id);
				((TextView) getView().findViewById(R.id.txtRelated)).setText(contact);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected int getResourceId() {
		return R.layout.crm_fragement;
	}

	public PartiesCRMActivity getMyActivity() {
		return (PartiesCRMActivity) getActivity();
	}

	/**
	 * Validates in a fixed order and stops at the first failure with a toast, so only one message
	 * shows at a time. Expected business must be above zero (for example 0 or an empty field
	 * fails), while cost need only be present, so a cost of 0 passes.
	 */
	public boolean check() {
		bindModel();
		if (CommonUtils.isEmpty(getMyActivity().getCrmActivity().getActivity())) {
			Toast.makeText(getMyActivity(), "Please select CRM Proposal", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if (CommonUtils.isEmpty(getMyActivity().getCrmActivity().getType())) {
			Toast.makeText(getMyActivity(), "Please select CRM Type", Toast.LENGTH_SHORT).show();
			return false;
		}
		// An empty product list counts as missing only when the setup enables products.
		if (getMyActivity().getCrmSetup().isProducts() && getMyActivity().getCrmActivity().getProducts().size() == 0) {
			Toast.makeText(getMyActivity(), "Please Enter Products", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (getMyActivity().getCrmActivity().getExpectedBusiness() == null || getMyActivity().getCrmActivity().getExpectedBusiness()<=0) {
			Toast.makeText(getMyActivity(), "Please Enter expected business", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (CommonUtils.isEmpty(getMyActivity().getCrmActivity().getMonth())) {
			Toast.makeText(getMyActivity(), "Please Select Month", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if (getMyActivity().getCrmActivity().getCost() == null) {
			Toast.makeText(getMyActivity(), "Please Enter Cost", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Type 1 lists the setup's activity types and type 2 its proposals; any other value returns
	 * without a dialog.
	 */
	private void selectType(final int txtViewId,int type){
		String[] listSelectValue = null;
		switch (type) {
			case 1:
				listSelectValue = getMyActivity().getCrmSetup().getTypes().toArray(new String[getMyActivity().getCrmSetup().getTypes().size()]);
				break;
			case 2:
				listSelectValue = getMyActivity().getCrmSetup().getActivity().toArray(new String[getMyActivity().getCrmSetup().getActivity().size()]);
				break;
			default:
				return;
		}
		// Preselects the entry matching the model's current value, ignoring case; the loop keeps
		// the last match, and -1 means no row is checked.
		int selected = -1;
		for (int i = 0, len = listSelectValue.length; i < len; i++) {
			if ((type == 1 && listSelectValue[i].equalsIgnoreCase(getMyActivity().getCrmActivity().getType())) ||
					(type == 2 && listSelectValue[i].equalsIgnoreCase(getMyActivity().getCrmActivity().getActivity()))) {
				selected = i;
			}
		}
		
		final String[] labels = listSelectValue;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle((type == 1)?"Select Activity Type":"Select Activity").setSingleChoiceItems(labels, selected,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String key = labels[which];
						((TextView)getView().findViewById(txtViewId)).setText(key);
						// The choice goes both to the tapped text view and to the model field that
						// matches the list kind.
						if (type == 1) {
							getMyActivity().getCrmActivity().setType(key);	
						}else {
							getMyActivity().getCrmActivity().setActivity(key);
						}
						
					}
				});
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.txtProducts:
				selectProduct();
				break;
			case R.id.btnSave:
				// The connectivity check comes first, so offline taps show an error without
				// running validation.
				if (!HttpUtils.isOnline(getMyActivity())) {
					DialogHelper.showError(getMyActivity(), 
							getMyActivity().getResources().getString(R.string.error), 
							getResources().getString(R.string.oops_no_internet_connection_found));
					break;
				}
				if (check()) {
					try {
						// JSON building throws JSONException; it is shown as a dialog here so the
						// tap never fails silently.
						save();
					} catch (Exception e) {
						DialogHelper.showError(getMyActivity(), "Error while save", e.getMessage());
					}
				}
				break;
			case R.id.txtCrmType:
				selectType(v.getId(),1);
				break;
			case R.id.txtProposal:
				selectType(v.getId(),2);
				break;
			case R.id.txtRelated:
				selectRelatedParty(getMyActivity().getCrmSetup().getRelatedPartyTypeId());
				break;
			case R.id.txtPastDate:
				selectPastDate();
				break;
			case R.id.txtRecommendation:
				selectUser();
				break;
			case R.id.txtMonth:
				selectMonth();
				break;
		}

	}

	


	
	private void save(CRMActivity activity){
	}



	/**
	 * Serialises the model into the shape the save service reads, then hands it to savePartiesCrm.
	 */
	private void save() throws JSONException {
		CRMActivity activity = getMyActivity().getCrmActivity();
		CRMSetup setup = getMyActivity().getCrmSetup();
		JSONObject object = new JSONObject();
		object.put("mclId", activity.getPartyId());
		object.put("crmSetupId", getMyActivity().getCrmSetup().getSetupId());
		object.put("value", activity.getCost());
		object.put("service", activity.getActivity());
		object.put("category",activity.getCategory());
		object.put("lastYrBusiness", activity.getPastBusiness());
		object.put("target", activity.getExpectedBusiness());
		object.put("type", activity.getType());
		object.put("remark", activity.getRemark());
		object.put("service",activity.getActivity());
		// The stored month string is parsed back to a date and sent as "dd/MM/yyyy".
		object.put("month",CommonUtils.formatDateForDisplay(CommonUtils.toDate(activity.getMonth()),"dd/MM/yyyy"));
		// Related party and recommender are sent only when their ids are positive; otherwise the
		// keys are left out of the request.
		if (activity.getRelatedPartyId() != null && activity.getRelatedPartyId() > 0) {
			JSONObject relatedParty = new JSONObject();
			relatedParty.put("id", activity.getRelatedPartyId());
			relatedParty.put("value", activity.getRelatedParty());
			object.put("relatedParty", relatedParty);
		}

		if (activity.getRecommandedBy() != null && activity.getRecommandedBy() > 0){
			object.put("recommendedBy",activity.getRecommandedBy());
		}
		object.put("pastActivity",activity.getPastActivity());
		// The past-activity date is sent only once one has been picked in selectPastDate.
		if (activity.getPastActivityDate() != null) object.put("pastActivityDate",CommonUtils.formatDateForDisplay(activity.getPastActivityDate(),"dd/MM/yyyy"));
		object.put("pastActivityCost",activity.getPastActivityCost());
		JSONArray products = new JSONArray();
		for (CRMActivity.CRMProduct product: activity.getProducts()) {
			JSONObject p = new JSONObject();
			p.put("productId",product.getProductId());
			// Each product's display name is rebuilt by joining name, type and packing with a
			// space.
			p.put("product",CommonUtils.append(" ",product.getProduct(),product.getType(),product.getPacking()));
			p.put("qty",product.getQty());
			p.put("value",product.getValue());
			products.put(p);

		}

		object.put("products",products);
		try {
			savePartiesCrm(object);
		} catch (Exception e) {
			DialogHelper.showError(getMyActivity(), "Error saving", e.getMessage());
		}
	}

	/**
	 * The returned id is not used; success simply ends the host activity.
	 */
	private void onSave(Long data){
		Toast.makeText(getMyActivity(), "CRM Activity Saved !!", Toast.LENGTH_LONG).show();
		getMyActivity().finish();
	}
	
	public void savePartiesCrm(JSONObject object) throws Exception{
		// Sends the party id and the built JSON as the "data" parameter to the CRM save endpoint.
		RequestParam re = new RequestParam("ws/sync/crm/mclservice/save");
		re.add("partyId",getMyActivity().getPartyId());
		re.add("data",object);
		HttpTask.Result<JSONObject> body = new HttpTask.Result<JSONObject>(){

			@Override
			public void onException(Throwable exception) {
				// Errors that come after the screen was left are dropped.
				if (getView() == null) return;
				DialogHelper.showError(getMyActivity(),
						getMyActivity().getResources().getString(R.string.error),
						getMyActivity().getResources().getString(R.string.error_while_geting_data)
								+ exception.getMessage());
			}

			@Override
			public void onComplete(JSONObject result) {
				// A reply that comes after the screen was left is dropped.
				if (getView() == null) return;
				try {
					// Only a "success" status, in any letter case, counts as saved; any other
					// status shows the server's reasonCode.
					if ("success".equalsIgnoreCase(result.getString("status"))){
						onSave(result.getLong("header"));
					}else {
						DialogHelper.showError(getMyActivity(), "Error saving", result.getString("reasonCode"));
					}
				} catch (JSONException e) {
					DialogHelper.showError(getMyActivity(),
							getMyActivity().getResources().getString(R.string.error),
							getMyActivity().getResources().getString(R.string.error_while_geting_data)
									+ e.getMessage());
				}
			}
		};
		// Runs on the thread-pool executor so this request need not wait behind other AsyncTasks.
		HttpTask<RequestParam, JSONObject> task = new URLHttpTask(getMyActivity(),false,true, body);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, re);
	}
	
	private void selectPastDate(){
		// The picker opens on today, and the maximum date below stops future dates.
		Calendar c = Calendar.getInstance();
		DatePickerDialog datePickerDialog = new DatePickerDialog(getMyActivity(),new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
				Calendar newDate = Calendar.getInstance();
				newDate.set(Calendar.YEAR, year);
				newDate.set(Calendar.MONTH, monthOfYear);
				newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				getMyActivity().getCrmActivity().setPastActivityDate(newDate.getTime());
				((TextView)getView().findViewById(R.id.txtPastDate)).setText(CommonUtils.formatDateForDisplay(newDate.getTime()));

			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),c.get(Calendar.DATE));
		// Set the maximum date which user can select.
		datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
		datePickerDialog.setTitle(getResources().getString(R.string.select_report_date));
		datePickerDialog.show();
	}

	/**
	 * Offers the current month and the two before it, each as a pair of stored value and "MMM yy"
	 * label.
	 */
	private void selectMonth() {
		final List<StringValue> lstMonths = new ArrayList<StringValue>();
		Calendar calendar = Calendar.getInstance();
		for(int i=0;i<3;i++){
			StringValue value = new StringValue(CommonUtils.format(calendar.getTime()),CommonUtils.formatDateForDisplay(calendar.getTime(),"MMM yy"));
			lstMonths.add(value);
			// Setting the day to -1 on the lenient calendar lands near the end of the month
			// before: from 15 March it becomes 27 February, and then 30 January, so the loop steps
			// back one month per pass.
			calendar.set(Calendar.DATE,-1);
		}
		int j=0;
		String[] listMonths = new String[lstMonths.size()];
		for(StringValue iv:lstMonths){
			listMonths[j] = iv.getValue();
			j++;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Opens with nothing checked, even though a month is already set.
		builder.setTitle(getResources().getString(R.string.select_month)).setSingleChoiceItems(listMonths, -1,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						getMyActivity().getCrmActivity().setMonth(lstMonths.get(which).getId());
						((TextView)getView().findViewById(R.id.txtMonth)).setText(lstMonths.get(which).getValue());
					}
				});
		builder.create().show();
	}

	public void selectUser() {
		// Recommender choices come from the local database; an empty list gives an empty dialog.
		final List<IdValue> idvLst = getDbService().getWorkWithIdValue();
		int j=0;
		String[] listUsers = new String[idvLst.size()];
		int selected = -1;
		for(IdValue iv:idvLst){
			listUsers[j] = iv.getValue();
			// Preselects the user whose id equals the stored recommender id; with no recommender
			// set, nothing is checked.
			if (getMyActivity().getCrmActivity().getRecommandedBy() != null) {
				if (getMyActivity().getCrmActivity().getRecommandedBy().equals(iv.getId())){
					selected = j;
				}
			}
			j++;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Recommendaed By").setSingleChoiceItems(listUsers, selected,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						IdValue idv = idvLst.get(which);
						// Both the name and the id are stored; save() sends only the id as
						// "recommendedBy".
						getMyActivity().getCrmActivity().setRecommanded(idv.getValue());
						getMyActivity().getCrmActivity().setRecommandedBy((long) idv.getId());
						((TextView)getView().findViewById(R.id.txtRecommendation)).setText(idv.getValue());
						dialog.dismiss();
					}
				});
		builder.create().show();
	}


}
