/*
 * Fetches a doctor prescription report for one month from the server and shows it as a list
 * grouped by date. When the activity is created, the fragment selects the current month, closes
 * the screen if offline, attaches an adapter and requests the reports. The request callback drops
 * stale replies, parses the JSON array, adds a header entry wherever the date changes, and
 * replaces the adapter contents. A month picker offers twelve entries and re-runs the request on
 * each choice. The adapter builds header entries and rows from one layout, hiding the section that
 * does not apply.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.RxReportActivity;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.model.RxProductBean;
import com.garvitro.prx.model.RxReportBean;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RxReportFragment extends AbstractFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    RxReportAdapter mAdapter;
    DbInvoker dbService;
    Product product;
    ContactData contact;
    private OnDataChange dataChangeListner;
    Map<Integer, View> expView = new HashMap<Integer, View>();
    /**
     * Selected month as produced by CommonUtils.format; it is sent as the month query parameter,
     * and when it is null the request carries no month at all.
     */
    private String yrMonth;

    /**
     * Casts the host unchecked, so this fragment only works inside an RxReportActivity; any other
     * host throws ClassCastException.
     */
    public RxReportActivity getMyActivity() {
        return (RxReportActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getMyActivity().initToolBar(getView(), getMyActivity().getResources().getString(R.string.rx_report));

        getView().findViewById(R.id.btnMonth).setOnClickListener(this);

        // Pinning the day to 1 gives the same value that selectMonth builds for its first entry,
        // so the picker can preselect it.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DATE, 1);
        yrMonth = CommonUtils.format(c.getTime());
        ((Button) getView().findViewById(R.id.btnMonth)).setText("" + CommonUtils.formatDateForDisplay(c.getTime(), "MMM yy"));

        // When offline the screen closes and returns before the adapter is created, so
        // getRxReports never runs against a null mAdapter.
        if (!HttpUtils.isOnline(getMyActivity())) {
            Toast.makeText(getMyActivity(), getMyActivity().getResources().getString(R.string.oops_no_internet_connection_found), Toast.LENGTH_SHORT).show();
            getMyActivity().finish();
            return;
        } else {
            ListView listView = (ListView) getView().findViewById(R.id.lstArea);

            mAdapter = new RxReportAdapter(getAppActivity(), R.layout.rx_list_item, new ArrayList<RxReportBean>());
            listView.setAdapter(mAdapter);
            listView.setOnItemClickListener(this);

        }

        getRxReports();

    }

    public void getRxReports() {
        RequestParam p;
        if (yrMonth != null)
            p = new RequestParam("report/app/doctor/prescription?month=" + yrMonth);
        else
            p = new RequestParam("report/app/doctor/prescription");
        // The month is captured at request time so onComplete can compare it with yrMonth, which
        // may have changed if the user picked another month while this request was running.
        final String month = yrMonth;
        HttpTask.Result result = new HttpTask.Result<JSONObject>() {
            @Override
            public void onException(Throwable e) {
                // The error dialog is skipped once the view is gone, because it needs a live
                // activity.
                if (getView() == null) return;
                DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error), getMyActivity().getResources().getString(R.string.error_while_geting_data) + e.getMessage());
            }

            private void addCounter(Map<String, Integer> counter, String key, int value) {
                Integer v = counter.get(key);
                if (v == null) v = 0;
                counter.put(key, v + value);
            }

            private int getCounter(Map<String, Integer> counter, String key) {
                Integer v = counter.get(key);
                if (v == null) v = 0;
                return v;
            }

            @Override
            public void onComplete(JSONObject obj) {
                // A reply that comes after the screen was left is dropped.
                if (getView() == null) return;
                // Results for a month other than the one now selected are dropped.
                if (month == null ? yrMonth != null : !month.equals(yrMonth)) return;
                List<RxReportBean> list = new ArrayList<RxReportBean>();
                Map<String, Integer> val = new HashMap<String, Integer>();
                JSONArray jsonArray = new JSONArray();
                List<RxReportBean> rxReports = new ArrayList<RxReportBean>();


                // On a JSONException the error dialog is shown, but the code carries on with the
                // empty rxReports list, so the no-data label appears and the list is cleared.
                try {
                    jsonArray = obj.getJSONArray("responseListObject");
                    rxReports = SyncImpl.parseRxReport(jsonArray);
                } catch (JSONException e) {
                    DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error), getMyActivity().getResources().getString(R.string.error_while_geting_data) + e.getMessage());
                }

                // The no-data label is set both ways because the same view is reused across month
                // changes.
                if(rxReports.size()<=0){
                    getView().findViewById(R.id.txtNoData).setVisibility(View.VISIBLE);
                }
                else {
                    getView().findViewById(R.id.txtNoData).setVisibility(View.GONE);
                }

                String lastDate = null;
                List<RxReportBean> dataList = new ArrayList<RxReportBean>();

                // insert a header entry whenever the date changes
                for (RxReportBean bean : rxReports) {
                    // A header is inserted only when the formatted date differs from the previous
                    // bean's date. For example, beans dated 1st, 1st, 2nd become header, bean,
                    // bean, header, bean; if the dates are not grouped, the same date gets more
                    // than one header.
                    if (lastDate == null || !lastDate.equals(CommonUtils.format(bean.getDate()))) {
                        RxReportBean header = new RxReportBean();
                        header.setHeader(true);
                        header.setDate(bean.getDate());
                        dataList.add(header);
                    }

                    lastDate = CommonUtils.format(bean.getDate());
                    bean.setHeader(false);
                    dataList.add(bean);
                }
                // Clearing first makes each reply replace the list rather than append to it.
                mAdapter.clear();
                mAdapter.addAll(dataList);

            }
        };

        // Running on the thread pool means several requests can overlap, which is why onComplete
        // checks the month.
        new PartyDeliveryHttpTask(getMyActivity(), false, true, result).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, p);
    }

    @Override
    protected int getResourceId() {
        return R.layout.rx_report;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // clicks to choose month
            case R.id.btnMonth:
                selectMonth();
                break;
        }

    }

    private void selectMonth() {
        final String[] val = new String[12];
        final String[] valDisp = new String[12];

        Calendar c = Calendar.getInstance();

        // pos stays -1 when yrMonth matches none of the twelve values, and the dialog then opens
        // with no item checked.
        int pos = -1;
        for (int i = 0; i < 12; i++) {
            // When i is 0 this yields the first day of the current month. Later iterations set day
            // values below 1 on the same, already-moved calendar, and the lenient Calendar rolls
            // these back into earlier months.
            c.set(Calendar.DATE, 1 - i);
            val[i] = CommonUtils.format(c.getTime());
            valDisp[i] = CommonUtils.formatDateForDisplay(c.getTime(), "MMM yy");
            if (val[i].equals(yrMonth)) pos = i;
        }

        AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
        bld.setTitle(getMyActivity().getResources().getString(R.string.select_month));
        // Choosing an item dismisses the dialog, stores the new month, updates the button text and
        // requests that month's reports.
        bld.setSingleChoiceItems(valDisp, pos, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                yrMonth = val[which];
                ((Button) getView().findViewById(R.id.btnMonth)).setText(valDisp[which]);
                getRxReports();
            }
        });

        bld.create().show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Headers and rows share one inflated layout, rx_list_item; each view method hides the section
     * it does not use.
     */
    class RxReportAdapter extends AbstractSectionAdapter<RxReportBean> {

        Context context;
        View view;
        int resourceId;

        public RxReportAdapter(Context context, int resource, List<RxReportBean> objects) {
            super(context, resource, objects);
            this.context = context;
            resourceId = resource;

        }

        private int getCounter(Map<String, Integer> val, String k) {
            int cnt = 0;
            Integer v = val.get(k);
            if (v != null) cnt = v;
            return cnt;
        }


        @Override
        View getHeaderView(int position, View convertView, ViewGroup parent) {
            RxReportBean bean = getItem(position);

            // A new view is inflated only when there is no recycled one to reuse.
            if (convertView == null) {
                convertView = getRView(parent.getContext(), parent, position);
            }
            // Hiding listLayout leaves only the header section, which shows the date as day and
            // month, for example "05 Mar".
            convertView.findViewById(R.id.listLayout).setVisibility(View.GONE);

            if (bean.getDate() != null && !bean.getDate().equals("null")) {

                (((TextView) convertView.findViewById(R.id.lblReportDate)))
                        .setText("" + CommonUtils.formatDateForDisplay(bean.getDate(), "dd MMM"));
            }
            return convertView;
        }

        @Override
        View getRowView(int position, View convertView, ViewGroup parent) {
            final RxReportBean bean = getItem(position);
            Map<String, List<String>> mapComDiv = new HashMap<String , List<String>>();

            // A new view is inflated only when there is no recycled one to reuse.
            if (convertView == null) {
                convertView = getRView(parent.getContext(), parent, position);
            }
            convertView.findViewById(R.id.headerLayout).setVisibility(View.GONE);
            ((TextView) convertView.findViewById(R.id.lblName)).setText("" + bean.getUserName());
            ((TextView) convertView.findViewById(R.id.lblRemark)).setText("" + bean.getRemark());
            // Visibility is set in both branches so a recycled view does not keep the state left
            // by an earlier row.
            if(CommonUtils.isEmpty(bean.getRemark()))
                convertView.findViewById(R.id.lblRemark).setVisibility(View.GONE);
            else
                convertView.findViewById(R.id.lblRemark).setVisibility(View.VISIBLE);

            StringBuilder s = new StringBuilder();

            // group products by party name
            for(RxProductBean bean1 : bean.getPpb()) {
                List<String> t = mapComDiv.get(bean1.getPartyname());
                if(t == null)
                    t = new ArrayList<String>();
                t.add(bean1.getName() + " ("+bean1.getQuantity() +")"+"  ");
                mapComDiv.put(bean1.getPartyname(),t);
            }

            for (Map.Entry<String, List<String>> e:mapComDiv.entrySet()) {
                if (s.length() > 0) {
                    // A line break goes before every party group except the first.
                    s.append("<br></br>");
                }
                s.append("<font size =\"1\">"+e.getKey()+" - &nbsp"+"</font>");
                // strlen marks the end of the party prefix, so a comma is added before every
                // product of that party except the first. For example, P1 with quantity 2 and P2
                // with quantity 1 under party X give "X - " followed by "P1 (2)  , P2 (1)  ".
                int strlen = s.length();
                for (String product : e.getValue()) {

                   if (s.length() > strlen+1) {

                       s.append(", ");

                     }

                     s.append("<font size =\"1\">"+product+"</font>");
                }
            }

            ((TextView) convertView.findViewById(R.id.lblDoctorN)).setText(Html.fromHtml(s.toString()));
            return convertView;
        }


        /**
         * attachToRoot is false because the ListView attaches the returned view itself. Inflating
         * with the parent still applies the parent's layout parameters.
         */
        public View getRView(Context context, ViewGroup parent, int position) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(resourceId, parent, false);
        }

    }

}
