/*
 * Shows a plan report of parties grouped under area headers, with a search box that narrows the
 * list. On activity creation it reads a JSON string from the session store and parses each element
 * into a Visit with its plan dates, visits and products. It then groups the parties by area,
 * putting a synthetic header Visit before each group, and loads the result into PlanDetailAdapter.
 * The adapter draws header rows and party rows from one item layout, hiding the part a row does
 * not need, and renders each party's visit details as HTML. Typing in the search field runs the
 * adapter's filter, and clearing the text brings back the grouped visitList.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.graphics.Color;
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
import com.garvitro.prx.activity.PlanReportActivity;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.StringValue;
import com.garvitro.prx.model.User;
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

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as its own TextWatcher for the search field; only onTextChanged does any work.
 */
public class PlanReportFragment extends AbstractFragment implements TextWatcher {

    PlanDetailAdapter pAdapter;
    String report;
    ListView pList;
    /**
     * Grouped list shown when the search text is empty: a header Visit followed by that area's
     * parties. parseVisit appends into this list, so it must be empty before each parse.
     */
    List<Visit> visitList = new ArrayList<Visit>();
    /**
     * Ungrouped parsed parties without any header rows; set by parseVisit and searched by the
     * filter.
     */
    List<Visit> mOrignalList = new ArrayList<Visit>();
    EditText search;
    /**
     * Party types keyed by their id, loaded once in onActivityCreated; getRowView reads it for
     * each row's icon colour and letter.
     */
    Map<Integer, PartyTypeBean> partyTypes = new HashMap<>();

    /**
     * Order matters here: partyTypes is filled before the adapter can draw rows, and the text
     * listener is attached only after pAdapter exists because onTextChanged calls it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        search = (EditText) getView().findViewById(R.id.txtSearch);

        partyTypes.putAll(getDbService().getPartyTypesMap());

        getMyActivity().initToolBar(getView(), getString(R.string.today_s_plan_report));
        bindView();
        pList = (ListView) getView().findViewById(R.id.planList);
        // A missing or unparsable report gives null, which parseVisit turns into an empty list, so
        // the no-data text is shown.
        JSONArray dataToParse = getPlanReport();
        visitList = parseVisit(dataToParse);
        visitList = byArea(visitList);
        pAdapter = new PlanDetailAdapter(getMyActivity(), R.layout.plan_report_list_item, new ArrayList<Visit>());
        pAdapter.addAll(visitList);
        pList.setAdapter(pAdapter);
        search.addTextChangedListener(this);
        // The grouped list has rows exactly when parsing produced at least one party, because each
        // area adds one header plus its parties.
        if( visitList != null ) {
            if( visitList.size() > 0 ) {
                getView().findViewById(R.id.txtNoData).setVisibility(View.GONE);
            }else{
                getView().findViewById(R.id.txtNoData).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the greeting and the user's first name. The text from CommonUtils.getWish() is mapped
     * to a localized string, and any text other than the three named greetings falls through to
     * good night.
     */
    public void bindView() {
        User user = getMyActivity().getDbService().getUser();
        String greetingStr = "";
        if (CommonUtils.getWish().equalsIgnoreCase("Good Morning")) {
            greetingStr = getMyActivity().getResources().getString(R.string.good_morning);
        } else if (CommonUtils.getWish().equalsIgnoreCase("Good Afternoon")) {
            greetingStr = getMyActivity().getResources().getString(R.string.good_afternoon);
        } else if (CommonUtils.getWish().equalsIgnoreCase("Good Evening")) {
            greetingStr = getMyActivity().getResources().getString(R.string.good_evening);
        } else {
            greetingStr = getMyActivity().getResources().getString(R.string.good_night);
        }

        String wishStr = user.getFirstName()+" !";
        TextView txtwish = (TextView) getView().findViewById(R.id.txtWish);
        txtwish.setText(CommonUtils.getWish().equalsIgnoreCase("Good Morning") ? getMyActivity().getResources().getString(R.string.good_morning) : CommonUtils.getWish().equalsIgnoreCase("Good Afternoon") ? getMyActivity().getResources().getString(R.string.good_afternoon) : CommonUtils.getWish().equalsIgnoreCase("Good Evening") ? getMyActivity().getResources().getString(R.string.good_evening) : getMyActivity().getResources().getString(R.string.good_night));

        TextView txtuserName = (TextView) getView().findViewById(R.id.txtUserName);
        txtuserName.setText(user.getFirstName());
    }

