/*
 * Edits the remark of one DcrContact on behalf of a WithPartyDialog. createInstance passes in the
 * owning dialog and the contact, and the current remark is shown once the activity is created.
 * Save writes a non-empty remark back to the contact, hands it to the owner's afterRemark and
 * closes; Cancel closes without changing anything.
 */
package com.garvitro.prx.fragement;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.model.DcrContact;
import com.garvitro.prx.util.general.CommonUtils;

public class DCRRemarkDialog extends DialogFragment implements View.OnClickListener {
	Button btnSave, btnCancel;
	private OnDataChange	dataChangeListner;
	
	/**
	 * Owning dialog that receives the edited contact through afterRemark.
	 */
	WithPartyDialog context;
	DcrContact		dcrContact;
	long			partyId;
	EditText txtRemark;
	
	public static DCRRemarkDialog createInstance(WithPartyDialog context, DcrContact dcrContact) {
		DCRRemarkDialog frag = new DCRRemarkDialog();
		frag.dcrContact = dcrContact;
		frag.context = context;
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A dialog that the system re-creates (after rotation or a process restore) has lost what
		// createInstance set, so it closes; the user opens it again.
		if (dcrContact == null) {
			dismiss();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_remark_dialog, container);
		view.findViewById(R.id.btnSave).setOnClickListener(this);
		view.findViewById(R.id.btnCancel).setOnClickListener(this);
		
		view.setBackgroundColor(Color.WHITE);
		// Window features must be requested before the dialog's content is shown, which is why
		// this happens here while the view is still being created.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		init();
		
		// The remark is filled in from dcrContact once, when the dialog is built.
		bindView();
	}


	private void bindView() {
		getDialog().setTitle("Add Remark");
		((EditText) getDialog().findViewById(R.id.txtRemark)).setText(CommonUtils.emptyIfNull(dcrContact.getRemark()));
	}
	
	private void save() {
		// Does nothing while the owner is gone or leaving, so afterRemark is never called on it
		// then; this dialog stays open.
		if (context == null || context.isDetached() || context.isRemoving()) {
			return;
		}
		String remark = CommonUtils.getString((EditText) getDialog().findViewById(R.id.txtRemark));
		// An empty remark leaves dcrContact unchanged and only shows a toast; the contact is
		// changed only when there is text to store.
		if (!remark.isEmpty()) {
			dcrContact.setRemark(remark);
			context.afterRemark(dcrContact);
			getDialog().dismiss();
		} else {
			// The toast is shown through the owner's activity.
			Toast.makeText(context.getMyActivity(), R.string.please_enter_remark, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			save();
			break;
		case R.id.btnCancel:
			getDialog().dismiss();
			break;
		default:
			break;
		}
		
	}
	
	private void init() {
		
	}
}
