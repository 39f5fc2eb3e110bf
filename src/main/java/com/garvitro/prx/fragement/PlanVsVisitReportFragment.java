/*
 * Shows a month's plan-versus-visit report fetched from the server as a list of users grouped
 * under per-day header rows. onActivityCreated sets the month to the current one, leaves the
 * screen if there is no connection, binds an empty UserVisitAdapter and starts the first fetch;
 * selectMonth changes the month and fetches again. Each reply is parsed into UserVisitBean items.
 * onComplete inserts a header bean before each new date, whose plan, missed and visited fields
 * hold that day's sums, then replaces the adapter's content. Area names in a user row are colored
 * by whether they were planned, visited or both, using the legend's three colors.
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
import com.garvitro.prx.activity.PlanVsVisitReportActivity;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.model.UserVisitBean;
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

public class PlanVsVisitReportFragment extends AbstractFragment implements View.OnClickListener
        , AdapterView.OnItemClickListener {

    ContactData contact;
    Product product;
    DbInvoker dbService;
    UserVisitAdapter mAdapter;
    Map<Integer, View> expView = new HashMap<Integer, View>();
    /**
     * Month to request, as CommonUtils.format of the first day of that month; selectMonth also
     * compares against it to mark the current choice.
     */
    private String yrMonth;

    private OnDataChange dataChangeListner;

    public PlanVsVisitReportActivity getMyActivity() {
        return (PlanVsVisitReportActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        View view = getView();

        getMyActivity().initToolBar(view, getMyActivity().getResources().getString(R.string.plan_vs_visit_report));

        view.findViewById(R.id.btnMonth).setOnClickListener(this);

        Calendar c = Calendar.getInstance();
        // Day 1 of the current month, so yrMonth equals the value selectMonth builds for its first
        // entry and that entry shows as selected.
        c.set(Calendar.DATE, 1);

        yrMonth = CommonUtils.format(c.getTime());
        ((Button) view.findViewById(R.id.btnMonth)).setText("" + CommonUtils.formatDateForDisplay(c.getTime(), "MMM yy"));

        // Without a connection the hosting activity is closed and nothing is fetched.
        if (!HttpUtils.isOnline(getMyActivity())) {
            Toast.makeText(getMyActivity(), getMyActivity().getResources().getString(R.string.oops_no_internet_connection_found), Toast.LENGTH_SHORT).show();
            getMyActivity().finish();
            return;
        } else {
            ListView lstReport = (ListView) view.findViewById(R.id.lstArea);
            mAdapter = new UserVisitAdapter(getAppActivity(), R.layout.plan_vs_visit__item, new ArrayList<UserVisitBean>());
            lstReport.setAdapter(mAdapter);

            lstReport.setOnItemClickListener(this);
        }

        getPlanVsVisitReports();

        // Legend text; its three colors are the ones getRowView uses for planned-and-visited,
        // planned-only and visited-only areas.
        StringBuilder builder = new StringBuilder();
        builder.append("Hint * ")
                .append("<font size =\"2\" color='").append("#10857A").append("'>").append("Plan").append("/")
                .append("</font>")
                .append("<font size =\"2\" color='").append("#C2185B").append("'>").append("Missed Plan").append("/")
                .append("</font>")
                .append("<font size =\"2\" color='").append("#318CE7").append("'>").append("Visited")
                .append("</font>");

        TextView contentTextView = (TextView) view.findViewById(R.id.lblPlVsUnv);
        contentTextView.setText(Html.fromHtml(builder.toString()));

    }

    /**
     * Layout resource for this fragment's view.
     */
    @Override
    protected int getResourceId() {
        return R.layout.plan_visit_report;
    }

    /**
     * Requests the report for yrMonth and fills the list from the reply; called on start and after
     * each month choice.
     */
    public void getPlanVsVisitReports() {

        RequestParam param;

        // Without a month the request is sent with no month parameter.
        if (yrMonth != null) {
            param = new RequestParam("report/planVsVisit/?month=" + yrMonth);
        } else {
            param = new RequestParam("report/planVsVisit/");
        }
        HttpTask.Result<JSONObject> result = new HttpTask.Result<JSONObject>() {

            @Override
            public void onException(Throwable e) {
                // A failure arriving after the view is gone is ignored, as the error dialog and
                // the view lookups need a live screen.
                if (getView() == null) return;
                DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error),
                        getMyActivity().getResources().getString(R.string.error_while_geting_data) + e.getMessage());
            }

            private void addCounter(Map<String, Integer> map, String key, int val) {
                Integer c = map.get(key);
                if (c == null)
                    c = 0;
                map.put(key, c + val);
            }

            private int getCounter(Map<String, Integer> map, String key) {
                Integer c = map.get(key);
                if (c == null)
                    c = 0;
                return c;
            }

            @Override
            public void onComplete(JSONObject result) {
                // A reply that comes after the screen was left is dropped.
                if (getView() == null) return;

                List<UserVisitBean> emptyList = new ArrayList<UserVisitBean>();
                Map<String, Integer> counters = new HashMap<String, Integer>();
                JSONArray jArray = new JSONArray();
                try {
                    // On a parse error the error dialog is shown and the list stays empty, so the
                    // no-data label is shown below.
                    emptyList = SyncImpl.parseDeviation(result.getJSONArray("responseListObject"));
                } catch (JSONException e) {
                    DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error),
                            getMyActivity().getResources().getString(R.string.error_while_geting_data) + e.getMessage());
                }

                if (emptyList.size() <= 0) {
                    getView().findViewById(R.id.txtNoData).setVisibility(View.VISIBLE);
                } else {
                    getView().findViewById(R.id.txtNoData).setVisibility(View.GONE);
                }

                // insert a header row with per-day totals before each date's entries
                List<UserVisitBean> list = new ArrayList<UserVisitBean>();
                String lastDate = null;
                UserVisitBean headerRecord = null;
                int tPlanCount = 0, tVisitCount = 0, tMisCount = 0;

                // Input must be ordered by date, since a new header starts whenever the formatted
                // date differs from the previous item's. E.g. items D1 (plan 2, visited 1, missed
                // 1), D1 (3, 3, 0), D2 (1, 0, 1) give H(D1: 5, 4, 1), item, item, H(D2: 1, 0, 1),
                // item. A date seen again after another date gets a second header.
                for (UserVisitBean item : emptyList) {

                    if (lastDate == null || !lastDate.equals(CommonUtils.format(item.getDate()))) {
                        headerRecord = new UserVisitBean();
                        headerRecord.setHeader(true);
                        headerRecord.setDate(item.getDate());
                        list.add(headerRecord);
                        tPlanCount = 0;
                        tVisitCount = 0;
                        tMisCount = 0;
                    }

                    tPlanCount += item.getPlan();
                    tVisitCount += item.getVisited();
                    tMisCount += item.getMissed();

                    // Running totals are written into the header after every item, so it holds the
                    // full day's sums once that day's last item is added.
                    headerRecord.setPlan(tPlanCount);
                    headerRecord.setVisited(tVisitCount);
                    headerRecord.setMissed(tMisCount);

                    lastDate = CommonUtils.format(item.getDate());

                    item.setHeader(false);
                    list.add(item);
                }

                // Replaces the whole list; because requests run on the thread pool, whichever
                // reply completes last decides what is shown.
                mAdapter.clear();
                mAdapter.addAll(list);

                ListView lstReport = (ListView) getView().findViewById(R.id.lstArea);
            }

        };

        // Runs on the shared thread pool, so a month change during a fetch starts a second request
        // in parallel.
        PartyDeliveryHttpTask task = new PartyDeliveryHttpTask(getMyActivity(), false, true, result);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMonth:
                selectMonth();
                break;
        }
    }

    private void selectMonth() {
        // Index 0 is the current month and index 11 the month eleven months back; both arrays
        // share indices.
        final String[] months = new String[12];
        final String[] displayMonths = new String[12];
        Calendar c = Calendar.getInstance();
        int selected = -1;
        // each entry is the first day of a month, stepping the calendar back one month per iteration
        for (int i = 0; i < months.length; i++) {
            // Setting day 1 before formatting makes each value match how yrMonth is built in
            // onActivityCreated, so the equality check below can find the current choice.
            c.set(Calendar.DATE, 1);
            months[i] = CommonUtils.format(c.getTime());
            displayMonths[i] = CommonUtils.formatDateForDisplay(c.getTime(), "MMM yy");
            c.add(Calendar.MONTH, -1);
            // With no match, selected stays -1 and the list opens with nothing checked.
            if (months[i].equals(yrMonth))
                selected = i;
        }
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getMyActivity().getResources().getString(R.string.select_month))
                .setSingleChoiceItems(displayMonths, selected, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // yrMonth is replaced before the fetch so the new request carries the
                        // chosen month.
                        yrMonth = months[which];
                        ((Button) getView().findViewById(R.id.btnMonth)).setText(displayMonths[which]);
                        getPlanVsVisitReports();
                    }
                }).create();
        dialog.show();
    }

    /**
     * Header and user rows inflate the same layout, and each path hides the other's section.
     */
    class UserVisitAdapter extends AbstractSectionAdapter<UserVisitBean> {
        int resourceId;
        Context context;
        View view;

        public UserVisitAdapter(Context context, int resource, List<UserVisitBean> objects) {
            super(context, resource, objects);

            this.context = context;
            resourceId = resource;

        }

        @Override
        View getHeaderView(int position, View convertView, ViewGroup parent) {
            UserVisitBean rowData = getItem(position);

            View rowView = convertView;

            if (rowView == null) {
                rowView = getRView(parent.getContext(), parent, position);
            }

            // Only the detail section is hidden here. Of the labels set below, lblVisited shows
            // the missed count and lblUnplanvisit the visited count.
            rowView.findViewById(R.id.listLayout).setVisibility(View.GONE);
            ((TextView) rowView.findViewById(R.id.lblReportDate)).setText("" + CommonUtils.toUserFriendlyDate(context, rowData.getDate(), null, true));

            ((TextView) rowView.findViewById(R.id.lblPlan)).setText(getMyActivity().getResources().getString(R.string.plan) + ": " + rowData.getPlan());
            ((TextView) rowView.findViewById(R.id.lblVisited)).setText(getMyActivity().getResources().getString(R.string.missed) + ": " + rowData.getMissed());
            ((TextView) rowView.findViewById(R.id.lblUnplanvisit)).setText(getMyActivity().getResources().getString(R.string.visited) + ": " + rowData.getVisited());

            return rowView;
        }

        @Override
        View getRowView(int position, View convertView, ViewGroup parent) {
            UserVisitBean rowData = getItem(position);

            View rowView = convertView;

            if (rowView == null) {
                rowView = getRView(parent.getContext(), parent, position);
            }

            // Hides the header section of the shared layout for a user row.
            rowView.findViewById(R.id.headerLayout).setVisibility(View.GONE);
            StringBuilder sb = new StringBuilder();
            int totPlan = 0, totMisPlan = 0, totVisisted = 0;
            // One line per area, with counts read from counter keys formed as the area name plus
            // -P, -M or -V; a missing key reads as 0. E.g. North-P=2, North-M=1, North-V=1 for an
            // area in both the planned and the visited sets give a green "North  (2/1/1)" and add
            // 2, 1 and 1 to the row totals.
            for (String a : rowData.getAllAreas()) {
                if (sb.length() > 0)
                    sb.append("<br></br>");
                int planCnt = getCounter(rowData.getCounters(), a + "-P");
                int misCnt = getCounter(rowData.getCounters(), a + "-M");
                int visitedCnt = getCounter(rowData.getCounters(), a + "-V");
                String unplannedVisit = planCnt + "/" + misCnt + "/" + visitedCnt;

                totPlan += planCnt;
                totMisPlan += misCnt;
                totVisisted += visitedCnt;
                // Planned and visited takes the Plan color, planned only the Missed Plan color,
                // and any other area the Visited color.
                if (rowData.getPlanAreas().contains(a) && rowData.getVisitedAreas().contains(a)) {
                    sb.append("<font size =\"2\" color='#10857A'>" + a + "</font>");
                } else if (rowData.getPlanAreas().contains(a)) {
                    sb.append("<font size =\"2\" color='#C2185B'>" + a + "</font>");
                } else {
                    sb.append("<font size =\"2\" color='#318CE7'>" + a + "</font>");
                }
                sb.append("&nbsp;");
                sb.append("&nbsp;");
                sb.append("(");
                sb.append(unplannedVisit);
                sb.append(")");
            }

            ((TextView) rowView.findViewById(R.id.lblName)).setText("" + rowData.getUserName().toUpperCase());
            rowView.findViewById(R.id.lblPln).setVisibility(View.VISIBLE);
            ((TextView) rowView.findViewById(R.id.lblPln)).setText("( " + totPlan + "/ " + totMisPlan + "/ " + totVisisted + " )");
            ((TextView) rowView.findViewById(R.id.lblWorkArea)).setText(Html.fromHtml(sb.toString()));

            return rowView;
        }

        public View getRView(Context context, ViewGroup parent, int position) {
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflator.inflate(resourceId, parent, false);
            return rowView;
        }

        private int getCounter(Map<String, Integer> map, String key) {
            Integer c = map.get(key);
            if (c == null)
                c = 0;
            return c;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        UserVisitBean visitbean = (UserVisitBean) adapterView.getItemAtPosition(position);
        // Header beans built in onComplete never get a user name set, and only a bean with a
        // non-null name opens the detail dialog.
        if (visitbean.getUserName() != null) {
            UserVisitDetailDialog dialog = UserVisitDetailDialog.createInstance(
                    visitbean, new OnDataChange() {

                        @Override
                        public void refresh() {

                        }
                    }, getDbService());

            getMyActivity().showDialog(dialog, "userVisit");
        }
    }

}