    /**
     * Rebuilds the list from the stored report with the same steps as onActivityCreated. visitList
     * is reset first because parseVisit appends to it rather than starting a new list.
     */
    public void groupByDate() {
        JSONArray dataToParse = getPlanReport();
        visitList = new ArrayList<Visit>();
        visitList = parseVisit(dataToParse);
        visitList = byArea(visitList);
        pAdapter.clear();
        pAdapter.addAll(visitList);
        pAdapter.notifyDataSetChanged();
    }

    /**
     * Layout id supplied to AbstractFragment.
     */
    @Override
    protected int getResourceId() {
        return R.layout.plan_report_activity;
    }

    public JSONArray getPlanReport(){
        // The report is a JSON array string kept in the session handler under REPORT_PLAN_DATA.
        String planData = getMyActivity().getMyApp().getSessionHandler().getStringValue("REPORT_PLAN_DATA");
        // Empty data and parse errors both return null instead of throwing, so callers treat them
        // the same as having no report.
        if( StringUtils.isEmpty(planData)) return null;
        JSONTokener tokener = new JSONTokener(planData);
        try {
            return new JSONArray(tokener);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke starts a filter pass on the whole current text; the Filter computes
        // results off the UI thread and publishes them on it.
        pAdapter.getFilter().filter(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Casts the host, so this fragment assumes it is attached to a PlanReportActivity.
     */
    public PlanReportActivity getMyActivity() {
        return (PlanReportActivity) getActivity();
    }

    /**
     * Turns each array element into a Visit and appends it to visitList, then records that same
     * list as mOrignalList. On null data nothing is added and the list is returned unchanged.
     */
    public List<Visit> parseVisit(JSONArray data) {
        if (data != null) {
            for( int i=0; i<data.length(); i++){
                // The try covers one whole element, so a missing required field in the party, in
                // one of its visits or in one of its products logs the error and drops that party,
                // while later elements are still parsed.
                try {
                    JSONObject jo = data.getJSONObject(i);
                    Visit visit = new Visit();
                    visit.setArea(jo.getString("area"));
                    visit.setPartyId(jo.getLong("partyId"));
                    visit.setPartyName(jo.getString("partyName"));
                    visit.setFirstVisit(CommonUtils.toDate(jo.getString("firstVisit")));
                    visit.setPartyType(jo.getString("partyType"));
                    // partyTypeId, plans and visits are optional and are read only when the key is
                    // present and not JSON null.
                    if( !jo.isNull("partyTypeId") ){
                        visit.setPartyTypeId(jo.getInt("partyTypeId"));
                    }
                    List<Date> plans = new ArrayList<Date>();
                    // Plan dates arrive as millisecond timestamps and are turned directly into
                    // Date objects.
                    if( !jo.isNull("plans")){
                        JSONArray planArr = jo.getJSONArray("plans");
                        for( int j=0; j<planArr.length(); j++){
                            plans.add(new Date(planArr.getLong(j)));
                        }
                    }
                    visit.setPlans(plans);
                    // When visits is absent or null, setVisits is never called for this party.
                    if( !jo.isNull("visits") ) {
                        JSONArray visitArr = jo.getJSONArray("visits");
                        List<VisitInfo> visits = new ArrayList<VisitInfo>();
                        for (int j = 0; j < visitArr.length(); j++) {
                            JSONObject vi = visitArr.getJSONObject(j);
                            VisitInfo visitInfo = new VisitInfo();
                            // callType, gift and remark must be present in every visit object, or
                            // the whole party is skipped.
                            visitInfo.setCallType(CommonUtils.emptyIfNull(vi.getString("callType")));
                            visitInfo.setGift(CommonUtils.emptyIfNull(vi.getString("gift")));
                            visitInfo.setRemark(CommonUtils.emptyIfNull(vi.getString("remark")));
                            // workType and visitData are read only when visitDate is present, so a
                            // visit without a date keeps neither.
                            if( !vi.isNull("visitDate") ) {
                                visitInfo.setVisitDate(new Date(vi.getLong("visitDate")));
                                if (!vi.isNull("workType"))
                                    visitInfo.setWorkType(vi.getString("workType"));
                                if (!vi.isNull("visitData")) {
                                    visitInfo.setVisitData(new ArrayList<StringValue>());
                                    // Each visitData entry is an object with id and value strings,
                                    // stored in order as a StringValue pair.
                                    for( int k=0; k<vi.getJSONArray("visitData").length(); k++){
                                        visitInfo.getVisitData().add(new StringValue(vi.getJSONArray("visitData").getJSONObject(k).getString("id"),vi.getJSONArray("visitData").getJSONObject(k).getString("value")));
                                    }
                                }
                            }
                            // visitTime is kept as a string and later parsed by CommonUtils.toTime
                            // for display.
                            if( !vi.isNull("visitTime") )
                                visitInfo.setVisitTime(vi.getString("visitTime"));
                            // Products always get a list, empty when the key is absent, so
                            // getRowView can loop over it without a null check.
                            List<VisitProduct> products = new ArrayList<>();
                            if (!vi.isNull("products")) {
                                JSONArray productArr = vi.getJSONArray("products");
                                for (int k = 0; k < productArr.length(); k++) {
                                    JSONObject product = productArr.getJSONObject(k);
                                    VisitProduct p = new VisitProduct();
                                    // All five product fields are required; if one is missing,
                                    // getString or getInt throws and the outer catch drops the
                                    // whole party.
                                    p.setProduct(product.getString("product"));
                                    p.setFreeQty(product.getInt("freeQty"));
                                    p.setOrderQty(product.getInt("orderQty"));
                                    p.setRxQty(product.getInt("rxQty"));
                                    p.setSampleQty(product.getInt("sampleQty"));
                                    p.setRemark(CommonUtils.emptyIfNull(product.getString("remark")));
                                    products.add(p);
                                }
                            }
                            visitInfo.setProducts(products);
                            visits.add(visitInfo);
                        }
                        visit.setVisits(visits);
                    }
                    visitList.add(visit);
                } catch (Exception jse) {
                    jse.printStackTrace();
                }
            }
        }
        // mOrignalList now refers to the same list object as visitList; callers then replace
        // visitList with the grouped copy, which leaves mOrignalList holding the ungrouped parse
        // result.
        mOrignalList = visitList;
        return visitList;
    }

    /**
     * Adapter for the mixed list of area headers and party rows; AbstractSectionAdapter decides
     * whether getHeaderView or getRowView draws a given position.
     */
    class PlanDetailAdapter extends AbstractSectionAdapter<Visit> {

        /**
         * Captured when the adapter is created, so the plan and visit markers compare against that
         * moment and not the time each row is drawn.
         */
        Calendar today = Calendar.getInstance();
        int resourceId;
        Context context;
        /**
         * Last view handed out; every header or row call overwrites it.
         */
        View view;
        /**
         * Created on the first getFilter call and reused after that.
         */
        Filter filter;

        public PlanDetailAdapter(Context context, int resourceId, List<Visit> objects) {
            super(context, resourceId, objects);
            this.context = context;
            this.resourceId = resourceId;
        }

        /**
         * Header rows use the same item layout as party rows, with the party part hidden.
         */
        @Override
        View getHeaderView(int position, View convertView, ViewGroup parent) {
            Visit header = getItem(position);
            view = convertView;

            if (view == null)
                view = getRView(parent.getContext(), parent, position);

            view.findViewById(R.id.listLayout).setVisibility(View.GONE);
            // The area text is skipped when it is null or the literal string "null", which leaves
            // lblArea holding whatever text it had before.
            if (header.getArea() != null && !header.getArea().equals("null")) {
                TextView lblArea = (TextView) view.findViewById(R.id.lblArea);
                lblArea.setText("" + header.getArea());
            }
            return view;
        }

        /**
         * Draws one party: its name, a marker for today's plan or visit, up to four visits as HTML
         * text, and the party-type icon.
         */
        @Override
        View getRowView(int position, View convertView, ViewGroup parent) {

            Visit data = getItem(position);
            view = convertView;
            if (view == null)
                view = getRView(parent.getContext(), parent, position);

            view.findViewById(R.id.headerLayout).setVisibility(View.GONE);

            String partyName = CommonUtils.emptyIfNull(data.getPartyName());
            // jc is null when the party's type id has no entry in partyTypes; the icon and its
            // background are then left unchanged.
            PartyTypeBean jc =  partyTypes.get(data.getPartyTypeId());

            TextView lblPartyName = (TextView) view.findViewById(R.id.lblPartyName);
            lblPartyName.setText(partyName);

            // Zero means no marker. A plan and a visit today give calender_green, a plan alone
            // gives cal_color, and a visit alone gives chk_green.
            int dotResource = 0;

            if( data.hasPlan(today.getTime()) && data.hasVisit(today.getTime())){
                dotResource = R.drawable.calender_green;
            }else if( data.hasPlan(today.getTime())){
                dotResource = R.drawable.cal_color;
            }else if( data.hasVisit(today.getTime()) ){
                dotResource = R.drawable.chk_green;
            }

            if( dotResource == 0 ) {
                ((ImageView) view.findViewById(R.id.imgPlan)).setImageResource(dotResource);
                ((ImageView) view.findViewById(R.id.imgPlan)).setVisibility(View.GONE);
            }else{
                ((ImageView) view.findViewById(R.id.imgPlan)).setVisibility(View.VISIBLE);
                ((ImageView) view.findViewById(R.id.imgPlan)).setImageResource(dotResource);
            }

            LinearLayout detailLayout = (LinearLayout) view.findViewById(R.id.layDetail);
            // The detail layout is emptied first because a recycled view still holds the TextView
            // added on an earlier call.
            detailLayout.removeAllViews();
            StringBuilder html = new StringBuilder();

            int i = 0;
            List<VisitInfo> visits = data.getVisits();
            // Sorting uses VisitInfo's natural ordering and reorders the party's own list in
            // place.
            Collections.sort(visits);
            // show at most four visits
            for (VisitInfo iv: visits) {
                // i counts the visits already drawn: after the fourth one i is 4, and the next
                // pass breaks.
                if ( i > 3 ) break;
                i++;
                String dateStr = CommonUtils.formatDateForDisplay(iv.getVisitDate());
                // visitTime is parsed to a time and shown on a 12-hour clock, for example 02:30
                // PM.
                String timeStr = CommonUtils.formatDateForDisplay(CommonUtils.toTime(iv.getVisitTime()), "hh:mm a");
                // Each visit starts with a bold line holding the work type, date and time.
                html.append("<B>");
                html.append(CommonUtils.emptyIfNull(iv.getWorkType()));

                html.append(" ");
                html.append(dateStr + " " + timeStr + "</B>");
                html.append("&nbsp;");
                html.append("&nbsp;");
                html.append("<br>");
                html.append("</br>");
                // Each visitData pair is written on its own line as "id - value".
                if( iv.getVisitData() != null ){
                    if( !iv.getVisitData().isEmpty() ) {
                        for (StringValue g : iv.getVisitData()) {
                            html.append(g.getId());
                            html.append(" - ");
                            html.append(g.getValue() );
                            html.append("<br>");
                            html.append("</br>");
                            html.append("");
                        }
                    }
                }
                // The remark gets its own line, prefixed with a space.
                if( !CommonUtils.isEmpty(iv.getRemark())) {
                    html.append("<br>");
                    html.append("</br>");

                    html.append("");
                    html.append(CommonUtils.isEmpty(iv.getRemark()) ? " " : " " + CommonUtils.emptyIfNull(iv.getRemark()));
                    html.append("");
                    html.append("&nbsp;");
                    html.append("&nbsp;");
                }
                // Each product takes two lines of quantities, first Rx and order quantity and then
                // sample and free quantity, plus an optional remark line.
                for ( VisitProduct p : iv.getProducts() )  {

                    html.append("<font size =\"2\"> " + CommonUtils.emptyIfNull(p.getProduct()) + "</font>");
                    html.append("&nbsp;");
                    html.append("<font size =\"2\" >Qty. " + p.getRxQty() + "</font>");
                    html.append("&nbsp;&nbsp;");
                    html.append("<font size =\"2\" >Order Qty. " + p.getOrderQty() + "</font>");
                    html.append("<br>");
                    html.append("</br>");
                    html.append("<font size =\"2\" >Sample Qty. " + p.getSampleQty() + "</font>");
                    html.append("&nbsp;&nbsp;");
                    html.append("<font size =\"2\" >Free Qty. " + p.getFreeQty() + "</font>");
                    html.append("&nbsp;&nbsp;");
                    html.append("<br>");
                    html.append("</br>");
                    // The product remark is never null here because parseVisit stored it through
                    // emptyIfNull.
                    if (!p.getRemark().isEmpty()) {
                        html.append("<font size =\"2\" > " + CommonUtils.emptyIfNull(p.getRemark()) + "</font>");
                        html.append("<br>");
                        html.append("</br>");
                    }
                }
                // A line break separates this visit from the next; with three visits, for example,
                // breaks follow only the first and the second.
                if (i<data.getVisits().size()){
                    html.append("<br>");
                    html.append("</br>");
                }
            }

            // All visit details go into a single TextView, and Html.fromHtml turns the bold, font
            // and break tags into styled text.
            TextView t = new TextView(getMyActivity());
            t.setText(Html.fromHtml(html.toString()));
            detailLayout.addView(t);
            if( jc != null ) {
                // A colour string that Color.parseColor cannot read throws and falls back to
                // order_status_blue; an empty code leaves the background as it was.
                if (!CommonUtils.isEmpty(jc.getColorCode())) {
                    try {
                        view.findViewById(R.id.txtIconBg).setBackgroundColor(Color.parseColor(jc.getColorCode()));
                    }catch(Exception e ){
                        view.findViewById(R.id.txtIconBg).setBackgroundColor(getMyActivity().getResources().getColor(R.color.order_status_blue));
                    }
                }
                TextView txtIcon = (TextView) view.findViewById(R.id.txtIcon);
                // The icon shows the first letter of the party type label in upper case, so
                // "chemist" becomes "C".
                txtIcon.setText(jc.getLabel().substring(0, 1).toUpperCase());
            }

            return view;
        }

        /**
         * Inflates the shared item layout without attaching it; the list attaches the returned
         * view itself.
         */
        public View getRView(Context context, ViewGroup parent, int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(resourceId, parent, false);
            return view;
        }

        @Override
        public Filter getFilter() {
            if (filter == null) filter = new Filter() {
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The adapter contents are replaced with the filter result, which for a search
                    // text comes from mOrignalList rather than from the grouped list.
                    pAdapter.clear();
                    pAdapter.addAll((List) results.values);
                    pAdapter.notifyDataSetChanged();
                }

                // With text, it keeps parties whose name and area, joined by a space, contain the
                // lower-cased text. For example, "City Clinic" in area "North" becomes "city
                // clinic north", which matches "nor". These matches carry no area headers.
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    ArrayList<Visit> filterList = new ArrayList<Visit>();
                    if (constraint != null && constraint.length() != 0) {
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < mOrignalList.size(); i++) {
                            String data = mOrignalList.get(i).getPartyName() + " "+mOrignalList.get(i).getArea();
                            data = data.toLowerCase();
                            if (data.contains(constraint.toString())) {
                                filterList.add(mOrignalList.get(i));
                            }
                        }
                        results.count = filterList.size();
                        results.values = filterList;
                    } else {
                        // Cleared text restores the grouped list together with its area headers.
                        results.count = visitList.size();
                        results.values = visitList;
                    }
                    return results;
                }
            };
            return filter;
        }
    }
    /**
     * Groups parties by area, and every party is accepted. A null area and an empty area share the
     * empty-string key, so they fall into one group.
     */
    private List<Visit> byArea(List<Visit> orders) {
        return group(orders, new GroupKey() {
            @Override
            public String key(Visit object) {
                return CommonUtils.emptyIfNull(object.getArea());
            }
            @Override
            public Visit header(Visit object) {
                // The header is a fresh Visit flagged as a header that carries only the area.
                Visit header = new Visit();
                header.setHeader(true);
                header.setArea(CommonUtils.emptyIfNull(object.getArea()));
                return header;
            }
            @Override
            public boolean accept(Visit object) {
                return true;
            }
        });
    }

