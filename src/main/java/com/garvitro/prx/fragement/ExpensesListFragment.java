/*
 * Shows the expense reports returned by getAllExpense in a list and opens DcrExpenseFragment from
 * two places: blank from the action button, or for the tapped report's date. onActivityCreated
 * sets the toolbar and wires the button. It then attaches an initially empty adapter and calls
 * refresh, which reloads that adapter from the database service. Each row is drawn by the inner
 * adapter, which lays out a report's individual expenses two to a row and sums them. The fragment
 * only works inside an ExpenseActivity, because getMyActivity casts the host to that type.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.garvitro.prx.activity.ExpenseActivity;
import com.garvitro.prx.model.DcrExpenses;
import com.garvitro.prx.model.ExpensesBean;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ExpensesListFragment extends AbstractFragment implements AdapterView.OnItemClickListener {
    String reportDate;
    ListView expList;

    ExpenseListAdapter eAdapter;

    public static ExpensesListFragment newInstance() {
        return new ExpensesListFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getMyActivity().initToolBar(getView(), getResources().getString(R.string.expenses_list));
        ((FloatingActionButton) getView().findViewById(R.id.action_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both entry points put fromList=true and clear the activity's expense bean before
                // opening the editor. This path adds no reportdate and passes this fragment itself
                // as the result listener.
                Bundle bundle = new Bundle();
                bundle.putBoolean("fromList", true);
                getMyActivity().setExpBean(null);
                getMyActivity().openFragmentForResult(android.R.id.content, DcrExpenseFragment.class, bundle, "Add Expences", ExpensesListFragment.this);
            }
        });

        // The adapter starts empty and keeps this list as its backing store, so the clear and
        // addAll in refresh act on it.
        List<ExpensesBean> adapterList = new ArrayList<ExpensesBean>();
        expList = (ListView) getView().findViewById(R.id.listExp);
        eAdapter = new ExpenseListAdapter(getMyActivity(), R.layout.expense_list_item, adapterList);
        expList.setAdapter(eAdapter);
        refresh();
        expList.setOnItemClickListener(this);
    }

    private void refresh() {
        // Posting to the main looper defers the reload until the current main-thread work,
        // including the rest of onActivityCreated, has finished. The database query then runs on
        // the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<ExpensesBean> expList = getDbService().getAllExpense();
                eAdapter.clear();
                eAdapter.addAll(expList);
                eAdapter.notifyDataSetChanged();
                // An empty result shows the no-data label and any other size hides it, so a label
                // shown earlier disappears once a report exists.
                if (expList.size() <= 0) {
                    getView().findViewById(R.id.txtNoData).setVisibility(View.VISIBLE);
                } else {
                    getView().findViewById(R.id.txtNoData).setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    protected int getResourceId() {
        return R.layout.expense_list;
    }

    class ExpenseListAdapter extends ArrayAdapter<ExpensesBean> {
        int resourceId;
        Context context;

        public ExpenseListAdapter(Context context, int resource, List<ExpensesBean> items) {
            super(context, resource, items);
            this.resourceId = resource;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A view is inflated only when none is recycled. A reused row keeps the text of its
            // previous item, which is why every field below is set on each call, including the
            // blank branches.
            if (convertView == null) {
                ViewGroup lparent = parent;
                convertView = getRowView(lparent.getContext(), lparent, position);
            }
            ExpensesBean rowItem = getItem(position);


            TextView tvReportDate = (TextView) convertView.findViewById(R.id.lblReportDate);
            tvReportDate.setText(CommonUtils.formatDateForDisplay(rowItem.getReportDate()));

            TextView tvRemark = (TextView) convertView.findViewById(R.id.lblRemark);
            tvRemark.setText(getResources().getString(R.string.remark) + " : " + CommonUtils.emptyIfNull(rowItem.getRemark()));


            LinearLayout countLayout = (LinearLayout) convertView.findViewById(R.id.countLayout);

            TextView tv = (TextView) convertView.findViewById(R.id.txtStayAt);
            tv.setText(getResources().getString(R.string.stay) + ": " + CommonUtils.emptyIfNull(rowItem.getStay()));

            TextView tvDistance = (TextView) convertView.findViewById(R.id.lblDistance);
            // A null or non-positive distance blanks the label. A distance of 0 shows nothing,
            // while 12 shows the distance label followed by 12.
            if (rowItem.getDistance() != null && rowItem.getDistance().intValue() > 0) {
                tvDistance.setText(getResources().getString(R.string.distance) + ": " + CommonUtils.emptyIfNull(rowItem.getDistance() + ""));
            } else {
                tvDistance.setText("");
            }


            TextView tvMode = (TextView) convertView.findViewById(R.id.lblTravelMode);
            if (!CommonUtils.isEmpty(rowItem.getTravelMode())) {
                tvMode.setText(getResources().getString(R.string.travelMode) + ": " + CommonUtils.emptyIfNull(rowItem.getTravelMode()));
            } else {
                tvMode.setText("");
            }

            // A recycled row still holds the expense views of the item it showed before. Clearing
            // them here stops them from piling up under the new item's expenses.
            countLayout.removeAllViews();

            LinearLayout.LayoutParams layParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // Each amount is reduced with intValue, and a null amount counts as zero in both its
            // label and the total. For example, amounts 120, null and 30 give a total of 150.
            Integer totalExpence = 0;
            LinearLayout horizontalLayout = new LinearLayout(context);
            int index = 0;
            for (DcrExpenses exp : rowItem.getExpenses()) {

                TextView newTextView = new TextView(context);

                // One LayoutParams object, with a 5-pixel right margin, is shared by every text
                // view and every row layout made in this loop.
                layParam.setMargins(0, 0, 5, 0);
                newTextView.setLayoutParams(layParam);
                newTextView.setText(exp.getExpenseType() + " : " + CommonUtils.formatNumber(exp.getExpenses() != null ? exp.getExpenses().intValue() : 0L));
                totalExpence = totalExpence + (exp.getExpenses() != null ? exp.getExpenses().intValue() : 0);
                // two expenses per row: the first starts a new row, the second is aligned to the end
                if (index == 0 || index % 2 == 0) {
                    // Trace for three expenses: index 0 opens the first row, index 1 joins it
                    // aligned to the end, and index 2 opens a second row alone.
                    horizontalLayout = new LinearLayout(context);
                    horizontalLayout.setLayoutParams(layParam);
                    horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                    countLayout.addView(horizontalLayout);
                } else {
                    newTextView.setGravity(Gravity.END);
                }
                horizontalLayout.addView(newTextView);
                index++;

            }
            TextView tvTotal = (TextView) convertView.findViewById(R.id.lblTotal);
            tvTotal.setText(getResources().getString(R.string.total) + " : " + totalExpence);

            return convertView;
        }

        public View getRowView(Context context, ViewGroup parent, int position) {
            View view;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(resourceId, parent, false);
            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ExpensesBean exp = (ExpensesBean) adapterView.getItemAtPosition(i);

        Bundle bundle = new Bundle();
        bundle.putBoolean("fromList", true);
        // The tapped report's date goes to the editor as the reportdate string, formatted by
        // CommonUtils.format. Unlike the add button, this path gives getMsgListner() as the result
        // listener.
        bundle.putString("reportdate", CommonUtils.format(exp.getReportDate()));
        getMyActivity().setExpBean(null);
        getMyActivity().openFragmentForResult(android.R.id.content, DcrExpenseFragment.class, bundle, "Add Expences", getMsgListner());

    }

    /**
     * Returns null once the fragment is detached, since getActivity does.
     */
    public ExpenseActivity getMyActivity() {
        return (ExpenseActivity) getActivity();
    }

}
