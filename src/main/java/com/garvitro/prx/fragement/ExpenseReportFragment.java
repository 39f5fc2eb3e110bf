/*
 * Shows one user's expense report for one month. The user picks a reportee and one of the last
 * twelve months, the report is fetched from the server, and the result fills a summary card and a
 * list of daily rows. Tapping a row that has a saved report opens a detail screen. The dialogs set
 * the shared fields userId and yrMonth, and the search only runs once both are set. If there is no
 * connection, the screen closes right away. With exactly one reportee, that user is picked at once
 * and the month dialog opens.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.ExpenseDetailActivity;
import com.garvitro.prx.activity.ExpenseReportActivity;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.ExpenseReportBean;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class ExpenseReportFragment extends AbstractFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Created in onActivityCreated and refilled by getData, so it is null if the screen closed
     * early because it was offline.
     */
    ExpenseAdapter oAdapter;
    int partyType;
    /**
     * Formatted first day of the chosen month, sent as mDate and compared with the month dialog
     * entries. It stays null until a month is picked, and its first four characters are read as
     * the year.
     */
    private String yrMonth;
    /**
     * Starts as the session user and is replaced by a reportee's codeId once one is chosen.
     */
    private int userId;
    /**
     * Reportees come from the local code-value table, not from the server.
     */
    List<CodeValue> reportee = new ArrayList<CodeValue>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        getMyActivity().initToolBar(getView(), getMyActivity().getResources().getString(R.string.expense_report));
        // The session stores the id as a long. It is cast to int to match CodeValue ids and the
        // request URL.
        userId = (int) getMyActivity().getMyApp().getSessionHandler().getLongValue("userId");
        ((TextView) getView().findViewById(R.id.btnUserFilter)).setText(getMyActivity().getMyApp().getSessionHandler().getStringValue("fullName"));
        getView().findViewById(R.id.btnUserFilter).setOnClickListener(this);
        getView().findViewById(R.id.btnMonth).setOnClickListener(this);
        getView().findViewById(R.id.btnSearch).setOnClickListener(this);
        // The connection check runs before the adapter and list are set up, and the return skips
        // them. Any later use of oAdapter therefore assumes this check passed.
        if (!HttpUtils.isOnline(getMyActivity())) {
            Toast.makeText(getMyActivity(), getResources().getString(R.string.oops_no_internet_connection_found), Toast.LENGTH_SHORT).show();
            getMyActivity().finish();
            return;
        }
        reportee = getDbService().getCodeValue("reportee");
        oAdapter = new ExpenseAdapter(getMyActivity(), R.layout.list_expense_item, new ArrayList<ExpenseReportBean>());
        ListView oLstExpense = (ListView) getView().findViewById(R.id.lstExpense);
        oLstExpense.setOnItemClickListener(this);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent. It holds the layCard summary that getData later finds through
        // the list view.
        View view = inflater.inflate(R.layout.expense_report_header, null, false);
        // The header is added before setAdapter, because older ListView versions reject
        // addHeaderView after an adapter is set.
        oLstExpense.addHeaderView(view);
        oLstExpense.setAdapter(oAdapter);
        // With a single reportee there is nothing to choose, so the user is filled in and the flow
        // goes straight to month selection.
        if (reportee.size() == 1) {
            ((Button) getView().findViewById(R.id.btnUserFilter)).setText("" + reportee.get(0).getValue());
            userId = reportee.get(0).getCodeId();
            selectMonth();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnUserFilter:
                selectUser();
                break;
            case R.id.btnMonth:
                selectMonth();
                break;
            case R.id.btnSearch:
                // Both a user and a month are needed to build the request, so a tap before both
                // are chosen does nothing.
                if (userId > 0 && !TextUtils.isEmpty(yrMonth)) {
                    getData();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View clickedView, int position, long id) {
        // Position 0 is the header view, which was added with no data, so its item is null and the
        // check below ignores taps on it.
        ExpenseReportBean expense = (ExpenseReportBean) adapterView.getItemAtPosition(position);
        // A missing or non-positive remote id marks a day with no report, which has nothing to
        // open.
        if (expense == null || expense.getRemoteId() == null || !(expense.getRemoteId() > 0)) {
            return;
        }
        String userName = CommonUtils.getString(((TextView) getView().findViewById(R.id.btnUserFilter)));
        // The year is cut from yrMonth, so the detail screen opens only when at least four
        // characters are there.
        if (yrMonth != null && yrMonth.length() >= 4) {
            Intent intent = new Intent(getAppActivity(), ExpenseDetailActivity.class);
            intent.putExtra("userId", userId);
            // Row dates carry no year; the year is taken from the selected month
            intent.putExtra("reportDate", CommonUtils.format(CommonUtils.toDate(expense.getReportDate() + " " + yrMonth.substring(0, 4), "MMM d EEE yyyy")));
            intent.putExtra("userName", userName);
            startActivity(intent);
        }
    }

    public ExpenseReportActivity getMyActivity() {
        return (ExpenseReportActivity) getActivity();
    }

    /**
     * Offers the current month and the eleven before it. The entry equal to yrMonth is
     * pre-checked, and -1 leaves none checked.
     */
    private void selectMonth() {
        final String[] title = new String[12];
        final String[] labels = new String[12];
        int selectedPos = -1;
        // Each entry is the first day of a month. Each pass moves one month back, giving the
        // current month plus eleven earlier ones, newest first.
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < 12; i++) {
            // Each date is reset to day 1 before it is formatted and before the month step, so
            // every title is a month start that can match yrMonth exactly.
            calendar.set(Calendar.DATE, 1);
            title[i] = CommonUtils.format(calendar.getTime());
            labels[i] = CommonUtils.formatDateForDisplay(calendar.getTime(), "MMM yy");
            calendar.add(Calendar.MONTH, -1);
            if (title[i].equals(yrMonth)) {
                selectedPos = i;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getMyActivity().getResources().getString(R.string.select_month))
                .setSingleChoiceItems(labels, selectedPos, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The anonymous listener writes to the fragment's field, which later
                        // searches and row taps read.
                        ExpenseReportFragment.this.yrMonth = title[which];
                        ((Button) getView().findViewById(R.id.btnMonth)).setText(labels[which]);
                        if (userId > 0) {
                            // Going through performClick runs the same guard and getData as a
                            // manual search, so choosing a month reloads the report as soon as a
                            // user is known.
                            getView().findViewById(R.id.btnSearch).performClick();
                        }

                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Picks whose report is shown. Choosing a user only sets userId and the button label; the
     * report is not reloaded until search is pressed or a month is chosen.
     */
    public void selectUser() {
        if (reportee.size() == 1) {
            ((Button) getView().findViewById(R.id.btnUserFilter)).setText("" + reportee.get(0).getValue());
            userId = reportee.get(0).getCodeId();
        } else {
            // Stays -1 when the current userId, for example the session user, is not among the
            // reportees, so no row is pre-checked.
            int selectedPos = -1;
            int i = 0;
            final String[] labels = new String[reportee.size()];
            for (CodeValue s : reportee) {
                labels[i] = s.getValue();
                if (userId == s.getCodeId()) {
                    selectedPos = i;
                }
                i++;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getMyActivity().getResources().getString(R.string.select_user))
                    .setSingleChoiceItems(labels, selectedPos, new DialogInterface.OnClickListener() {
                        int pos;

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((Button) getView().findViewById(R.id.btnUserFilter)).setText("" + reportee.get(which).getValue());
                            userId = reportee.get(which).getCodeId();
                            dialog.dismiss();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Clears the list, then requests the expense rows for userId and yrMonth. The reply fills the
     * summary card and the list on the UI thread.
     */
    public void getData() {
        // Clearing first means old rows vanish while the request runs and stay gone if it fails.
        oAdapter.clear();
        RequestParam oRequestParam = new RequestParam("report/expenses/foruser?userId=" + userId + "&mDate=" + yrMonth);
        HttpTask.Result callback = new HttpTask.Result<JSONObject>() {
            @Override
            public void onException(Throwable e) {
                // The fragment may have lost its view before the request failed, so the error is
                // shown only while it still has one.
                if (getView() == null) return;
                DialogHelper.showError(getMyActivity(), getResources().getString(R.string.error), e.getMessage());
            }

            @Override
            public void onComplete(JSONObject json) {
                // A reply that comes after the screen was left is dropped.
                if (getView() == null) return;
                try {

                    // A null list means no data. The list stays empty from the clear above, and
                    // the summary card is left as it was.
                    if (json.isNull("responseListObject")) {
                        ((TextView) getView().findViewById(R.id.txtNoData)).setVisibility(View.VISIBLE);
                        return;
                    }
                    List<ExpenseReportBean> reportList = SyncImpl.parseExpense(json.getJSONArray("responseListObject"));

                    // The card lives in the list's header, so it is found by searching inside the
                    // list view.
                    View expenseSummary = getView().findViewById(R.id.lstExpense).findViewById(R.id.layCard);
                    // An empty list hides the card and shows the no-data text; otherwise the
                    // reverse.
                    if (reportList.size() == 0) {
                        ((TextView) getView().findViewById(R.id.txtNoData)).setVisibility(View.VISIBLE);
                        expenseSummary.setVisibility(View.GONE);
                        return;
                    } else {
                        ((TextView) getView().findViewById(R.id.txtNoData)).setVisibility(View.GONE);
                        expenseSummary.setVisibility(View.VISIBLE);
                    }
                    // The header totals are parsed only when rows exist, because the empty case
                    // returned above.
                    ExpenseReportBean expense = SyncImpl.parseExpenseHeader(json.getJSONObject("header"));
                    expenseSummary.setVisibility(View.VISIBLE);
                    ((TextView) expenseSummary.findViewById(R.id.txtDays)).setText(getMyActivity().getResources().getString(R.string.workingdays) + ": " + expense.getWorkingDay());
                    ((TextView) expenseSummary.findViewById(R.id.txtTotal)).setText(getMyActivity().getResources().getString(R.string.total) + ": " + expense.getTotal());
                    ((TextView) expenseSummary.findViewById(R.id.txtTotalTa)).setText(getMyActivity().getResources().getString(R.string.ta) + ": " + expense.getTa());
                    ((TextView) expenseSummary.findViewById(R.id.txtTotalDa)).setText("  " + getMyActivity().getResources().getString(R.string.da) + ": " + expense.getDa());
                    ((TextView) expenseSummary.findViewById(R.id.txtTotalMisc)).setText("  " + getMyActivity().getResources().getString(R.string.misc) + ": " + expense.getMisc());
                    ((TextView) expenseSummary.findViewById(R.id.txtTotalInternet)).setText(getMyActivity().getResources().getString(R.string.internet) + ": " + expense.getInternet());
                    ((TextView) expenseSummary.findViewById(R.id.txtTotalMobile)).setText(" " + getMyActivity().getResources().getString(R.string.mmobile) + ": " + expense.getMobile());
                    // Clearing again just before addAll makes each reply replace the rows instead
                    // of adding to rows from an overlapping earlier reply.
                    oAdapter.clear();
                    oAdapter.addAll(reportList);
                } catch (Exception e) {
                    DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error), e.getMessage());
                }
            }
        };
        PartyDeliveryHttpTask task = new PartyDeliveryHttpTask(getMyActivity(), false, true, callback);
        // The thread-pool executor lets this request run alongside other AsyncTasks instead of
        // waiting behind them in the serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, oRequestParam);
    }


    public boolean isMCR() {
        // Reads the stored mcr flag and falls back to false when it was never saved.
        return getMyActivity().getMyApp().getSessionHandler().getPreference().getBoolean("mcr", false);
    }


    /**
     * Draws one expense day per row from ExpenseReportBean items.
     */
    private class ExpenseAdapter extends ArrayAdapter<ExpenseReportBean> {
        int resourceId;

        Context context;

        public ExpenseAdapter(Context context, int listItemLayout, List<ExpenseReportBean> list) {
            super(context, listItemLayout, list);
            resourceId = listItemLayout;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // Recycled rows are reused. Every label is set in both branches below, so no text
            // carries over from an earlier row.
            if (rowView == null) {
                rowView = getRowView(parent.getContext(), parent, position);
            }
            ExpenseReportBean item = getItem(position);
            ((TextView) rowView.findViewById(R.id.lblReportDate)).setText(item.getReportDate());
            ((TextView) rowView.findViewById(R.id.lblWorkType)).setText(CommonUtils.emptyIfNull(item.getWorkType()));
            ((TextView) rowView.findViewById(R.id.lblWorkArea)).setText(CommonUtils.emptyIfNull(item.getWorkArea()));
            // Days without a saved report show a placeholder and blank amounts.
            if (item.getRemoteId() == null || !(item.getRemoteId() > 0)) {
                ((TextView) rowView.findViewById(R.id.lblStatus)).setText("--NO REPORT--");
                ((TextView) rowView.findViewById(R.id.lblExpTa)).setText("");
                ((TextView) rowView.findViewById(R.id.lblExpDa)).setText("");
                ((TextView) rowView.findViewById(R.id.lblExpMisc)).setText("");
            } else {
                ((TextView) rowView.findViewById(R.id.lblStatus)).setText((item.getStatus() == 2) ? "Approve" : (item.getStatus() == 1) ? "Rejected" : "Pending");
                ((TextView) rowView.findViewById(R.id.lblExpTa)).setText(getMyActivity().getResources().getString(R.string.ta) + ":" + CommonUtils.emptyIfNull(item.getTa()));
                ((TextView) rowView.findViewById(R.id.lblExpDa)).setText(getMyActivity().getResources().getString(R.string.da) + ":" + CommonUtils.emptyIfNull(item.getDa()));
                ((TextView) rowView.findViewById(R.id.lblExpMisc)).setText(getMyActivity().getResources().getString(R.string.misc) + ":" + CommonUtils.emptyIfNull(item.getMisc()));

            }
            // The bonus line appears only when the value converts to a number above zero; asDouble
            // is given 0 as its fallback.
            if (item.getBonus() != null && CommonUtils.asDouble(item.getBonus(), Double.valueOf(0)) > 0) {
                ((TextView) rowView.findViewById(R.id.lblBonus)).setText(getMyActivity().getResources().getString(R.string.bonus) + ":" + CommonUtils.emptyIfNull(item.getBonus()));
            } else {
                ((TextView) rowView.findViewById(R.id.lblBonus)).setText("");
            }
            ((TextView) rowView.findViewById(R.id.lblExpRemark)).setText(CommonUtils.emptyIfNull(item.getRemark()));
            return rowView;
        }


        public View getRowView(Context context, ViewGroup parent, int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with attach set to false gives the row the parent's layout params
            // without adding it twice.
            View rowView = inflater.inflate(resourceId, parent, false);
            return rowView;
        }
    }

    @Override
    protected int getResourceId() {
        return R.layout.expense_report;
    }
}
