/*
 * Lists the expense records stored on the device and opens the expense entry fragment, either to
 * add a new one or to open an existing one. onActivityCreated loads all expenses from the database
 * service, shows a no-data label when the list is empty and binds the list through the inner
 * adapter. The floating button opens DcrExpenseFragment with "fromList" set. A row tap does the
 * same and also passes that row's report date as "reportdate". The adapter draws each row's date,
 * remark, stay, per-type amounts two to a line, and their sum.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.TRFActivity;
import com.garvitro.prx.model.DcrExpenses;
import com.garvitro.prx.model.ExpensesBean;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ExpenseListDashboardFragment extends AbstractFragment implements AdapterView.OnItemClickListener{

	/**
	 * Expenses read from the database; the adapter is built on this same list.
	 */
	List<ExpensesBean> expLst;
    ListView expList;
    ExpenseListAdapter eAdapter;
	
	public static ExpenseListDashboardFragment newInstance() {
		return new ExpenseListDashboardFragment();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		expLst = new ArrayList<ExpensesBean>();
		expLst = getDbService().getAllExpense();
		expList = (ListView) getView().findViewById(R.id.listExp);
		
		// The no-data label shows only when the database returned no expenses.
		if(expLst.size() <= 0)
			getView().findViewById(R.id.txtNoData).setVisibility(View.VISIBLE);
		else
			getView().findViewById(R.id.txtNoData).setVisibility(View.GONE);
		
		eAdapter = new ExpenseListAdapter(getMyActivity(), 
				R.layout.expense_list_item, 
				expLst);
		expList.setAdapter(eAdapter);
		expList.setOnItemClickListener(this); 
		
		FloatingActionButton actionBtn = (FloatingActionButton)
				getView().findViewById(R.id.fab_button);
		actionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
	    		data.putBoolean("fromList", true);
	    		// The new-expense path passes this fragment as the result receiver, while the row
	    		// path passes getMsgListner().
	    		getMyActivity().openFragmentForResult(android.R.id.content, DcrExpenseFragment.class,
						data, "Add Expences",ExpenseListDashboardFragment.this);
			}
		});
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		ExpensesBean item = (ExpensesBean) parent.getItemAtPosition(position);
		
		Bundle data = new Bundle();
		data.putBoolean("fromList", true);
		// The date is formatted with CommonUtils.format, the form the entry fragment receives
		// under "reportdate".
		data.putString("reportdate", CommonUtils.format(item.getReportDate()));
		this.getMyActivity().openFragmentForResult(android.R.id.content, DcrExpenseFragment.class,
				data, "Add Expences",getMsgListner());
		
	}
	
	public TRFActivity getMyActivity() {
		return (TRFActivity) getActivity();
	}
	
	@Override
	protected int getResourceId() {        
		return R.layout.fragment_expense_list_dashboard;
	}
	
	/**
	 * Row adapter that inflates resourceId for new rows and rebuilds the amount breakdown each
	 * time a row is bound.
	 */
	class ExpenseListAdapter extends ArrayAdapter<ExpensesBean>{
		
		int resourceId;
		Context context;
		
		public ExpenseListAdapter(Context context, int resourceId,
				List<ExpensesBean> objects) {
			super(context, resourceId, objects);
			this.resourceId = resourceId;
			this.context = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Recycled rows keep their views, so only a fresh row is inflated.
			if(convertView == null)
				v = getRowView(parent.getContext(), parent, position);
			ExpensesBean expenses = getItem(position);
			TextView lblReportDate = (TextView) v.findViewById(R.id.lblReportDate);
			lblReportDate.setText(CommonUtils.formatDateForDisplay(expenses.getReportDate()));
			
			TextView lblRemark = (TextView) v.findViewById(R.id.lblRemark);
			lblRemark.setText(getResources().getString(R.string.remark)
					+ " : " + CommonUtils
					.emptyIfNull(expenses.getRemark()));
			
			LinearLayout countsName = (LinearLayout) v
					.findViewById(R.id.countLayout);
			
			TextView txtstay = (TextView) v
					.findViewById(R.id.txtStayAt);
			
			txtstay.setText(getResources().getString(R.string.stay)
					+ ": " + CommonUtils.emptyIfNull(expenses.getStay()));
			
			// A recycled row still holds the previous item's amounts, so they are cleared before
			// this item's amounts are added.
			countsName.removeAllViews();
			
			// One params object is shared by every entry and row built below.
			LinearLayout.LayoutParams textViewParam = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.WRAP_CONTENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT);
			
			int count = 0;
			Integer totalCount = 0;
		
			LinearLayout row = new LinearLayout(context);
			
			// Even positions start a new horizontal row and odd positions join it, aligned to the
			// end. With three amounts, the first two share one row and the third starts a second.
			for (DcrExpenses expen : expenses.getExpenses()) {
				
				TextView expenseName = new TextView(context);
				textViewParam.setMargins(0, 0, 5, 0);
				expenseName.setLayoutParams(textViewParam);
				expenseName.setText(expen.getExpenseType()
						+ " : "+CommonUtils.formatNumber(expen.getExpenses() != null ? expen.getExpenses().intValue() : 0L));
				// A null amount counts as 0, so amounts of 100, null and 50 give a total of 150.
				totalCount = totalCount + (expen.getExpenses() != null ? expen.getExpenses().intValue() : 0);
				// two entries per row; the second one is aligned to the end
				if (count == 0 || count % 2 == 0) {
					row = new LinearLayout(context);
					row.setLayoutParams(textViewParam);
					row.setOrientation(LinearLayout.HORIZONTAL);
					countsName.addView(row);
					
				} else {
					expenseName.setGravity(Gravity.END);
				}
				row.addView(expenseName);
				
				count++;	
			}
			TextView txtTotalCount = (TextView) v
					.findViewById(R.id.lblTotal);
			txtTotalCount.setText(getResources().getString(R.string.total)
					+ " : " + totalCount);
			
			return v;
		}
		
		/**
		 * Inflates the row layout without attaching it, leaving the ListView to add it.
		 */
		public View getRowView(Context context, ViewGroup parent, int position){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			
			View view = inflater.inflate(resourceId, parent, false);
			return view;
		}
		
	}
}