    /**
     * Strategy for group: accept filters items, key names an item's group, and header builds the
     * row placed before that group's first item.
     */
    public interface GroupKey {

        boolean accept(Visit object);

        String key(Visit object);

        Visit header(Visit object);
    }

    /**
     * Builds one list per key, starting with a header made from the first item seen for that key,
     * then flattens all the lists. Items keep their input order within a group, but groups come
     * out in HashMap iteration order, which is neither sorted nor insertion order. For example,
     * A1, B1, A2 gives the groups [hA, A1, A2] and [hB, B1].
     */
    public List<Visit> group(List<Visit> objects, GroupKey groupKey) {

        Map<String, List<Visit>> orderedList = new HashMap<String, List<Visit>>();
        List<Visit> orderedList1 = new ArrayList<Visit>();
        Map<String, Boolean> headerAdded = new HashMap<String, Boolean>();

        for (Visit o : objects) {
            if (!groupKey.accept(o)) continue;
            String key = groupKey.key(o);
            List<Visit> list = orderedList.get(key);
            // This is the first item with this key, so the group's header is created from it and
            // placed before it.
            if (list == null) {
                list = new ArrayList<Visit>();
                list.add(groupKey.header(o));
                list.add(o);
                orderedList.put(key, list);
            } else {
                list.add(o);
                orderedList.put(key, list);
            }
        }
        Iterator it = orderedList.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            List<Visit> list = (List<Visit>) pairs.getValue();
            for (Visit c : list) {
                c.isHeader();
                orderedList1.add(c);
            }
        }
        // The size is the number of accepted items plus one header for each distinct key.
        return orderedList1;
    }
}
