/*
 * Shows a small dialog that asks for a distance and writes it into the ExpensesBean handed to
 * createInstance. After that it tells the OnDataChange listener to refresh. A click on the button
 * runs save, which rejects an empty entry with a toast and otherwise stores the number, dismisses,
 * and calls refresh. The host must be an AttendanceSignOutActivity for the toast and an
 * AbstractActivity for getDbService, since both casts are unchecked.
 */
package com.garvitro.prx.fragement;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.AbstractActivity;
import com.garvitro.prx.activity.AttendanceSignOutActivity;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.ExpensesBean;
import com.garvitro.prx.util.general.CommonUtils;

public class DistanceDialog extends DialogFragment implements
		View.OnClickListener {
	public OnDataChange dataChangeListner;
	private ExpensesBean expensesBean;
	/**
	 * Both values are plain fields, not arguments. The instance is retained so that it keeps
	 * them across configuration changes.
	 */
	public static DistanceDialog createInstance(ExpensesBean expensesBean,
			OnDataChange dataChangeListner) {
		DistanceDialog fragment = new DistanceDialog();
		fragment.expensesBean = expensesBean;
		fragment.dataChangeListner = dataChangeListner;
		fragment.setRetainInstance(true);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance outlives rotation, but one that the system re-creates after a
		// process restore has lost what createInstance set, so it closes; the user opens it again.
		if (expensesBean == null) {
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.distance_dialog, container);
		txtdistance = (EditText) view.findViewById(R.id.txtDistance);
		view.findViewById(R.id.btnDistance).setOnClickListener(this);
		// Hides the dialog's title bar; a window feature only takes effect if it is requested
		// before the window's content is set, so it is done while the view is being built.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroyView() {
		// For a retained dialog, clearing the dismiss message stops the teardown of the view on
		// rotation from being treated as a user dismissal, which would otherwise remove the
		// retained fragment.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	private boolean check() {
		return true;
	}

	private void save() {
			String mobile = CommonUtils.getString(txtdistance);
			if (CommonUtils.isEmpty(mobile)) {
	
				Toast.makeText(getMyActivity(),
						"Please enter distance",
						Toast.LENGTH_LONG).show();
				return;
			}
			// The value is stored before dismiss and refresh, so the listener already sees the new
			// distance when it redraws.
			expensesBean.setDistance(CommonUtils.asInt(txtdistance));
		getDialog().dismiss();

		dataChangeListner.refresh();
	}

	public DbInvoker getDbService() {
		return ((AbstractActivity) getActivity()).getDbService();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDistance:
			if(check()){
				save();
			}
			break;
		}
	}

	private AttendanceSignOutActivity getMyActivity() {
		return (AttendanceSignOutActivity) getActivity();
	}

	EditText txtdistance;

}
