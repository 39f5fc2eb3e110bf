/*
 * A dialog that edits the amount of one named expense, chosen by label, on a travel allowance
 * bean. It fills the amount field from the existing expense, writes the entered value back through
 * addExp on save, then asks the listener to refresh and closes. Its bean, label, listener and
 * database service are set only by createInstance.
 */
package com.garvitro.prx.fragement;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.TravelAllowanceActivity;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.TravelAllowanceBean;
import com.garvitro.prx.util.general.CommonUtils;

public class TRFExpDialog extends DialogFragment implements View.OnClickListener {

	private OnDataChange dataChangeListner;
	
	DbInvoker dbService;

	TravelAllowanceBean trf;

	String label;

	/**
	 * Sets the fields directly rather than through arguments, so a copy that the system rebuilds
	 * has none of them; onCreate handles that case.
	 */
	public static TRFExpDialog createInstance(TravelAllowanceBean trf, String label,
			OnDataChange dataChangeListner, DbInvoker dbService) {
		TRFExpDialog dialog = new TRFExpDialog();
		dialog.dataChangeListner = dataChangeListner;
		dialog.dbService= dbService;
		dialog.trf = trf;
		dialog.label=label;
		return dialog;
	}

	public TravelAllowanceActivity getMyActivity() {
		return (TravelAllowanceActivity) this.getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A rebuilt instance has no bean or listener to work with, so it closes itself.
		if (trf == null || dataChangeListner == null) {
			dismiss();
		}
	}

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.getDialog().setTitle(label);
		view = inflater.inflate(R.layout.user_visit_detail_dialog, container);

		((Button) view.findViewById(R.id.btnSave)).setOnClickListener(this);
		TravelAllowanceBean.TRFExp exp = trf.findExp(label);
		if (exp != null) {
			((EditText) view.findViewById(R.id.txtAmount)).setText((exp.getAmnt() != null)
					&& exp.getAmnt() > 0 ? exp.getAmnt().toString() : "");
		}

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnSave:
			Double amnt = CommonUtils.asDouble((TextView) view
					.findViewById(R.id.txtAmount));			
			// Stores the amount under the same label used to look it up, so the next opening of
			// this dialog shows it.
			trf.addExp(label, amnt);
			dataChangeListner.refresh();
			this.getDialog().dismiss();
			break;

		default:
			break;
		}

	}

}
