/*
 * Shows one party's survey and saves the answers locally for later sync. Questions come from the
 * local database, or from a server request that fills the same bean, and are rendered by the
 * template view. Camera, gallery and signature attachments go into the host activity's file list,
 * which this fragment shares with the activity's survey response object. bindModel copies the
 * answers and feedback into that response; it runs before any camera or gallery capture and again
 * at save. Saving writes the response, then its results, then the attachments, marking each for
 * sync.
 */
package com.garvitro.prx.fragement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.SignatureActivity;
import com.garvitro.prx.activity.SurveyQuestionActivity;
import com.garvitro.prx.model.OrderFiles;
import com.garvitro.prx.model.SurveyQuestion;
import com.garvitro.prx.model.SurveyQuestionBean;
import com.garvitro.prx.model.SurveyQuestionOption;
import com.garvitro.prx.model.SurveyResponse;
import com.garvitro.prx.model.SurveyResult;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.RequestParam;
import com.garvitro.prx.view.TemplateView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyQuestionFragment extends AbstractFragment implements View.OnClickListener {

	/**
	 * Request code for the signature screen; onActivityResult only handles a result that carries
	 * this code.
	 */
	private static final int SIGNATURE = 3;
	/**
	 * Starts as an empty bean and is replaced by the first database row when one exists; bindView
	 * and the server callback both read and fill this same object.
	 */
	SurveyQuestionBean sqb;
	/**
	 * Stays null until bindView runs, so bindModel has to check it before reading answers.
	 */
	TemplateView tmplView;
	List<SurveyQuestionBean> sqbLst = new ArrayList<SurveyQuestionBean>();
	String trackingId;
	Integer surveyId;
	Integer partyId;
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.getMyActivity().initToolBar(this.getView(), this.getMyActivity().getResources().getString(R.string.survey_questions));
		sqb= new SurveyQuestionBean();
		this.getView().findViewById(R.id.btnSave).setOnClickListener(this);
		// These arguments are expected from the caller; Bundle.getInt yields 0 for a missing key,
		// so a missing id becomes 0 rather than failing.
		trackingId = this.getArguments().getString("trackingId");
		surveyId = this.getArguments().getInt("surveyId");
		partyId = this.getArguments().getInt("partyId");
		
		// Only the first bean of the list is used. When the list is empty, bindView is not called
		// and no questions are rendered.
		sqbLst  = this.getDbService().getSurveyQuestionView(surveyId, partyId);
		if (sqbLst.size() > 0) {
			sqb = sqbLst.get(0);
			this.bindView();
		}
		
		initImageView();
		this.getView().findViewById(R.id.img_camera).setOnClickListener(this);
		this.getView().findViewById(R.id.lay_img).setOnClickListener(this);
		
	}

	@Override
	public void onCamera(String fileType) {
		// Copies the current answers and feedback into the activity's response before the capture
		// screen takes over.
		bindModel();
		super.onCamera(fileType);
	}

	@Override
	public void onGallery(String fileType) {
		bindModel();
		super.onGallery(fileType);
	}

	@Override
	protected int getResourceId() {
		return R.layout.survey_question_fragment;
	}

	public SurveyQuestionActivity getMyActivity() {
		return (SurveyQuestionActivity) this.getActivity();
	}

	public void bindView() {
		if (sqb != null) {
			// Replaces the generic toolbar title set when the activity was created with this
			// survey's own title.
			this.getMyActivity().initToolBar(this.getView(), sqb.getTitle());
			tmplView = (TemplateView) this.getView().findViewById(R.id.tmpl_view);
			List<SurveyQuestion> questions = new ArrayList<SurveyQuestion>();
			tmplView.attach(sqb.getQuestions());
		}
		// The feedback field is made visible even when there is no bean.
		this.getView().findViewById(R.id.txtFeedback).setVisibility(View.VISIBLE);
	}

	@Override
	protected void saveImage(String photoPath) {
		super.saveImage(photoPath);
		OrderFiles of = new OrderFiles();
		of.setImagePath(photoPath);
		of.setSync(false);
		of.setTimestamp(System.currentTimeMillis());
		// New images are stored unsynced in the activity's list; save later stamps them with
		// party, survey and file type.
		this.getMyActivity().getOrderFile().add(of);		
	}
	
	@Override
	protected List<OrderFiles> getAttachments() {
		// The same list that saveImage and the signature result add to, so every attachment source
		// ends up in one place.
		return this.getMyActivity().getOrderFile();
	}
	

	private void onAttachement() {

		// The chosen item is matched by its text, case-insensitively, so changing a label here
		// also means changing the comparison below.
		final CharSequence[] items = { "Camera", "Gallery", "Signature" };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				CharSequence selectedItem= items[item];
				if("Camera".equalsIgnoreCase((String)selectedItem)) {
				onCamera("surveyFiles");
				
				} else if("Signature".equalsIgnoreCase((String)selectedItem)) {
					onSignature();
				
				} else if("Gallery".equalsIgnoreCase((String)selectedItem)) {
				    onGallery("surveyFiles");
					
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}

	private void onSignature() {

		startActivityForResult(new Intent(this.getMyActivity(), SignatureActivity.class), SIGNATURE);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled signature screen, or one with any other request code, adds nothing.
		if (requestCode == SIGNATURE && resultCode == Activity.RESULT_OK) {
			String signatureFile = data.getStringExtra("signature");
			if (signatureFile != null) {
				OrderFiles of = new OrderFiles();
				of.setImagePath(signatureFile);
				of.setSync(false);
				of.setTimestamp(System.currentTimeMillis());
				this.getMyActivity().getOrderFile().add(of);
				// Redraws the attachment previews so the new signature shows at once.
				bindImages();
			}
		}
	}

	public void getSurveyQuestions() {

		// Survey and party ids are appended to the query string as plain numbers.
		RequestParam param = new RequestParam("/survey/getsurvey?surveyId="+surveyId+"&partyId="+partyId);
		HttpTask.Result callback = new HttpTask.Result<JSONObject>() {
			@Override
			public void onException(Throwable t) {
				if (getView() == null) return;
				DialogHelper
						.showError(
								getMyActivity(),
								getMyActivity().getResources().getString(R.string.error),
								getMyActivity().getResources().getString(R.string.error_while_geting_data)+t.getMessage());

			}
			@Override
			public void onComplete(JSONObject t) {
				// A reply that comes after the screen was left is dropped.
				if (getView() == null) return;
				JSONArray sqbObj = new JSONArray();
				// A null responseObject leaves the bean and the view unchanged, with no error
				// shown.
				if (!t.isNull("responseObject")) {
					try {
						JSONObject sqbJson = t.getJSONObject("responseObject");
						sqb.setId(sqbJson.getInt("id"));
						sqb.setTitle(sqbJson.getString("title"));
						sqb.setTrackingId(sqbJson.getString("trackingId"));
						sqb.setUserId(sqbJson.getLong("userId"));
						sqb.setPartyId(sqbJson.getLong("partyId"));
						sqb.setStartDate(CommonUtils.toDate(sqbJson.getString("startDate")));
						sqb.setEndDate(CommonUtils.toDate(sqbJson.getString("endDate")));
						JSONArray questJson = sqbJson.getJSONArray("questions");
						// With an empty question array, the header fields are still updated but
						// the view is not rebound.
						if(questJson.length() > 0) {
							SurveyQuestion sq;
							List<SurveyQuestion> questions  = new ArrayList<SurveyQuestion>();
							for (int i = 0; i < questJson.length(); i++) {
								sq = new SurveyQuestion();
								JSONObject iquestJson = questJson.getJSONObject(i);
								sq.setId(iquestJson.getInt("id"));
								sq.setQuestionText(iquestJson.getString("questionText"));
								sq.setActive(iquestJson.getBoolean("active"));
								sq.setQuestionType(iquestJson.getString("questionType"));
								sq.setMandatory(iquestJson.getBoolean("mandatory"));
								JSONArray qopts = iquestJson.getJSONArray("options");
								SurveyQuestionOption sqo;
								// A question with no options keeps whatever options the new object
								// starts with.
								if(qopts.length() > 0) {
									List<SurveyQuestionOption> sqopts  = new ArrayList<SurveyQuestionOption>();
									for (int a = 0; a < qopts.length(); a++) {
										sqo = new SurveyQuestionOption();
										JSONObject iqoptsJson = qopts.getJSONObject(a);
										sqo.setId(iqoptsJson.getInt("id"));;
										sqo.setActive(iqoptsJson.getBoolean("active"));
										sqo.setOptionText(iqoptsJson.getString("optionText"));
										sqopts.add(sqo);
									}
									sq.setOptions(sqopts);
								}
								questions.add(sq);
							}
							sqb.setQuestions(questions);
							bindView();
						}

					} catch (JSONException e) {
						DialogHelper.showError(getMyActivity(),
								getMyActivity().getResources().getString(R.string.error),
								getMyActivity().getResources().getString(R.string.error_while_geting_data)+" "+e.getMessage());
					}

				}

			}
		};

		new PartyDeliveryHttpTask(this.getMyActivity(), false, true, callback).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, param);
	}

	private void bindModel() {
		SurveyResponse sr = this.getMyActivity().getSurveyResponse();
		// With no template view, the result list is empty, so a later save returns false.
		List<SurveyQuestion> questions = tmplView != null ? tmplView.getValues() : new ArrayList<SurveyQuestion>();
		sr.setSurveyId((long)surveyId);
		sr.setPartyId((long)partyId);
		sr.setFeedback(CommonUtils.getString((EditText) this.getView().findViewById(R.id.txtFeedback)));
		sr.setResult(bindResult(questions));
	}

	private boolean save() {
		bindModel();
		SurveyResponse sur = this.getMyActivity().getSurveyResponse();
		// Nothing is written unless at least one answer exists. For example, three questions with
		// no results give an empty list, save returns false and onClick shows a toast.
		if (sur.getResult().size() > 0) {
			// The response is written first, and each result is then given sur.getId() as its
			// response id.
			this.getDbService().insertupdateSurveyResponse(sur);
			for(SurveyResult sr : sur.getResult()) {
				sr.setResponseId(sur.getId());
				this.getMyActivity().getDbService().insertupdateSurveyResult(sr);
			}
			this.getMyActivity().getDbService().sync("Survey", sur.getId());
			// Sets status 1 on this party's survey_party row of this survey.
			this.getMyActivity().getDbService().executeSQL("update survey_party set status=1 where party_id=? and survey_id=?", new String[]{"" + partyId, "" + surveyId});
			// Each attachment gets this party, survey, current date and timestamp, and its file
			// type is set to surveyFiles whatever it was before.
			for(OrderFiles ofile : this.getMyActivity().getOrderFile()) {
				ofile.setPartyId(partyId);
				ofile.setFileDate(Calendar.getInstance().getTime());
				ofile.setSurveyId(surveyId);
				ofile.setTimestamp(System.currentTimeMillis());
				ofile.setFileType("surveyFiles");
				this.getDbService().insertUpdateOrderFiles(ofile);
				this.getDbService().sync("surveyFiles", ofile.getId());
			}
			
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.lay_img:
		case R.id.img_camera:
			onAttachement();
			break;
		case R.id.btnSave:
			// Feedback is checked before save runs, so empty feedback blocks saving even when
			// questions were answered.
			if(CommonUtils.isEmpty(CommonUtils.getString((EditText) getView().findViewById(R.id.txtFeedback)))) {
				DialogHelper.showError(
						getMyActivity(),
						getMyActivity().getResources().getString(R.string.alert),
						getMyActivity().getResources().getString(R.string.please_enter_feedback));
				
			}
			else if (save()) {
				// The screen closes only after a save that wrote at least one result.
				this.getMyActivity().finish();
			} else {
				Toast.makeText(this.getMyActivity(), R.string.please_enter_atleat_one_question, Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			break;
		}

	}
	
	/**
	 * Flattens each question's result list into one list in question order; a question with an
	 * empty result list adds nothing.
	 */
	public List<SurveyResult> bindResult(List<SurveyQuestion> questions) {
		List<SurveyResult> result = new ArrayList<SurveyResult>();
		
		for (SurveyQuestion sq : questions) {
			for(SurveyResult surReslt : sq.getResult()) {
				result.add(surReslt);
			}
			
		}
		
		return result;
	}
	
	

}
