/*
 * Title-less dialog that shows a list of issues. Tapping a row opens ResolvedIssueDialog for that
 * Issue through the host DcrActivity. That dialog's refresh callback hides the keyboard and calls
 * bindView, which also runs in every onStart. IssueAdapter renders one Issue per row as its remark
 * plus its type in parentheses.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.DcrActivity;
import com.garvitro.prx.model.Issue;
import com.garvitro.prx.model.PartyOrder;

import java.util.ArrayList;
import java.util.List;

public class AddViewPlanDialog extends DialogFragment implements
		View.OnClickListener {

	ListView lstView;
	public OnDataChange dataChangeListner;
	ArrayList<Issue> lstIssues;

	private IssueAdapter issueAdapter;
	private PartyOrder partyOrder;

	public static AddViewPlanDialog createInstance(OnDataChange dataChange) {
		AddViewPlanDialog dlg = new AddViewPlanDialog();
		dlg.dataChangeListner = dataChange;
		return dlg;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View a = inflater.inflate(R.layout.add_visit_plan_dialog, container);
		lstView = (ListView) a.findViewById(R.id.lst_issues);

		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The tapped item is cast to Issue, so the list's adapter must hold Issue objects.
				ResolvedIssueDialog iDlg = ResolvedIssueDialog.createInstance(
						(Issue) arg0.getItemAtPosition(arg2),
						new OnDataChange() {

							@Override
							public void refresh() {

								getMyActivity().hideKeyboard();
								bindView();

							}
						});
				getMyActivity().showDialog(iDlg, "resolveIssueComment");
			}
		});
		// Must run before the dialog's content is set, which DialogFragment does after
		// onCreateView returns.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		return a;
	}

	private void init() {

	}

	@Override
	public void onStart() {
		super.onStart();
		bindView();
	}

	private void bindModel() {

	}

	private void bindView() {

	}

	@Override
	public void onClick(View view) {
	}

	private DcrActivity getMyActivity() {
		return (DcrActivity) getActivity();
	}

	private class IssueAdapter extends ArrayAdapter<Issue> {

		int resourceId;
		Context context;

		public IssueAdapter(Context context, int resourceId, List<Issue> items) {
			super(context, resourceId, items);
			this.resourceId = resourceId;
			this.context = context;
		}

		/**
		 * Reuses a recycled row when given one and inflates only otherwise. Both labels are set
		 * every time, so a reused row never shows the previous issue; for example, type X displays
		 * as "(X)".
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = getRowView(parent.getContext(), parent, position);
			}
			Issue p = getItem(position);

			((TextView) view.findViewById(R.id.lblAlertMsg)).setText(p
					.getRemark());

			((TextView) view.findViewById(R.id.txtIssueType)).setText("("	+ p.getType() + ")");

			return view;
		}

		public View getRowView(Context context, ViewGroup parent, int position) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View rowView = inflater.inflate(resourceId, parent, false);

			return rowView;
		}

	}
}
