/*
 * Edits the issue held by the hosting DcrActivity's selected contact and stores it. On creation,
 * the fragment takes that issue and sets its party id from the contact. Each start fills the form
 * from the issue, choosing a type or department automatically when only one code value exists. The
 * type and department pickers write straight into the issue. Save validates the form, stamps the
 * date and status, stores and syncs the issue through the activity's database service, and then
 * notifies the activity. Camera or gallery images are recorded as file entries in the activity's
 * document list.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.AbstractActivity;
import com.garvitro.prx.activity.DcrActivity;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.Issue;
import com.garvitro.prx.model.OrderFiles;
import com.garvitro.prx.util.general.CommonUtils;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class AddIssueDialog extends AbstractFragment implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Set in onActivityCreated. The pickers, bindView and save all read or write this same object.
	 */
	Issue issue;

	EditText txtRemark;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onActivityCreated runs before onStart, so the issue is in place before bindView reads
		// it.
		issue = getMyActivity().getSelectedContact().getIssue();
		issue.setPartyId(new Long(getMyActivity().getSelectedContact()
				.getContactId()));
		getView().findViewById(R.id.btnIssueType).setOnClickListener(this);
		getView().findViewById(R.id.btnDepartment).setOnClickListener(this);
		getView().findViewById(R.id.btnIssueSave).setOnClickListener(this);
		((CheckBox) getView().findViewById(R.id.chkIssueResolve))
				.setOnCheckedChangeListener(this);
		txtRemark = (EditText) getView().findViewById(R.id.txtIssueRemark);
		getMyActivity().initToolBar(getView(), "Issue/Resolution");
		initImageView();
		getView().findViewById(R.id.img_camera).setOnClickListener(this);
		getView().findViewById(R.id.lay_img).setOnClickListener(this);
	}

	@Override
	public void onCamera(String layout) {
		bindModel();
		super.onCamera(layout);
	}

	@Override
	public void onGallery(String layout) {
		bindModel();
		super.onGallery(layout);
	}

	@Override
	protected List<OrderFiles> getAttachments() {
		return getMyActivity().getIssueFiles();
	}

	/**
	 * Unchecking only hides the resolution field and keeps its text. save and check ignore that
	 * text unless the box is ticked.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			getView().findViewById(R.id.txtIssueResolution).setVisibility(
					View.VISIBLE);
		} else {
			getView().findViewById(R.id.txtIssueResolution).setVisibility(
					View.GONE);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, for example after returning from the camera or gallery. The fields
		// are rewritten from the issue each time.
		bindView();
	}

	private void bindView() {
		// Picks the type automatically only when exactly one ISSUETYPE code exists. With none or
		// several, the type stays empty until the user picks one, and check refuses to save.
		if (CommonUtils.isEmpty(issue.getType())) {
			List<CodeValue> cv = getDbService().getCodeValue("ISSUETYPE");
			if (cv.size() == 1) {
				issue.setTypeId(new Long(cv.get(0).getCodeId()));
				issue.setType(cv.get(0).getValue());
			}

		}
		if (CommonUtils.isEmpty(issue.getDepartmentName())) {
			List<CodeValue> cv = getDbService().getCodeValue("DEPARTMENT");
			if (cv.size() == 1) {
				issue.setDepartmentId(new Long(cv.get(0).getCodeId()));
				issue.setDepartmentName(cv.get(0).getValue());
			}

		}
		((TextView) getView().findViewById(R.id.btnIssueType)).setText(CommonUtils.emptyIfNull(issue.getType()));
		((TextView) getView().findViewById(R.id.btnDepartment)).setText(CommonUtils.emptyIfNull(issue.getDepartmentName()));
		((TextView) getView().findViewById(R.id.txtIssueRemark)).setText(CommonUtils.emptyIfNull(issue.getRemark()));
		// A stored resolution date marks the issue as resolved. Ticking the box here also fires
		// onCheckedChanged, since the listener is already registered.
		if (issue.getResolutionDate() != null) {
			((TextView) getView().findViewById(R.id.txtIssueResolution)).setText(CommonUtils.emptyIfNull(issue.getResolution()));
			getView().findViewById(R.id.txtIssueResolution).setVisibility(View.VISIBLE);
			((CheckBox) getView().findViewById(R.id.chkIssueResolve)).setChecked(true);
		}
	}

	private void save() {
		getMyActivity().hideKeyboard();
		issue.setRemark(CommonUtils.getString(txtRemark));
		issue.setStatus(0);
		// The issue date is reset to the current time on every save. Status is 0 unless the
		// resolve box is ticked, in which case it becomes 1.
		issue.setIssueDate(Calendar.getInstance().getTime());

		if (((CheckBox) getView().findViewById(R.id.chkIssueResolve))
				.isChecked()) {
			// An existing resolution date is kept, so saving a resolved issue again does not move
			// it.
			if (issue.getResolutionDate() == null)
				issue.setResolutionDate(Calendar.getInstance().getTime());
			issue.setResolution(CommonUtils.getString((TextView) getView()
					.findViewById(R.id.txtIssueResolution)));
			issue.setStatus(1);
		}
		// sync runs after the store and uses the issue's id as it stands at that point.
		getDbService().insertUpdateIssue(issue);
		getDbService().sync("issue", issue.getId());
		getMyActivity().hideSoftKeyboard();
		getMyActivity()
				.sendMsg(this, MsgType.ISSUE, new Bundle(),
						true);

	}

	/**
	 * Checks run in order, and only the first failure shows a toast. A resolution is required only
	 * when the resolve box is ticked.
	 */
	private boolean check() {
		if (CommonUtils.isEmpty(issue.getType())) {
			Toast.makeText(getMyActivity(), "Please select type",
					Toast.LENGTH_LONG).show();
			return false;
		} else if (CommonUtils.isEmpty(issue.getDepartmentName())) {
			Toast.makeText(getMyActivity(), "Please select department",
					Toast.LENGTH_LONG).show();
			return false;
		} else if (CommonUtils.isEmpty(CommonUtils.getString(txtRemark))) {
			Toast.makeText(getMyActivity(), "Please enter issue",
					Toast.LENGTH_LONG).show();
			return false;
		} else if (((CheckBox) getView().findViewById(R.id.chkIssueResolve))
				.isChecked()
				&& CommonUtils.isEmpty(CommonUtils.getString((TextView) getView().findViewById(
						R.id.txtIssueResolution)))) {
			Toast.makeText(getMyActivity(), "Please Enter Resolution",
					Toast.LENGTH_LONG).show();
			return false;
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDepartment:
			selectDepartment(v.getId());
			break;
		case R.id.btnIssueSave:
			bindModel();
			if (check())
				save();
			break;
		case R.id.btnIssueType:
			selectIssueType(v.getId());
			break;
		case R.id.img_camera:
			onAttachement();
			break;
		case R.id.lay_img:
			onAttachement();
			break;
		default:
			break;
		}
	}

	/**
	 * Both choices pass "order" as the layout tag to the camera or gallery handler.
	 */
	private void onAttachement() {
		final String[] choice = { "Camera", "Gallery" };
		Dialog dialog = new AlertDialog.Builder(getActivity()).setItems(choice,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String value = choice[which];
						if ("Camera".equalsIgnoreCase(value)) {
							onCamera("order");
						} else if ("Gallery".equalsIgnoreCase(value)) {
							onGallery("order");
						}
					}
				}).create();
		dialog.show();
	}

	@Override
	protected int getResourceId() {
		return R.layout.add_issue_dialog;
	}

	private DcrActivity getMyActivity() {
		return (DcrActivity) getActivity();
	}

	private void selectIssueType(int id) {
		// The names array is built in the same order as lst, so the clicked index maps straight
		// back to its code value. Passing -1 leaves no item preselected.
		final List<CodeValue> lst = getDbService().getCodeValue("ISSUETYPE");
		final String ar[] = new String[lst.size()];
		for (int i = 0; i < lst.size(); i++) {
			ar[i] = lst.get(i).getValue();
		}
		new AlertDialog.Builder(getActivity())
				.setTitle(
						getMyActivity().getResources().getString(
								R.string.select_issue_type))
				.setSingleChoiceItems(ar, -1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog1, int which) {
								CodeValue cv = lst.get(which);
								// The code id is converted through its string form into a Long.
								issue.setTypeId(Long.parseLong(cv.getCodeId()
										+ ""));
								issue.setType(cv.getValue());
								((TextView) getView().findViewById(
										R.id.btnIssueType)).setText(cv
										.getValue());
								dialog1.dismiss();
							}
						}).create().show();
	}

	private void selectDepartment(int id) {
		final List<CodeValue> lst = getDbService().getCodeValue("DEPARTMENT");
		final String ar[] = new String[lst.size()];
		for (int i = 0; i < lst.size(); i++) {
			ar[i] = lst.get(i).getValue();
		}
		new AlertDialog.Builder(getActivity())
				.setTitle(
						getMyActivity().getResources().getString(
								R.string.select_department))
				.setSingleChoiceItems(ar, -1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog1, int which) {
								CodeValue cv = lst.get(which);
								issue.setDepartmentId(Long.parseLong(cv
										.getCodeId() + ""));
								issue.setDepartmentName(cv.getValue());
								((TextView) getView().findViewById(
										R.id.btnDepartment)).setText(cv
										.getValue());
								dialog1.dismiss();
							}
						}).create().show();
	}

	@Override
	public DbInvoker getDbService() {
		return ((AbstractActivity) getActivity()).getDbService();
	}

	@Override
	protected void saveImage(String filePath) {
		super.saveImage(filePath);
		File imgFile = new File(filePath);
		OrderFiles files = new OrderFiles();
		files.setImagePath(imgFile.getPath());
		files.setSync(false);
		files.setFileType("visitFiles");
		files.setTimestamp(System.currentTimeMillis());

		getMyActivity().getDocs().add(files);
	}

	private void bindModel() {

	}

	private void init() {

	}

}
