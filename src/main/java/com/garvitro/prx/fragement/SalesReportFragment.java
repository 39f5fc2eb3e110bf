/*
 * Shows a sales-against-target report for one chosen user. The user comes from the locally stored
 * reportee list, that user's rows are fetched from the server, and they fill a list whose header
 * shows totals. onActivityCreated wires the buttons and the list with its inflated header, and
 * loads data at once only when exactly one reportee exists; otherwise selectUser's dialog sets
 * userId and calls getData. getData runs its request on the thread-pool executor, so several may
 * be in flight, and its callbacks drop a result once the view is gone or userId has changed since
 * the request. The month picker stores yrMonth and triggers the search button, but the request
 * sends only userId.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.garvitro.prx.activity.SalesReportActivity;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.SalesReportBean;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class SalesReportFragment extends AbstractFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Holds the last parsed report; each successful response replaces it, and the adapter's rows
     * are added from it.
     */
    List<SalesReportBean> lst = new ArrayList<>();
    /**
     * Sent as the userId query parameter. It starts as the session user and is replaced by the
     * chosen reportee's code id; onComplete compares it with the id captured when the request was
     * made.
     */
    private int userId;
    SalesAdapter oAdapter;
    int partyType;
    /**
     * Set only by the month dialog, to the chosen entry's formatted date. It stays null until
     * then, which keeps the btnSearch case from fetching.
     */
    private String yrMonth;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        getMyActivity().initToolBar(getView(), "" + getMyActivity().getResources().getString(R.string.sales_report)+" ");
        // The session stores the id as a long; it is narrowed to int here, so a value above
        // Integer.MAX_VALUE would wrap.
        userId = (int) getMyActivity().getMyApp().getSessionHandler().getLongValue("userId");
        ((TextView) getView().findViewById(R.id.btnUserFilter)).setText(getMyActivity().getMyApp().getSessionHandler().getStringValue("fullName"));
        getView().findViewById(R.id.btnUserFilter).setOnClickListener(this);
        getView().findViewById(R.id.btnMonth).setOnClickListener(this);
        // With month and search hidden, only the user choice drives the report in this layout,
        // though their click handlers stay wired.
        getView().findViewById(R.id.btnMonth).setVisibility(View.GONE);
        getView().findViewById(R.id.btnSearch).setOnClickListener(this);
        getView().findViewById(R.id.btnSearch).setVisibility(View.GONE);
        // finish() only schedules the activity's close and does not return, so the setup below
        // still runs when offline.
        if (!HttpUtils.isOnline(getMyActivity())) {
            Toast.makeText(getMyActivity(), "" + getMyActivity().getResources().getString(R.string.oops_no_internet_connection_found)+" ", Toast.LENGTH_SHORT).show();
            getMyActivity().finish();
        }
        // Read here so the single-reportee case can load at once; selectUser reads the table again
        // on each tap.
        reportee = getDbService().getCodeValue("reportee");
        oAdapter = new SalesAdapter(getMyActivity(), R.layout.sales_report_item, new ArrayList<SalesReportBean>());
        ListView lstAttendance = (ListView) getView().findViewById(R.id.lstSales);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is inflated without a parent and added before setAdapter; getData later finds
        // its layCardHeader under lstSales to show totals, while adapter positions still start at
        // 0 below it.
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.sales_report_header, null, false);
        lstAttendance.addHeaderView(header);
        lstAttendance.setAdapter(oAdapter);
        // With one reportee there is nothing to choose, so the button shows that name and the
        // report loads at once. With zero or several reportees the list stays empty until a user
        // is picked.
        if (reportee.size() == 1) {
            ((Button) getView().findViewById(R.id.btnUserFilter)).setText("" + reportee.get(0).getValue());
            userId = reportee.get(0).getCodeId();
            getData();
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
                // Requires both a user and a month, but getData sends only userId, so the month
                // only gates the fetch.
                if (userId > 0 &&  !TextUtils.isEmpty(yrMonth))
                    getData();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
    }

    @Override
    protected int getResourceId() {
        return R.layout.sales_report_fragment;
    }

    public SalesReportActivity getMyActivity() {
        return (SalesReportActivity)
                getActivity();
    }

    /**
     * Offers the current month and the eleven before it, newest first. It preselects the entry
     * whose formatted value equals yrMonth, or nothing (index -1) on first use.
     */
    private void selectMonth() {
        final String title[] = new String[12];
        final String label[] = new String[12];
        Calendar ci = Calendar.getInstance();
        // Starting in March: day 1 gives March 1, day 0 gives the last day of February, day -1 set
        // in February gives January 30, and day -2 in January gives December 29. Calendar's
        // default lenient mode carries each out-of-range day into the previous month, so the
        // twelve entries are twelve consecutive months.
        int day = 1;
        int selectedIndex = -1;
        for (int pos = 0; pos < 12; pos++) {
            // day 1 first, then day 0, -1, ... each step rolls back into the previous month
            ci.set(Calendar.DAY_OF_MONTH, day);
            title[pos] = CommonUtils.format(ci.getTime());
            label[pos] = CommonUtils.formatDateForDisplay(ci.getTime(),"MMM yy");
            day--;
            if (title[pos].equals(yrMonth))
                selectedIndex = pos;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle("" + getMyActivity().getResources().getString(R.string.select_month))
                .setSingleChoiceItems(label, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // title holds the full formatted date and label the MMM yy text, and both
                        // are picked by the same dialog index.
                        yrMonth = title[which];
                        ((Button) getView().findViewById(R.id.btnMonth)).setText(label[which]);
                        // performClick goes through onClick's btnSearch case, so the same user and
                        // month checks apply before getData.
                        if (userId>0)
                            getView().findViewById(R.id.btnSearch).performClick();
                    }
                }).create().show();
    }

    /**
     * Users this account may report on, loaded from the local code-value table under the key
     * reportee. Each CodeValue gives a display name and the code id used as userId.
     */
    List<CodeValue> reportee = new ArrayList<>();

    public void selectUser() {

        reportee = getDbService().getCodeValue("reportee");
        if (reportee.size() == 1) {
            ((Button) getView().findViewById(R.id.btnUserFilter)).setText("" + reportee.get(0).getValue());
            userId = reportee.get(0).getCodeId();
            getData();
            return;
        }
        final String[] users = new String[reportee.size()];
        int i = 0;
        // pos stays -1 when the current userId is not among the reportees, so the dialog opens
        // with nothing checked.
        int pos = -1;
        for (CodeValue c : reportee) {
            users[i] = c.getValue();
            if (userId == c.getCodeId())
                pos = i;
            i++;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle("" + getMyActivity().getResources().getString(R.string.select_user))
                .setSingleChoiceItems(users, pos, new DialogInterface.OnClickListener() {
                    int pos;

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Button) getView().findViewById(R.id.btnUserFilter)).setText("" + reportee.get(which).getValue());
                        // The dialog index matches the reportee index because users was filled
                        // from reportee in the same order.
                        userId = reportee.get(which).getCodeId();
                        // getData runs before dismiss. If another user is picked before this
                        // response arrives, the changed userId makes the older response's
                        // onComplete discard it.
                        getData();
                        dialog.dismiss();
                    }
                }).create().show();

    }

    /**
     * Clears the list, then asks report/partyStock/salesReport for the rows of the current userId;
     * the JSON result arrives on the callback below.
     */
    public void getData() {
        oAdapter.clear();
        RequestParam oParam = new RequestParam("report/partyStock/salesReport?userId=" + userId);
        // Captured at request time; onComplete compares it with userId to drop a response for a
        // user that is no longer selected.
        final int requestedUserId = userId;
        HttpTask.Result oResult = new HttpTask.Result<JSONObject>() {
            @Override
            public void onException(Throwable e) {
                // The fragment may be detached before the response arrives; the guard keeps the
                // error dialog from using a missing activity or view.
                if (getView() == null || getMyActivity() == null)
                    return;
                DialogHelper.showError(getMyActivity(), "" + getMyActivity().getResources().getString(R.string.error)+" ", e.getMessage());
            }

            @Override
            public void onComplete(JSONObject jsonObject) {
                if (getView() == null || getMyActivity() == null || requestedUserId != userId)
                    return;
                try {
                    // A missing or null responseListObject and an empty array both show the
                    // no-data text and hide the totals header.
                    if (jsonObject.isNull("responseListObject")) {
                        ((TextView) getView().findViewById(R.id.txtNoData)).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.lstSales).findViewById(R.id.layCardHeader).setVisibility(View.GONE);
                    } else {
                        lst = SyncImpl.parseSalesReport(jsonObject.getJSONArray("responseListObject"));
                        // This is the card inside the header view added to lstSales in
                        // onActivityCreated, not a list row.
                        View header = getView().findViewById(R.id.lstSales).findViewById(R.id.layCardHeader);
                        if (lst.size() == 0) {
                            ((TextView) getView().findViewById(R.id.txtNoData)).setVisibility(View.VISIBLE);
                            header.setVisibility(View.GONE);
                        } else {
                            ((TextView) getView().findViewById(R.id.txtNoData)).setVisibility(View.GONE);
                            header.setVisibility(View.VISIBLE);
                            Iterator<SalesReportBean> iterator=lst.iterator();
                            // Totals are summed over all parsed rows and shown in the header, not
                            // stored.
                            double totSales=0,totTarget=0;
                            while (iterator.hasNext()){
                                SalesReportBean bean=iterator.next();
                                totSales+=bean.getSales();
                                totTarget+=bean.getTarget();
                            }
                            header.setVisibility(View.VISIBLE);
                            ((TextView) header.findViewById(R.id.txtMonth)).setVisibility(View.GONE);
                            ((TextView) header.findViewById(R.id.txtSales)).setText("" + getMyActivity().getResources().getString(R.string.total_sales) +" : "+totSales);
                            ((TextView) header.findViewById(R.id.txtTarget)).setText("" + getMyActivity().getResources().getString(R.string.total_target) +": "+totTarget);
                            // Achievement is total sales over total target as a percentage: 750
                            // over 1000 gives 75.00 %. A zero or negative total target shows 100
                            // instead of dividing.
                            double achievPer=totTarget>0?100*(totSales/totTarget):100;
                            ((TextView) header.findViewById(R.id.txtAchive)).setText("" + getMyActivity().getResources().getString(R.string.total_achivement) +": "+String.format("%.2f",achievPer)+" %");
                            // Cleared again so that if two requests for the current user overlap,
                            // only the rows of the last one to complete remain.
                            oAdapter.clear();
                            oAdapter.addAll(lst);
                        }
                    }
                } catch (Exception e) {
                    // JSON or parsing errors are shown with the same error dialog as a failed
                    // request.
                    DialogHelper.showError(getMyActivity(), "" + getMyActivity().getResources().getString(R.string.error)+" ", e.getMessage());
                }
            }
        };
        // Runs on the thread-pool executor rather than AsyncTask's serial default, so requests
        // from quick successive picks can complete out of order. The userId check and the second
        // clear handle this.
        PartyDeliveryHttpTask http = new PartyDeliveryHttpTask(getMyActivity(), false, true, oResult);
        http.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, oParam);
    }

    public boolean isMCR() {
        // Reads the mcr flag from the session preferences; it is false when unset.
        return getMyActivity().getMyApp().getSessionHandler().getPreference().getBoolean("mcr", false);
    }

    /**
     * Binds each SalesReportBean to one sales_report_item row: month, sales, target, and
     * percentage to two decimals.
     */
    private class SalesAdapter extends ArrayAdapter<SalesReportBean> {
        Context context;
        int resourceId;

        public SalesAdapter(Context context, int textViewResourceId, List<SalesReportBean> objects) {
            super(context, textViewResourceId, objects);
            resourceId = textViewResourceId;
            this.context = context;
        }

        @Override
        public View getView(int position, View oView, ViewGroup parent) {
            // A row is inflated only when the list offers no recycled view. A recycled row has all
            // four labels overwritten, so no stale text remains.
            if (oView == null) {
                oView = getRowView(parent.getContext(), parent, position);
            }
            // The ListView has already offset this position past the header, so it indexes the
            // adapter's own rows from 0.
            SalesReportBean bean = getItem(position);
            ((TextView) oView.findViewById(R.id.lblMonth)).setText(bean.getMonth());
            ((TextView) oView.findViewById(R.id.lblSales)).setText("" + getMyActivity().getResources().getString(R.string.sales) +" : "+bean.getSales());
            ((TextView) oView.findViewById(R.id.lblTarget)).setText("" + getMyActivity().getResources().getString(R.string.target) +" : "+bean.getTarget());
            ((TextView) oView.findViewById(R.id.lblAchive)).setText("" + getMyActivity().getResources().getString(R.string.achivement) +" : "+String.format("%.2f",bean.getPercentage())+" %");
            return oView;
        }

        public View getRowView(Context pContext, ViewGroup pParent, int position) {

            LayoutInflater oInflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated against the parent for its layout params but not attached; the ListView
            // attaches it.
            View oView = oInflater.inflate(resourceId, pParent, false);
            return oView;
        }
    }
}
