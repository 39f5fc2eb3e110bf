/*
 * Shows a monthly visit-call summary for one user, fetched over HTTP and laid out as a sectioned
 * list. onActivityCreated selects the current month, leaves the screen when offline, attaches a
 * header view and an empty adapter, and then calls getDcrReports. The month and user pickers
 * change yrMonth or userId and call it again. The response callback folds the JSON rows into one
 * bean per user and date in lst, tallies visits per user and per date, inserts a header bean
 * before each date's first row, and writes the per-user tallies as HTML into the list header.
 * Tapping a row opens DcrDetailActivity for that user and date.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.DcrDetailActivity;
import com.garvitro.prx.activity.DcrSummaryReportActivity;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.DcrSummary;
import com.garvitro.prx.model.DcrSummaryReportBean;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DcrSummaryReportFragment extends AbstractFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private OnDataChange dataChangeListner;
    /**
     * Row beans of the latest parsed response, one per user and date in server order; cleared and
     * refilled by each response that carries responseListObject.
     */
    List<DcrSummaryReportBean> lst = new ArrayList<DcrSummaryReportBean>();
    DcrSummaryAdapter mAdapter;
    Product product;
    ContactData contact;
    DbInvoker dbService;
    Map<Integer, View> expView = new HashMap<Integer, View>();
    /**
     * Selected month as CommonUtils.format of a date in it; a null value sends the request without
     * month and user parameters.
     */
    private String yrMonth;
    /**
     * User sent as the u parameter; it stays 0 until selectUser assigns a reportee code id.
     */
    private int userId;

    /**
     * Casts the host activity, so this fragment only works inside DcrSummaryReportActivity;
     * getActivity returns null once the fragment is detached.
     */
    public DcrSummaryReportActivity getMyActivity() {
        return (DcrSummaryReportActivity) this.getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        getMyActivity().initToolBar(getView(), getMyActivity().getResources().getString(R.string.visit_report));
        getView().findViewById(R.id.btnMonth).setOnClickListener(this);
        // Day 1 matches the first entry selectMonth builds, so yrMonth can equal vList[0] and the
        // picker preselects the current month.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        yrMonth = CommonUtils.format(c.getTime());
        ((Button) getView().findViewById(R.id.btnMonth)).setText("" + CommonUtils.formatDateForDisplay(c.getTime(), "MMM yy"));
        getView().findViewById(R.id.btnUserFilter).setOnClickListener(this);
        // Without a connection the activity is closed, and the return skips both the adapter setup
        // and the fetch.
        if (!HttpUtils.isOnline(getMyActivity())) {
            Toast.makeText(getMyActivity(), getResources().getString(R.string.oops_no_internet_connection_found), Toast.LENGTH_SHORT).show();
            getMyActivity().finish();
            return;
        } else {
            ListView lstRep = (ListView) getView().findViewById(R.id.lstArea);
            // The header is added before setAdapter, as older ListView versions require; it holds
            // dcrReportHeader and lyChilds, which onComplete fills with the per-user tallies.
            lstRep.addHeaderView(LayoutInflater.from(getMyActivity()).inflate(R.layout.dcr_summrary_report_header, null, false));
            // Starts empty; each response replaces its contents.
            mAdapter = new DcrSummaryAdapter(getAppActivity(), R.layout.list_dcr_summry_item, new ArrayList<DcrSummaryReportBean>());
            lstRep.setAdapter(mAdapter);
            // Because of the header view, list positions are shifted by one; onItemClick reads
            // items through parent.getItemAtPosition, which accounts for that.
            lstRep.setOnItemClickListener(this);
        }
        getDcrReports();
    }

    /**
     * Builds the request from yrMonth and userId, then runs it with a callback that parses the
     * rows and rebuilds both the list and its header; each month or user change calls this again.
     */
    public void getDcrReports() {
        RequestParam prm = null;
        if (yrMonth != null) {
            // For example, yrMonth F and userId 0 give report/app/dcr/callsummary/?month=F&u=0.
            prm = new RequestParam("report/app/dcr/callsummary/?month=" + yrMonth + "&u=" + userId);
        } else {
            prm = new RequestParam("report/app/dcr/callsummary/");
        }
        HttpTask.Result callBack = new HttpTask.Result<JSONObject>() {

            @Override
            public void onException(Throwable ex) {
                DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error),
                        getMyActivity().getResources().getString(R.string.error_while_geting_data)
                                + ex.getMessage());
            }

            @Override
            public void onComplete(JSONObject responceData) {
                // The response can arrive after the fragment has left its activity; touching the
                // views then would throw, so the result is dropped.
                if (getView() == null || getMyActivity() == null) {
                    return;
                }
                DcrSummaryReportBean byUser = null;
                Map<String, DcrSummaryReportBean> totalUserWise = new HashMap<String, DcrSummaryReportBean>();
                Map<String, DcrSummaryReportBean> totalDateWise = new HashMap<String, DcrSummaryReportBean>();
                JSONArray jsonArray = new JSONArray();
                List<String> userNameList = new ArrayList<String>();
                try {
                    // getJSONArray throws when the key is missing, so lst is only cleared once the
                    // array exists; otherwise the catch below shows an error and the old rows are
                    // rendered again.
                    jsonArray = responceData.getJSONArray("responseListObject");
                    if (jsonArray != null) {
                        lst.clear();
                        // one row per user and date; further rows add work areas and visits
                        Map<String, DcrSummaryReportBean> dcrList = new HashMap<String, DcrSummaryReportBean>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            String date = json.getString("reportdate");
                            String userName = json.getString("username");
                            // Rows are keyed by user name and date, so user A on date D gives A-D
                            // and every row of that pair merges into one bean.
                            DcrSummaryReportBean bean = dcrList.get(userName + "-" + date);
                            if (bean == null) {
                                bean = new DcrSummaryReportBean();
                                bean.setUserId(json.getInt("userid"));
                                bean.setDcrDate(CommonUtils.toDate(json.getString("reportdate")));
                                bean.setWorkType(json.getString("worktype"));
                                bean.setWorkArea(json.getString("workarea"));
                                bean.setName(json.getString("username"));
                                dcrList.put(userName + "-" + date, bean);
                                lst.add(bean);
                            } else if (!Arrays.asList(bean.getWorkArea().split(",")).contains(json.getString("workarea"))) {
                                bean.setWorkArea(bean.getWorkArea() + "," + json.getString("workarea"));
                            }
                            // Rows without a party type still create or extend the user-date bean,
                            // but they add no visits to any tally.
                            if (!json.isNull("partytype")) {
                                String partyType = json.getString("partytype");
                                String p = json.getString("partyworktype");
                                // An empty party work type falls back to the row's work type,
                                // which becomes the visit key.
                                if (p.isEmpty()) {
                                    p = json.getString("worktype");
                                }
                                // The same key and party type are recorded three times: on the
                                // user-date row, on that user's total and on that date's total.
                                bean.addVisit(p, json.getString("partytype"));
                                byUser = totalUserWise.get(userName);
                                if (byUser == null) {
                                    byUser = new DcrSummaryReportBean();
                                    totalUserWise.put(userName, byUser);
                                }
                                byUser.addVisit(p, partyType);
                                DcrSummaryReportBean byDate = totalDateWise.get(date);
                                if (byDate == null) {
                                    byDate = new DcrSummaryReportBean();
                                    totalDateWise.put(date, byDate);
                                }
                                byDate.addVisit(p, partyType);
                            }
                            // A list, unlike the hash maps, keeps users in the order they first
                            // appear, which sets the order of the header lines.
                            if (!userNameList.contains(bean.getName())) {
                                userNameList.add(bean.getName());
                            }
                        }
                    }
                } catch (JSONException e) {
                    DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error),
                            getMyActivity().getResources().getString(R.string.error_while_geting_data)
                                    + e.getMessage());
                }
                // insert a date header row before the first entry of each date
                List<DcrSummaryReportBean> data = new ArrayList<DcrSummaryReportBean>();
                String date = null;
                // Headers depend on lst being grouped by date: for dates D1, D1, D2, D1 the loop
                // emits headers before the first D1, before D2 and again before the last D1.
                for (DcrSummaryReportBean visit : lst) {
                    if (date == null || !date.equals(CommonUtils.format(visit.getDcrDate()))) {
                        DcrSummaryReportBean b = new DcrSummaryReportBean();
                        b.setHeader(true);
                        b.setDcrDate(visit.getDcrDate());
                        // The header takes that date's visit tally; it stays without visits when
                        // no row of that date had a party type.
                        DcrSummaryReportBean byDate = totalDateWise.get(CommonUtils.format(visit.getDcrDate()));
                        if (byDate != null) {
                            b.setVisits(byDate.getVisits());
                        }
                        data.add(b);
                    }
                    date = CommonUtils.format(visit.getDcrDate());
                    // The flag separates the user-date rows from the header beans built just
                    // above.
                    visit.setHeader(false);
                    data.add(visit);
                }
                mAdapter.clear();
                mAdapter.addAll(data);
                ListView lvWU = (ListView) getView().findViewById(R.id.lstArea);
                // The summary lives in the header view added in onActivityCreated, so it is found
                // through the list.
                LinearLayout lnHeader = (LinearLayout) lvWU.findViewById(R.id.dcrReportHeader);
                LinearLayout lyChild = (LinearLayout) lnHeader.findViewById(R.id.lyChilds);
                // Old summary views are removed first; otherwise each fetch would stack another
                // TextView.
                lyChild.removeAllViews();
                StringBuilder name = new StringBuilder();
                // Each user line is the bold, underlined name followed by every visit key with
                // each visit's count in blue parentheses; an empty key becomes Other when it has
                // visits.
                for (String str : userNameList) {
                    name.append("<B><U>");
                    name.append(str);
                    name.append(": ");
                    name.append("</U></B>");
                    DcrSummaryReportBean b = totalUserWise.get(str);
                    if (b != null) {
                        for (Map.Entry<String, List<DcrSummary.DcrVisit>> entry : b.getVisitMap().entrySet()) {
                            name.append("&nbsp;").append("&nbsp;");
                            String p = entry.getKey();
                            if (p.isEmpty() && entry.getValue().size() > 0) {
                                p = "Other";
                            }
                            name.append("\t" + p + "-");
                            for (DcrSummary.DcrVisit visit : entry.getValue()) {
                                name.append("<B><font size =\"2\" color=\"blue\"> (" + visit.getCount() + ")</font></B>");
                            }
                            name.append("&nbsp;");
                        }
                    }
                    name.append("<br>");
                    name.append("</br>");
                }
                // One TextView carries all user lines, rendered from the HTML built above.
                TextView userName=new TextView(getMyActivity());
                userName.setText(Html.fromHtml(name.toString()));
                lyChild.addView(userName);
                // data is empty exactly when lst is, so the no-data text replaces the list only
                // when no rows were parsed.
                if (data.size() <= 0) {
                    getView().findViewById(R.id.txtNoData).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.lstArea).setVisibility(View.GONE);
                } else {
                    getView().findViewById(R.id.txtNoData).setVisibility(View.GONE);
                    getView().findViewById(R.id.lstArea).setVisibility(View.VISIBLE);
                }
            }

        };
        PartyDeliveryHttpTask s = new PartyDeliveryHttpTask(getMyActivity(), false, true, callBack);
        // The thread pool executor runs this request alongside other AsyncTasks instead of queuing
        // it behind them.
        s.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, prm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMonth:
                selectMonth();
                break;
            case R.id.btnUserFilter:
                selectUser();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the reportee code values from the local database. With exactly one value, the button
     * and userId take it directly, without a dialog and without a new fetch; otherwise a
     * single-choice dialog lists them all.
     */
    public void selectUser() {
        final List<CodeValue> codeValues = getDbService().getCodeValue("reportee");
        if (codeValues.size() == 1) {
            ((Button) getView().findViewById(R.id.btnUserFilter)).setText("" + codeValues.get(0).getValue());
            userId = codeValues.get(0).getCodeId();
            return;
        }
        final String[] vList = new String[codeValues.size()];
        // defIndex stays -1, meaning nothing is preselected, when no code id equals userId.
        int index = 0, defIndex = -1;
        for (CodeValue codeValue : codeValues) {
            vList[index] = codeValue.getValue();
            if (userId == codeValue.getCodeId()) {
                defIndex = index;
            }
            index++;
        }
        new AlertDialog.Builder(getActivity()).setTitle(getMyActivity().getResources().getString(R.string.select_user))
                .setSingleChoiceItems(vList, defIndex, new DialogInterface.OnClickListener() {
                    int pos;

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Button) getView().findViewById(R.id.btnUserFilter)).setText("" + codeValues.get(which).getValue());
                        // Choosing a user stores its code id and refetches right away.
                        userId = codeValues.get(which).getCodeId();
                        dialog.dismiss();
                        getDcrReports();
                    }
                }).create().show();
    }

    /**
     * Builds the last 12 months, current month first, as request values in vList and button labels
     * in vLab, and preselects the entry equal to yrMonth.
     */
    private void selectMonth() {
        final String[] vList = new String[12];
        final String[] vLab = new String[12];
        int defIndex = -1;
        Calendar c = Calendar.getInstance();
        // setting a day of month below 1 moves the calendar back into the previous month
        for (int i = 0, j = 1; i < 12; i++, j--) {
            // i=0 sets day 1 of this month. i=1 sets day 0, the last day of the previous month.
            // i=2 sets day -1 from there, the second-to-last day of the month before that. Each
            // step lands one month earlier with the day drifting down by one, so only the first
            // entry is a day 1.
            c.set(Calendar.DAY_OF_MONTH, j);
            vList[i] = CommonUtils.format(c.getTime());
            vLab[i] = CommonUtils.formatDateForDisplay(c.getTime(), "MMM yy");
            if (vList[i].equals(yrMonth)) {
                defIndex = i;
            }
        }
        new AlertDialog.Builder(getActivity()).setTitle(getMyActivity().getResources().getString(R.string.select_month))
                .setSingleChoiceItems(vLab, defIndex, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // yrMonth takes the chosen value as built, so for earlier months it is not
                        // a first-of-month date.
                        yrMonth = vList[which];
                        ((Button) getView().findViewById(R.id.btnMonth)).setText(vLab[which]);
                        getDcrReports();
                    }
                }).create().show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on the list header view give a null item, and date header beans never get a name
        // set here, so both are ignored.
        DcrSummaryReportBean selected = (DcrSummaryReportBean) parent.getItemAtPosition(position);
        if (selected != null && selected.getName() != null) {
            Intent intent = new Intent(getAppActivity(), DcrDetailActivity.class);
            intent.putExtra("userId", selected.getUserId());
            // The date is passed as text in the same CommonUtils.format form as yrMonth.
            intent.putExtra("reportDate", CommonUtils.format(selected.getDcrDate()));
            intent.putExtra("userName", selected.getName());
            startActivity(intent);
        }
    }

    @Override
    protected int getResourceId() {
        return R.layout.dcr_summary_report;
    }

    /**
     * Draws header beans and user-date beans from one layout, hiding the part the other kind uses.
     */
    class DcrSummaryAdapter extends AbstractSectionAdapter<DcrSummaryReportBean> {
        /**
         * Layout inflated for both kinds of entry.
         */
        int resourceId;
        Context context;
        View v;

        public DcrSummaryAdapter(Context context, int resource, List<DcrSummaryReportBean> objects) {
            super(context, resource, objects);
            this.context = context;
            this.resourceId = resource;
        }

        @Override
        View getHeaderView(int position, View convertView, ViewGroup parent) {
            DcrSummaryReportBean item = getItem(position);
            View v = convertView;
            if (v == null) {
                v = getRView(parent.getContext(), parent, position);
            }
            v.findViewById(R.id.listLayout).setVisibility(View.GONE);
            if (item.getDcrDate() != null && !item.getDcrDate().equals("null")) {
                ((TextView) v.findViewById(R.id.lblReportDate))
                        .setText("" + CommonUtils.toUserFriendlyDate(context, item.getDcrDate(), null, true));
            } else if (item.getName() != null && !item.getName().equals("null")) {
                ((TextView) v.findViewById(R.id.lblReportDate)).setText(item.getName());
            }
            Map<String, List<DcrSummary.DcrVisit>> map = item.getVisitMap();
            StringBuilder w = new StringBuilder();
            for (Map.Entry<String, List<DcrSummary.DcrVisit>> entry : map.entrySet()) {
                // coo restarts for each key, so visits counted 2 and 3 under Doctor print as
                // Doctor:(2) then (5).
                int coo = 0;
                String p = entry.getKey();
                // An empty key is labelled Other.
                if (p.isEmpty()) {
                    p = "Other";
                }
                w.append("\t" + p + ":");
                for (DcrSummary.DcrVisit visit : entry.getValue()) {
                    coo = visit.getCount() + coo;
                    w.append("(");
                    w.append(coo);
                    w.append(")");
                    w.append("\t");
                }
            }
            ((TextView) v.findViewById(R.id.lblDocCount)).setText(CommonUtils.emptyIfNull(w.toString()));
            ((TextView) v.findViewById(R.id.lblChemistCount)).setVisibility(View.GONE);
            ((TextView) v.findViewById(R.id.lblStockistCount)).setVisibility(View.GONE);
            return v;

        }

        @Override
        View getRowView(int position, View convertView, ViewGroup parent) {
            DcrSummaryReportBean item = getItem(position);
            Map<String, List<DcrSummary.DcrVisit>> map = item.getVisitMap();
            StringBuilder w = new StringBuilder();
            int coo = 0;
            for (Map.Entry<String, List<DcrSummary.DcrVisit>> entry : map.entrySet()) {
                coo = 0;
                String p = entry.getKey();
                // An empty key takes the first visit's work type instead, unlike the header, which
                // uses Other.
                if (p.isEmpty() && entry.getValue().size() > 0) {
                    p = entry.getValue().get(0).getWorkType();
                }
                w.append("\t" + p + ":");
                for (DcrSummary.DcrVisit visit : entry.getValue()) {
                    coo = visit.getCount() + coo;
                    w.append("(");
                    w.append(coo);
                    w.append(") ");
                }
            }
            View v = convertView;
            if (v == null) {
                v = getRView(parent.getContext(), parent, position);
            }
            v.findViewById(R.id.headerLayout).setVisibility(View.GONE);
            ((TextView) v.findViewById(R.id.lblName)).setText("" + item.getName());
            ((TextView) v.findViewById(R.id.lblDoc)).setText("" + w.toString());
            ((TextView) v.findViewById(R.id.lblChemist)).setVisibility(View.GONE);
            ((TextView) v.findViewById(R.id.lblStockist)).setVisibility(View.GONE);

            ((TextView) v.findViewById(R.id.lblWorkType)).setText(CommonUtils.emptyIfNull(item.getWorkType()));
            ((TextView) v.findViewById(R.id.lblWorkArea)).setText(CommonUtils.emptyIfNull(item.getWorkArea()));
            // The badge shows the first character of the work type, or O when there is none.
            if (item.getWorkType() != null) {
                ((TextView) v.findViewById(R.id.tv)).setText(item.getWorkType().substring(0, 1));
                ((TextView) v.findViewById(R.id.tv)).setBackgroundResource(R.drawable.ic_action_circle_blue);
            } else {
                ((TextView) v.findViewById(R.id.tv)).setText("O");
                ((TextView) v.findViewById(R.id.tv)).setBackgroundResource(R.drawable.ic_action_circle_blue);
            }
            return v;
        }

        /**
         * Inflates the row layout against parent without attaching it, so the ListView adds it
         * itself.
         */
        public View getRView(Context context, ViewGroup parent, int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(resourceId, parent, false);
        }
    }

}
