/*
 * Shows today's plan and visit report as a searchable list of parties grouped by area.
 * onActivityCreated takes the activity's plan-report JSON, parseVisit turns it into Visit objects,
 * and byArea/group put one header Visit before each area's parties. PlanDetailAdapter then draws
 * both header rows and party rows from a single layout. Typing in the search box runs the
 * adapter's Filter over mOrignalList, which is the same list parseVisit filled, and the matches
 * are grouped again before they are shown.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.DailyPlanVisitReportActivity;
import com.garvitro.prx.model.StringValue;
import com.garvitro.prx.model.Visit;
import com.garvitro.prx.model.VisitInfo;
import com.garvitro.prx.model.VisitProduct;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyPlanVisitReportFrag extends AbstractFragment implements TextWatcher {
    String report;
    PlanDetailAdapter pAdapter;
    EditText search;
    ListView pList;
    /**
     * Collects every Visit that parseVisit builds; nothing here clears it, so it only grows.
     */
    List<Visit> visitList = new ArrayList<>();
    /**
     * Unfiltered source for searching; after parseVisit it points to the very same list object as
     * visitList.
     */
    List<Visit> mOrignalList = new ArrayList<>();

    @Override
    protected int getResourceId() {
        return R.layout.daily_plan_visit_report;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getMyActivity().initToolBar(getView(), getResources().getString(R.string.today_plan_visit_report));


        report = getMyActivity().getMyApp().getSessionHandler().getStringValue("REPORT_PLAN_DATA");

        search = (EditText) getView().findViewById(R.id.txtSearch);
        pList = (ListView) getView().findViewById(R.id.planList);
        // Parsing runs before grouping, so the list handed to the adapter already holds header
        // Visits; for example, two parties in area X become [header X, party 1, party 2].
        List<Visit> visits = byArea(parseVisit(getMyActivity().getPlanReport()));


        pAdapter = new PlanDetailAdapter(getMyActivity(), R.layout.plan_report_list_item, visits);
        pList.setAdapter(pAdapter);
        // The listener is attached only after pAdapter exists, because onTextChanged calls
        // pAdapter.getFilter().
        search.addTextChangedListener(this);

        if (visits != null) {
            // byArea never returns null, so only the size matters here; an empty report shows the
            // no-data text.
            if (visits.size() > 0)
                getView().findViewById(R.id.txtNoData).setVisibility(View.GONE);
            else
                getView().findViewById(R.id.txtNoData).setVisibility(View.VISIBLE);

        }
    }

    public DailyPlanVisitReportActivity getMyActivity() {
        return (DailyPlanVisitReportActivity) getActivity();
    }

    /**
     * Each JSON entry becomes one Visit, appended to the visitList field, so a second call adds to
     * the earlier results. If a required key (area, partyId, partyName, firstVisit, partyType) is
     * missing, only that entry is dropped; the others are kept.
     */
    public List<Visit> parseVisit(JSONArray report) {

        if (report != null)
            for (int i = 0; i < report.length(); i++) {
                try {
                    JSONObject vi = report.getJSONObject(i);
                    Visit v = new Visit();
                    v.setArea(vi.getString("area"));
                    v.setPartyId(vi.getLong("partyId"));
                    v.setPartyName(vi.getString("partyName"));
                    v.setFirstVisit(CommonUtils.toDate(vi.getString("firstVisit")));

                    v.setPartyType(vi.getString("partyType"));

                    // A missing or JSON-null "plans" leaves this list empty rather than null; each
                    // entry is read as epoch milliseconds and turned into a Date.
                    ArrayList<Date> plans = new ArrayList<>();

                    if (!vi.isNull("plans")) {
                        JSONArray plansArr = vi.getJSONArray("plans");

                        for (int j = 0; j < plansArr.length(); j++)
                            plans.add(new Date(plansArr.getLong(j)));
                    }
                    v.setPlans(plans);

                    //VISIT INFO

                    if (!vi.isNull("visits")) {
                        JSONArray list = vi.getJSONArray("visits");
                        List<VisitInfo> visits = new ArrayList<>();

                        for (int z = 0; z < list.length(); z++) {
                            JSONObject obj = list.getJSONObject(z);
                            VisitInfo visit = new VisitInfo();

                            // getString throws when callType, gift or remark is absent, and the
                            // catch below then drops the whole party entry, not just this visit.
                            visit.setCallType(CommonUtils.emptyIfNull(obj.getString("callType")));


                            visit.setGift(CommonUtils.emptyIfNull(obj.getString("gift")));
                            visit.setRemark(CommonUtils.emptyIfNull(obj.getString("remark")));

                            // workType and visitData are read only for visits that have a
                            // visitDate; visitTime is read on its own below.
                            if (!obj.isNull("visitDate")) {
                                visit.setVisitDate(new Date(obj.getLong("visitDate")));
                                visit.setWorkType(obj.getString("workType"));

                                //visitData

                                if (!obj.isNull("visitData")) {
                                    visit.setVisitData(new ArrayList<StringValue>());
                                    // Each visitData element must have both "id" and "value" keys;
                                    // they become StringValue pairs, which the row shows as "id -
                                    // value" lines.
                                    for (int m = 0; m < obj.getJSONArray("visitData").length(); m++)
                                        visit.getVisitData().add(new StringValue(obj.getJSONArray("visitData").getJSONObject(m).getString("id"),
                                                obj.getJSONArray("visitData").getJSONObject(m).getString("value")));
                                }
                            }

                            if (!obj.isNull("visitTime")) {
                                visit.setVisitTime(obj.getString("visitTime"));
                            }


                            // Products default to an empty list, so getRowView can loop over them
                            // without a null check.
                            List<VisitProduct> visitProd = new ArrayList<>();

                            if (!obj.isNull("products")) {
                                JSONArray pArray = obj.getJSONArray("products");

                                for (int y = 0; y < pArray.length(); y++) {
                                    JSONObject p = pArray.getJSONObject(y);
                                    VisitProduct pr = new VisitProduct();

                                    pr.setProduct(p.getString("product"));
                                    // All four quantities are required ints; if one is missing,
                                    // the throw loses the whole party entry.
                                    pr.setFreeQty(p.getInt("freeQty"));
                                    pr.setOrderQty(p.getInt("orderQty"));
                                    pr.setRxQty(p.getInt("rxQty"));
                                    pr.setSampleQty(p.getInt("sampleQty"));
                                    pr.setRemark(CommonUtils.emptyIfNull(p.getString("remark")));
                                    visitProd.add(pr);
                                }

                            }

                            visit.setProducts(visitProd);

                            visits.add(visit);
                        }

                        v.setVisits(visits);
                    }

                    // A Visit is added only after all of its fields have parsed. A failure partway
                    // through drops only that entry.
                    visitList.add(v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        // Because the reference is shared, filtering later sees exactly what has been parsed so
        // far.
        mOrignalList = visitList;
        return visitList;
    }

    /**
     * Every item is accepted, and the key is the area passed through emptyIfNull. The header is a
     * new Visit flagged as a header and given that same value, so a header's label always equals
     * its group key.
     */
    private List<Visit> byArea(List<Visit> list) {
        return group(list, new GroupKey() {

            public String key(Visit item) {
                return CommonUtils.emptyIfNull(item.getArea());
            }

            public Visit header(Visit item) {
                Visit i = new Visit();
                i.setHeader(true);
                i.setArea(CommonUtils.emptyIfNull(item.getArea()));
                return i;
            }

            public boolean accept(Visit item) {
                return true;
            }
        });
    }

    /**
     * Builds a flat list in which each group starts with one header Visit, followed by its members
     * in input order. Example: [A:p1, B:p2, A:p3] gives groups A=[hA, p1, p3] and B=[hB, p2], so
     * the output is either hA p1 p3 hB p2 or hB p2 hA p1 p3. Items the grouper rejects are left
     * out.
     */
    public List<Visit> group(final List<Visit> list, GroupKey grouper) {
        Map<String, List<Visit>> groups = new HashMap<String, List<Visit>>();
        List<Visit> withHeaders = new ArrayList<Visit>();
        Map<String, Visit> headers = new HashMap<String, Visit>();

        for (Visit item : list) {
            if (!grouper.accept(item)) {
                continue;
            }
            final String key = grouper.key(item);
            List<Visit> group = groups.get(key);

            // The header is created once per key, from the first item seen with that key.
            if (group == null) {
                group = new ArrayList<Visit>();
                group.add(grouper.header(item));
                group.add(item);
                groups.put(key, group);
            } else {
                group.add(item);
                groups.put(key, group);
            }
        }


        // Groups come out in HashMap iteration order, so areas are neither sorted nor kept in
        // input order. Within a group the order stays header first, then members as they arrived;
        // both branches below add the item, so every element is copied.
        Iterator it = groups.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            for (Visit i : (List<Visit>) pairs.getValue()) {
                if (i.isHeader()) {
                    withHeaders.add(i);
                } else
                    withHeaders.add(i);
            }

        }

        return withHeaders;

    }


    /**
     * Callback used by group: accept decides whether an item is included, key picks its group, and
     * header builds the marker row placed first in a new group.
     */
    public interface GroupKey {
        public String key(Visit item);

        public Visit header(Visit item);

        public boolean accept(Visit item);
    }


    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Runs on every keystroke; Android's Filter runs performFiltering off the UI thread and
        // publishResults on it.
        pAdapter.getFilter().filter((charSequence.toString()));
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }


    /**
     * Section adapter for the grouped list. Header rows and party rows both inflate resourceId and
     * hide the part they do not use.
     */
    class PlanDetailAdapter extends AbstractSectionAdapter<Visit> {
        Context context;
        int resourceId;
        View v;
        Filter myFilter;
        /**
         * Taken once, when the adapter is built; every row compares plans and visits against this
         * moment, not the time the row is drawn.
         */
        Calendar today = Calendar.getInstance();

        public PlanDetailAdapter(Context context, int textViewResourceId, List<Visit> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.resourceId = textViewResourceId;

        }

        /**
         * Hides listLayout and fills only the area label; a null area or the literal string "null"
         * shows as blank.
         */
        View getHeaderView(int position, View convertView, ViewGroup parent) {
            Visit item = getItem(position);
            View view = convertView;
            if (view == null) {
                view = getRView(parent.getContext(), parent, position);
            }
            view.findViewById(R.id.listLayout).setVisibility(View.GONE);
            TextView secHeader = (TextView) view.findViewById(R.id.lblArea);
            if (item.getArea() != null && !item.getArea().equals("null")) {
                secHeader.setText(item.getArea() + "");
            } else {
                secHeader.setText("");
            }
            return view;
        }

        /**
         * Hides headerLayout, then fills in the name, a status icon, up to four visit summaries
         * and a party-type icon.
         */
        View getRowView(int position, View convertView, ViewGroup parent) {
            Visit item = getItem(position);
            View view = convertView;
            if (view == null) {
                view = getRView(parent.getContext(), parent, position);
            }
            view.findViewById(R.id.headerLayout).setVisibility(View.GONE);
            String partyName = CommonUtils.emptyIfNull(item.getPartyName());
            TextView name = ((TextView) view.findViewById(R.id.lblPartyName));


            name.setText(partyName);
            int drawableId = 0;

            // Icon choice for today: planned and visited gives calender_green, planned only gives
            // cal_color, visited only gives chk_green, and neither leaves drawableId at 0, which
            // hides the icon.
            if (item.hasPlan(today.getTime())
                    && item.hasVisit(today.getTime()))
                drawableId = R.drawable.calender_green;
            else if (item.hasPlan(today.getTime()))
                drawableId = R.drawable.cal_color;
            else if (item.hasVisit(today.getTime()))
                drawableId = R.drawable.chk_green;
            if (drawableId == 0) {
                ((ImageView) view.findViewById(R.id.imgPlan)).setImageResource(drawableId);
                ((ImageView) view.findViewById(R.id.imgPlan)).setVisibility(View.GONE);
            } else {
                ((ImageView) view.findViewById(R.id.imgPlan)).setVisibility(View.VISIBLE);
                ((ImageView) view.findViewById(R.id.imgPlan)).setImageResource(drawableId);
            }
            List<VisitInfo> visitByPlan;

            LinearLayout layout;
            StringBuilder strBuilder;

            layout = (LinearLayout) view.findViewById(R.id.layDetail);
            // Recycled views keep their old children, so the detail layout is emptied before a
            // fresh TextView is added at the end.
            layout.removeAllViews();
            strBuilder = new StringBuilder();
            visitByPlan = item.getVisits();
            int noOfVisit = 0;
            // Sorts the Visit's own list in place, by VisitInfo's natural order, before the first
            // four are taken.
            Collections.sort(visitByPlan);
            // only the first four visits are shown
            for (VisitInfo v : visitByPlan) {
                if (!(noOfVisit > 3)) {
                    String vxTime = CommonUtils.formatDateForDisplay(CommonUtils.toTime(v.getVisitTime()), "hh:mm a");

                    // Each visit becomes HTML: a bold line of work type, date and time, then the
                    // visitData lines, then two lines per product plus an optional product remark,
                    // then the visit remark.
                    strBuilder.append("<B>");
                    strBuilder.append(v.getWorkType());
                    strBuilder.append(" ");
                    strBuilder.append(CommonUtils.formatDateForDisplay(v.getVisitDate()) + " " + vxTime + "</B>");
                    strBuilder.append("&nbsp;");
                    strBuilder.append("&nbsp;");

                    strBuilder.append("<br>");
                    strBuilder.append("</br>");

                    if (v.getVisitData() != null && !v.getVisitData().isEmpty()) {
                        for (StringValue s : v.getVisitData()) {
                            strBuilder.append(s.getId());
                            strBuilder.append(" - ");
                            strBuilder.append(s.getValue());
                            strBuilder.append("<br>");
                            strBuilder.append("</br>");
                        }
                    }

                    for (VisitProduct p : v.getProducts()) {
                        strBuilder.append("<font size =\"2\"> " + CommonUtils.emptyIfNull(p.getProduct()) + "</font>");
                        strBuilder.append("&nbsp;");
                        strBuilder.append("<font size =\"2\" > Qty. " + p.getRxQty() + "</font>");
                        strBuilder.append("&nbsp;&nbsp;");
                        strBuilder.append("<font size =\"2\" >" + "Order Qty. " + p.getOrderQty() + "</font>");
                        strBuilder.append("<br>");
                        strBuilder.append("</br>");
                        strBuilder.append("<font size =\"2\" >" + "Sample Qty. " + p.getSampleQty() + "</font>");
                        strBuilder.append("&nbsp;&nbsp;");
                        strBuilder.append("<font size =\"2\" >" + "Free Qty. " + p.getFreeQty() + "</font>");
                        strBuilder.append("&nbsp;&nbsp;");
                        strBuilder.append("<br>");
                        strBuilder.append("</br>");
                        if (!p.getRemark().isEmpty()) {
                            strBuilder.append("<font size =\"2\" > " + " " + CommonUtils.emptyIfNull(p.getRemark()) + "</font>");
                            strBuilder.append("<br>");
                            strBuilder.append("</br>");
                        }
                    }

                    strBuilder.append("");
                    strBuilder.append((CommonUtils.isEmpty(v.getRemark()) ? " " : (" " + CommonUtils.emptyIfNull(v.getRemark()))));
                    strBuilder.append("");

                    strBuilder.append("&nbsp;");
                    strBuilder.append("&nbsp;");
                    noOfVisit++;
                    // A break separates visits. With six visits the count is 4 after the fourth,
                    // which is still below 6, so a break follows it even though no more visits are
                    // shown.
                    if (noOfVisit < item.getVisits().size()) {
                        strBuilder.append("<br>");
                        strBuilder.append("</br>");
                    }

                }
            }
            TextView txtVxTime = new TextView(getMyActivity());
            // Html.fromHtml turns the bold, break and font tags into styled text.
            txtVxTime.setText(Html.fromHtml(strBuilder.toString()));
            layout.addView(txtVxTime);
            ((ImageView) view.findViewById(R.id.tv)).setImageResource((item.getPartyType().equalsIgnoreCase("D")) ? R.drawable.ic_doctor
                    : ((item.getPartyType().equalsIgnoreCase("C")) ? R.drawable.ic_chemist : R.drawable.ic_stockiest));

            return view;
        }

        /**
         * Inflates the shared row layout without attaching it, so the ListView can attach it
         * itself.
         */
        public View getRView(Context context, ViewGroup parent, int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(resourceId, parent, false);


            return view;
        }

        @Override
        public Filter getFilter() {
            // Created lazily once and reused for every later search.
            if (myFilter == null) myFilter = new Filter() {
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Replaces the adapter's contents with the matches regrouped by area, so
                    // headers appear only for areas that still have matches.
                    pAdapter.clear();
                    pAdapter.addAll(byArea((List<Visit>) results.values));
                    pAdapter.notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    ArrayList<Visit> tempList = new ArrayList<Visit>();
                    // Case-insensitive substring match on "partyName area"; for example, "nor"
                    // matches a party in area "North". An empty or null query returns the whole
                    // mOrignalList.
                    if (constraint != null && constraint.length() != 0) {
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < mOrignalList.size(); i++) {
                            String data = mOrignalList.get(i).getPartyName() + " " + mOrignalList.get(i).getArea();
                            if (data.toLowerCase().contains(constraint.toString())) {
                                tempList.add(mOrignalList.get(i));
                            }
                        }
                        filterResults.count = tempList.size();
                        filterResults.values = tempList;
                    } else {
                        filterResults.count = mOrignalList.size();
                        filterResults.values = mOrignalList;
                    }
                    return filterResults;
                }
            };
            return myFilter;
        }
    }
}
