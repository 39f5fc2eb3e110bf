/*
 * Shows a searchable list of parties and their visits. newInstance and the fragment arguments
 * supply the visit list, and onActivityCreated copies it into a PlanDetailAdapter and wires the
 * search box. Each keystroke runs the adapter's filter against mOrignalList, matching on party
 * name and area. Rows are either area headers or party rows; a party row gets an icon for today's
 * plan or visit state, an HTML summary of its first four sorted visits, and a party-type badge.
 * parseVisit appends parties decoded from JSON to that same list, and group can arrange a list
 * into header-led sections.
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
import com.garvitro.prx.activity.DefaultIntro;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.StringValue;
import com.garvitro.prx.model.Visit;
import com.garvitro.prx.model.VisitInfo;
import com.garvitro.prx.model.VisitProduct;
import com.garvitro.prx.util.general.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanCommonSlide extends AbstractFragment implements TextWatcher {

    /**
     * Bundle keys; getResourceId reads the layout id straight from the arguments, so a slide built
     * without newInstance has no layout to inflate.
     */
    private static final String ARG_LAYOUT_RES_ID = "layoutResId";
    private static final String ARG_VISIT_LIST = "visitList";
    EditText search;
    /**
     * Holds the list handed to newInstance, or the one restored from the arguments; parseVisit
     * appends to it.
     */
    List<Visit> visitList = new ArrayList<Visit>();
    ListView pList;
    PlanDetailAdapter pAdapter;
    private int layoutResId;
    /**
     * Unfiltered source that the filter searches and returns for an empty query; every assignment
     * in this class points it at visitList.
     */
    List<Visit> mOrignalList = new ArrayList<Visit>();

    String report;

    /**
     * The layout id and the visit list go into the arguments, so a slide that the system re-creates
     * keeps its visits. visitList and mOrignalList end up as the same list instance, so adding to
     * one shows in the other.
     */
    public static PlanCommonSlide newInstance(int layoutResId, List<Visit> visitList) {
        PlanCommonSlide sampleSlide = new PlanCommonSlide();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_RES_ID, layoutResId);
        args.putSerializable(ARG_VISIT_LIST, (Serializable) visitList);
        sampleSlide.setArguments(args);
        sampleSlide.visitList = visitList;
        sampleSlide.mOrignalList = visitList;
        return sampleSlide;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(ARG_LAYOUT_RES_ID)) {
            layoutResId = getArguments().getInt(ARG_LAYOUT_RES_ID);
        }
        if (getArguments() != null && getArguments().containsKey(ARG_VISIT_LIST)) {
            // The list read back from the arguments replaces both fields, so the filter searches
            // the same list the fragment was given.
            visitList = (List<Visit>) getArguments().getSerializable(ARG_VISIT_LIST);
            mOrignalList = visitList;
        }

        search = (EditText) getView().findViewById(R.id.txtSearch);
        pList = (ListView) getView().findViewById(R.id.planList);

        List<Visit> list = visitList;
        // The adapter gets its own fresh list and a copy of the visits, so the clear() in
        // publishResults empties only that copy and never visitList or mOrignalList.
        pAdapter = new PlanDetailAdapter(getMyActivity(), R.layout.plan_report_list_item, new ArrayList<Visit>());
        pAdapter.addAll(list);

        pList.setAdapter(pAdapter);
        search.addTextChangedListener(this);
        if (list != null) {
            // The no-data label is set only here, so a search that matches nothing still leaves
            // the label hidden.
            if (list.size() > 0) {
                getView().findViewById(R.id.txtNoData).setVisibility(View.GONE);
            } else {
                getView().findViewById(R.id.txtNoData).setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    protected int getResourceId() {
        // Needs arguments already set, which newInstance does before the fragment is attached.
        return getArguments().getInt(ARG_LAYOUT_RES_ID);
    }

    public DefaultIntro getMyActivity() {
        return (DefaultIntro) getActivity();
    }


    /**
     * Parties are appended, not replacing what is there, so parsing the same array twice lists
     * each party twice. A null array returns the current list unchanged. Parties added here reach
     * the screen only on the next filter pass, because the adapter holds its own copy.
     */
    public List<Visit> parseVisit(JSONArray jarr) {
        if (jarr == null) {
            mOrignalList = visitList;
            return visitList;
        }
        for (int i = 0; i < jarr.length(); i++) {
            try {
                JSONObject jobj = jarr.getJSONObject(i);
                Visit visit = new Visit();
                visit.setArea(jobj.getString("area"));
                visit.setPartyId(jobj.getLong("partyId"));
                visit.setPartyName(jobj.getString("partyName"));
                // firstVisit arrives as a string for CommonUtils.toDate, while plan and visit
                // dates below are epoch milliseconds read as longs.
                visit.setFirstVisit(CommonUtils.toDate(jobj.getString("firstVisit")));
                visit.setPartyType(jobj.getString("partyType"));

                //parse plans
                List<Date> plans = new ArrayList<Date>();
                // A missing or null "plans" still gets an empty list, so hasPlan checks against no
                // dates rather than a null list.
                if (!jobj.isNull("plans")) {
                    JSONArray jplans = jobj.getJSONArray("plans");
                    for (int j = 0; j < jplans.length(); j++) {
                        plans.add(new Date(jplans.getLong(j)));
                    }
                }
                visit.setPlans(plans);

                //parse visits
                if (!jobj.isNull("visits")) {
                    JSONArray jvisits = jobj.getJSONArray("visits");
                    List<VisitInfo> visits = new ArrayList<VisitInfo>();
                    for (int j = 0; j < jvisits.length(); j++) {
                        JSONObject jvisit = jvisits.getJSONObject(j);
                        VisitInfo visitInfo = new VisitInfo();
                        // callType, gift and remark are required keys: a missing one throws, and
                        // the catch below drops the whole party.
                        visitInfo.setCallType(CommonUtils.emptyIfNull(jvisit.getString("callType")));
                        visitInfo.setGift(CommonUtils.emptyIfNull(jvisit.getString("gift")));
                        visitInfo.setRemark(CommonUtils.emptyIfNull(jvisit.getString("remark")));
                        if (!jvisit.isNull("visitDate")) {
                            visitInfo.setVisitDate(new Date(jvisit.getLong("visitDate")));
                        }
                        if (!jvisit.isNull("visitTime")) {
                            visitInfo.setVisitTime(jvisit.getString("visitTime"));
                        }
                        // Products always gets a list, empty when absent, because getRowView loops
                        // over it without a null check.
                        List<VisitProduct> products = new ArrayList<VisitProduct>();
                        if (!jvisit.isNull("products")) {
                            JSONArray jprods = jvisit.getJSONArray("products");
                            for (int k = 0; k < jprods.length(); k++) {
                                JSONObject jprod = jprods.getJSONObject(k);
                                VisitProduct product = new VisitProduct();
                                product.setProduct(jprod.getString("product"));
                                product.setFreeQty(jprod.getInt("freeQty"));
                                product.setOrderQty(jprod.getInt("orderQty"));
                                product.setRxQty(jprod.getInt("rxQty"));
                                product.setSampleQty(jprod.getInt("sampleQty"));
                                // Remark goes through emptyIfNull because getRowView calls
                                // isEmpty() on it directly.
                                product.setRemark(CommonUtils.emptyIfNull(jprod.getString("remark")));
                                products.add(product);
                            }
                        }
                        visitInfo.setProducts(products);
                        visits.add(visitInfo);
                    }
                    visit.setVisits(visits);
                }
                visitList.add(visit);
            } catch (Exception e) {
                // A failure drops only the failing party; earlier and later parties stay in the list.
                e.printStackTrace();
            }
        }
        mOrignalList = visitList;
        return visitList;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Passes the whole current text; Filter runs performFiltering off the UI thread and then
        // publishResults on the UI thread.
        pAdapter.getFilter().filter(charSequence.toString());
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Groups visits by area, with a null area treated as the empty string, and accepts every
     * visit. Each header is a new Visit carrying only the header flag and the area.
     */
    private List<Visit> byArea(List<Visit> visits) {
        return group(visits, new GroupKey() {
            @Override
            public String key(Visit visit) {
                return CommonUtils.emptyIfNull(visit.getArea());
            }

            @Override
            public Visit header(Visit visit) {
                Visit v = new Visit();
                v.setHeader(true);
                v.setArea(CommonUtils.emptyIfNull(visit.getArea()));
                return v;
            }

            @Override
            public boolean accept(Visit visit) {
                return true;
            }
        });
    }

    /**
     * Header and party rows share one inflated layout, and each view method hides the part it does
     * not use.
     */
    class PlanDetailAdapter extends AbstractSectionAdapter<Visit> {

        Context context;
        int resourceId;
        View view;
        Filter filter;
        /**
         * Captured once when the adapter is built, so the plan and visit icons compare against
         * that moment and do not roll over at midnight.
         */
        Calendar today = Calendar.getInstance();

        public PlanDetailAdapter(Context context, int resource, List<Visit> objects) {
            super(context, resource, objects);
            this.context = context;
            this.resourceId = resource;

        }


        @Override
        View getHeaderView(int position, View convertView, ViewGroup parent) {
            Visit visit = getItem(position);
            if (convertView == null) {
                convertView = getRView(parent.getContext(), parent, position);
            }
            // A header shows only the area part of the shared layout.
            convertView.findViewById(R.id.listLayout).setVisibility(View.GONE);


            // An area that is null or the literal text "null" leaves the label as it was.
            if (visit.getArea() != null && !visit.getArea().equals("null")) {
                ((TextView) convertView.findViewById(R.id.lblArea)).setText("" + visit.getArea());

            }
            return convertView;
        }

        /**
         * Fills a party row: the name, a plan/visit icon for today, a text summary of up to four
         * visits, and an image picked from partyType ("D" doctor, "C" chemist, anything else
         * stockist, matched ignoring case). partyType must be non-null.
         */
        @Override
        View getRowView(int position, View convertView, ViewGroup parent) {
            Visit visit = getItem(position);
            if (convertView == null) {
                convertView = getRView(parent.getContext(), parent, position);
            }
            convertView.findViewById(R.id.headerLayout).setVisibility(View.GONE);

            String partyName = CommonUtils.emptyIfNull(visit.getPartyName());
            PartyTypeBean typeBean = null;
            // The party-type lookup goes to the database on every bind, and only for a positive
            // id.
            if (visit.getPartyTypeId() != null && visit.getPartyTypeId() > 0) {
                typeBean = getDbService().getPartyTypesById(visit.getPartyTypeId());
            }

            ((TextView) convertView.findViewById(R.id.lblPartyName)).setText(partyName);
            int resourceId = 0;
            // Icon choice for today: both a plan and a visit gives the green calendar, a plan
            // alone gives cal_color, and a visit alone gives the green check; with neither,
            // resourceId stays 0.
            if (visit.hasPlan(today.getTime()) && visit.hasVisit(today.getTime())) {
                resourceId = R.drawable.calender_green;
            } else if (visit.hasPlan(today.getTime())) {
                resourceId = R.drawable.cal_color;
            } else if (visit.hasVisit(today.getTime())) {
                resourceId = R.drawable.chk_green;
            }

            // With no icon, the image is cleared and hidden so a recycled row does not keep the
            // previous party's icon.
            if (resourceId == 0) {
                ((ImageView) convertView.findViewById(R.id.imgPlan)).setImageResource(resourceId);
                ((ImageView) convertView.findViewById(R.id.imgPlan)).setVisibility(View.GONE);
            } else {
                ((ImageView) convertView.findViewById(R.id.imgPlan)).setVisibility(View.VISIBLE);
                ((ImageView) convertView.findViewById(R.id.imgPlan)).setImageResource(resourceId);
            }


            StringBuilder sb = new StringBuilder();
            LinearLayout lviews = (LinearLayout) convertView.findViewById(R.id.layDetail);
            // Recycled rows still hold the TextView from their last bind; without this, summaries
            // would stack up.
            lviews.removeAllViews();
            StringBuilder html = new StringBuilder();
            int count = 0;
            int index = 0;
            List<VisitInfo> visitsList = visit.getVisits();
            // Sorts the party's own visit list in place using VisitInfo's natural order; a null
            // list would throw here.
            Collections.sort(visitsList);
            for (VisitInfo detail : visitsList) {

                // The check is made before the increment, so counts 0 to 3 render and count 4
                // breaks, giving at most four visits.
                if (count++ > 3)
                    break;
                // visitTime is parsed by CommonUtils.toTime and redisplayed as 12-hour time, for
                // example "02:30 PM".
                String time = CommonUtils.formatDateForDisplay(CommonUtils.toTime(detail.getVisitTime()), "hh:mm a");
                html.append("<B>")
                        .append(CommonUtils.emptyIfNull(detail.getWorkType()))
                        .append(" ")
                        .append(CommonUtils.formatDateForDisplay(detail.getVisitDate()) + " " + time + "</B>")
                        .append("&nbsp;")
                        .append("&nbsp;")
                        .append("<br>").append("</br>");
                // Each visit-data pair becomes a line of the form "id - value".
                if (detail.getVisitData() != null && !detail.getVisitData().isEmpty())
                    for (StringValue sv : detail.getVisitData()) {
                        html.append(sv.getId())
                                .append(" - ")
                                .append(sv.getValue())
                                .append("<br>").append("</br>");
                    }


                if (!CommonUtils.isEmpty(detail.getRemark())) {
                    html.append("<br>").append("</br>")
                            .append("").append(""
                                + (CommonUtils.isEmpty(detail.getRemark()) ? " " : (" " + CommonUtils.emptyIfNull(detail.getRemark())))
                                + "").append("&nbsp;").append("&nbsp;");
                }

                // getProducts() must be non-null; each product takes two lines of quantities, plus
                // a third for a non-empty remark.
                for (VisitProduct product : detail.getProducts()) {
                    html.append("<font size =\"2\"> " + CommonUtils.emptyIfNull(product.getProduct()) + "</font>").append("&nbsp;")
                            .append("<font size =\"2\" >Qty. " + product.getRxQty() + "</font>").append("&nbsp;")
                            .append("&nbsp;")
                            .append("<font size =\"2\" >Order Qty. " + product.getOrderQty() + "</font>")
                            .append("<br>").append("</br>")
                            .append("<font size =\"2\" >Sample Qty. " + product.getSampleQty() + "</font>").append("&nbsp;")
                            .append("&nbsp;")
                            .append("<font size =\"2\" >Free Qty. " + product.getFreeQty() + "</font>").append("&nbsp;")
                            .append("&nbsp;")
                            .append("<br>").append("</br>");
                    // Calls isEmpty() directly, so the remark must be non-null, which parseVisit
                    // ensures through emptyIfNull.
                    if (!product.getRemark().isEmpty())
                        html.append("<font size =\"2\" > " + CommonUtils.emptyIfNull(product.getRemark()) + "</font>")
                                .append("<br>").append("</br>");
                }
                // index counts rendered visits against the full list size. With 6 visits, the
                // fourth rendered one gives index 4 < 6, so a trailing break is still added even
                // though the loop stops there.
                if (++index < visit.getVisits().size()) {
                    html.append("<br>").append("</br>");
                }
            }
            // All rendered visits go into one TextView, built by Html.fromHtml.
            TextView textView = new TextView(getMyActivity());
            textView.setText(Html.fromHtml(html.toString()));
            lviews.addView(textView);

            ((ImageView) convertView.findViewById(R.id.tv)).setImageResource(visit.getPartyType().equalsIgnoreCase("D") ? R.drawable.ic_doctor :
                    (visit.getPartyType().equalsIgnoreCase("C") ? R.drawable.ic_chemist : R.drawable.ic_stockiest));

            // The badge colour comes from the party type's colour code, and the badge letter is
            // the label's first letter in upper case, so the label must be non-empty. With no type
            // found, the letter is blank and the background is the default blue.
            if (typeBean != null) {
                if (!CommonUtils.isEmpty(typeBean.getColorCode())) {
                    try {
                        // Color.parseColor throws on a malformed string, and the catch falls back
                        // to the default blue.
                        convertView.findViewById(R.id.txtIconBg).setBackgroundColor(Color.parseColor(typeBean.getColorCode()));
                    } catch (Exception e) {
                        convertView.findViewById(R.id.txtIconBg).setBackgroundColor(context.getResources().getColor(R.color.order_status_blue));
                    }
                }
                ((TextView) convertView.findViewById(R.id.txtIcon)).setText(typeBean.getLabel().substring(0, 1).toUpperCase());
            } else {
                ((TextView) convertView.findViewById(R.id.txtIcon)).setText("");
                convertView.findViewById(R.id.txtIconBg).setBackgroundColor(context.getResources().getColor(R.color.order_status_blue));
            }


            return convertView;
        }

        /**
         * Inflates the layout id given to the constructor without attaching it, so the ListView
         * can place it.
         */
        public View getRView(Context context, ViewGroup parent, int id) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return vi.inflate(resourceId, parent, false);
        }

        @Override
        public Filter getFilter() {
            // One Filter is kept for all calls, so each keystroke cancels a pass still pending.
            if (filter == null) filter = new Filter() {

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint,
                                              FilterResults results) {
                    // Replaces only the adapter's copy; the source list stays whole for later
                    // searches.
                    pAdapter.clear();
                    pAdapter.addAll((List<Visit>) results.values);

                    pAdapter.notifyDataSetChanged();

                }

                // An empty query hands back mOrignalList itself. Otherwise a party matches when
                // the lowercased "partyName area" contains the lowercased query: name "City
                // Clinic" with area "North" gives "city clinic north", which the query "clinic n"
                // matches. A null name or area joins as the text "null", so the query "null"
                // matches those parties.
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    // Holds the results of a filtering operation in values
                    FilterResults results = new FilterResults();
                    List<Visit> FilteredArrayNames = new ArrayList<Visit>();

                    // Perform the filtering operation

                    if (constraint == null
                            || constraint.length() == 0) {

                        // SET THE COUNT TO THE ORIGINAL RETURN VALUES
                        results.count = mOrignalList.size();
                        results.values = mOrignalList;

                    } else {
                        // Lowercased with the default locale, the same way as the text it is
                        // compared with.
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < mOrignalList.size(); i++) {
                            String dataNames = mOrignalList.get(i).getPartyName() + " " + mOrignalList.get(i).getArea();
                            if (dataNames.toLowerCase().contains(
                                    constraint.toString())) {

                                FilteredArrayNames.add(mOrignalList.get(i));

                            }
                        }
                        // SET THE COUNT TO THE FILTERED VALUES
                        results.count = FilteredArrayNames.size();
                        results.values = FilteredArrayNames;

                    }

                    return results;
                }

            };

            return filter;
        }
    }


    /**
     * key picks a visit's group, header builds the row placed before a group's first member, and
     * accept leaves out the visits it rejects.
     */
    public interface GroupKey {
        String key(Visit visit);

        Visit header(Visit visit);

        boolean accept(Visit visit);
    }

    /**
     * Each group starts with the header made from its first accepted visit, and then its visits in
     * input order. Groups come out in HashMap iteration order, not input order, and a visit listed
     * twice appears twice.
     */
    public List<Visit> group(List<Visit> list, GroupKey groupKey) {
        Map<String, List<Visit>> groups = new HashMap<String, List<Visit>>();
        List<Visit> rList = new ArrayList<Visit>();

        Map<String, Visit> visitMap = new HashMap<String, Visit>();

        for (Visit visit : list) {
            if (!groupKey.accept(visit))
                continue;

            String key = groupKey.key(visit);
            List<Visit> v_list = groups.get(key);
            if (v_list == null) {
                v_list = new ArrayList<Visit>();
                v_list.add(groupKey.header(visit));
                v_list.add(visit);
                groups.put(key, v_list);
            } else {
                v_list.add(visit);
                groups.put(key, v_list);
            }
        }

        Set<Map.Entry<String, List<Visit>>> set = groups.entrySet();
        Iterator<Map.Entry<String, List<Visit>>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<String, List<Visit>> me = it
                    .next();
            List<Visit> visitList = me.getValue();
            for (Visit v : visitList) {
                v.isHeader();
                rList.add(v);
            }
        }
        return rList;
    }

}
