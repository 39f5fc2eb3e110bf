/*
 * Builds an intro slideshow from the plan report stored in the session. doCreate loads party types
 * from the database, adds an IntroFragment slide, then groupByDate reads the JSON with
 * getPlanReport, turns each entry into a Visit in parseVisit and groups the visits by area through
 * byArea and group. group adds one PlanCommonSlide per area after the intro slide, each list led
 * by a header Visit. Done and Skip both run the base handling and then close the activity.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garvitro.prx.R;
import com.garvitro.prx.fragement.IntroFragment;
import com.garvitro.prx.fragement.PlanCommonSlide;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.StringValue;
import com.garvitro.prx.model.Visit;
import com.garvitro.prx.model.VisitInfo;
import com.garvitro.prx.model.VisitProduct;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class DefaultIntro extends BaseIntro {
    ListView pList;
    String report;
    EditText search;
    List<Visit> visitList = new ArrayList<Visit>();
    List<Visit> mOrignalList = new ArrayList<Visit>();
    /**
     * Filled once in doCreate; getPartyType returns this same map object, not a copy.
     */
    Map<Integer, PartyTypeBean> partyTypes = new HashMap<Integer, PartyTypeBean>();

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        partyTypes.putAll(getDbService().getPartyTypesMap());
        addSlide(new IntroFragment());
        groupByDate();
    }

    public Map<Integer, PartyTypeBean> getPartyType() {
        return partyTypes;
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        this.finish();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        this.finish();
    }

    public void groupByDate() {
        List<Visit> items = new ArrayList<Visit>();
        // If nothing is stored or the text does not parse, the report is null, parseVisit returns
        // the still empty list, and only the intro slide is shown.
        JSONArray report = getPlanReport();
        List<Visit> p = parseVisit(report);
        // byArea also adds the area slides, so each call to groupByDate adds another set of
        // slides.
        items = byArea(p);
        visitList = items;

    }

    /**
     * Appends each parsed entry to the visitList field rather than to a new list, points
     * mOrignalList at that same list and returns it; a null report returns the field unchanged.
     */
    public List<Visit> parseVisit(JSONArray report) {
        if (report != null) {
            // Each entry has its own try. A missing required key such as "area", "partyId",
            // "partyName", "firstVisit" or "partyType" drops only that entry; the others are kept.
            for (int j = 0; j < report.length(); j++) {
                try {
                    JSONObject o = report.getJSONObject(j);
                    Visit vi = new Visit();
                    vi.setArea(o.getString("area"));
                    vi.setPartyId(o.getLong("partyId"));
                    vi.setPartyName(o.getString("partyName"));
                    vi.setFirstVisit(CommonUtils.toDate(o.getString("firstVisit")));
                    vi.setPartyType(o.getString("partyType"));
                    // isNull is true both for an absent key and for a JSON null value, so either
                    // case leaves partyTypeId, plans or visits unset; plans still get an empty
                    // list.
                    if (!o.isNull("partyTypeId")) {
                        vi.setPartyTypeId(o.getInt("partyTypeId"));
                    }
                    List<Date> plans = new ArrayList<Date>();
                    if (!o.isNull("plans")) {
                        JSONArray pla = o.getJSONArray("plans");
                        for (int k = 0; k < pla.length(); k++) {
                            plans.add(new Date(pla.getLong(k)));
                        }

                    }
                    vi.setPlans(plans);
                    if (!o.isNull("visits")) {
                        JSONArray visit = o.getJSONArray("visits");
                        List<VisitInfo> visits = new ArrayList<VisitInfo>();
                        for (int i = 0; i < visit.length(); i++) {
                            JSONObject obj = visit.getJSONObject(i);
                            VisitInfo visitInfo = new VisitInfo();
                            // callType, gift and remark are required in each visit: getString
                            // throws on a missing key and the outer catch then drops the whole
                            // party entry, not just this visit.
                            visitInfo.setCallType(CommonUtils.emptyIfNull(obj.getString("callType")));
                            visitInfo.setGift(CommonUtils.emptyIfNull(obj.getString("gift")));
                            visitInfo.setRemark(CommonUtils.emptyIfNull(obj.getString("remark")));
                            // workType and visitData are read only when visitDate is present, so a
                            // visit with no date keeps neither even if they are in the JSON.
                            if (!obj.isNull("visitDate")) {
                                visitInfo.setVisitDate(new Date(obj.getLong("visitDate")));
                                if (!obj.isNull("workType")) {
                                    visitInfo.setWorkType(obj.getString("workType"));
                                }
                                if (!obj.isNull("visitData")) {
                                    visitInfo.setVisitData(new ArrayList<StringValue>());
                                    for (int m = 0; m < obj.getJSONArray("visitData").length(); m++) {
                                        visitInfo.getVisitData().add(new StringValue(obj.getJSONArray("visitData").getJSONObject(m).getString("id"), obj.getJSONArray("visitData").getJSONObject(m).getString("value")));
                                    }
                                }
                            }
                            if (!obj.isNull("visitTime")) {
                                visitInfo.setVisitTime(obj.getString("visitTime"));
                            }
                            // Every VisitInfo gets a non-null product list; each product needs
                            // product, remark and four integer quantities, and a missing or
                            // non-numeric one drops the whole party entry.
                            List<VisitProduct> vip = new ArrayList<VisitProduct>();
                            if (!obj.isNull("products")) {
                                JSONArray prod = obj.getJSONArray("products");
                                for (int k = 0; k < prod.length(); k++) {
                                    JSONObject prd = prod.getJSONObject(k);
                                    VisitProduct vp = new VisitProduct();
                                    vp.setProduct(prd.getString("product"));
                                    vp.setFreeQty(prd.getInt("freeQty"));
                                    vp.setOrderQty(prd.getInt("orderQty"));
                                    vp.setRxQty(prd.getInt("rxQty"));
                                    vp.setSampleQty(prd.getInt("sampleQty"));
                                    vp.setRemark(CommonUtils.emptyIfNull(prd.getString("remark")));
                                    vip.add(vp);
                                }
                            }
                            visitInfo.setProducts(vip);
                            visits.add(visitInfo);
                        }
                        vi.setVisits(visits);
                    }
                    visitList.add(vi);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        mOrignalList = visitList;
        return visitList;
    }


    @Override
    public JSONArray getPlanReport() {
        String report = getMyApp().getSessionHandler().getStringValue("REPORT_PLAN_DATA");
        if (StringUtils.isEmpty(report)) return null;
        JSONTokener json = new JSONTokener(report);
        try {
            JSONArray JArr = new JSONArray(json);
            return JArr;
        } catch (JSONException e) {
            return null;
        }

    }

    /**
     * Visits with a null area fall into the same group as those with an empty area, and every
     * visit is accepted.
     */
    private List<Visit> byArea(List<Visit> visits) {
        return group(visits, new GroupKey() {
            @Override
            public String key(Visit visit) {
                return CommonUtils.emptyIfNull(visit.getArea());
            }

            @Override
            public Visit header(Visit visit) {
                Visit visit1 = new Visit();
                visit1.setHeader(true);
                visit1.setArea(CommonUtils.emptyIfNull(visit.getArea()));
                return visit1;
            }

            @Override
            public boolean accept(Visit visit) {
                return true;
            }
        });
    }

    /**
     * Builds one list per key, started by the header made from the first visit with that key and
     * followed by every accepted visit with that key in input order. Example: areas A, B, A give
     * A: header A, v1, v3 and B: header B, v2. The lists are flattened into the result and each is
     * passed to a new PlanCommonSlide; visitMap is a HashMap, so the order of groups and slides
     * need not follow the input.
     */
    public List<Visit> group(List<Visit> visits, GroupKey key) {
        Map<String, List<Visit>> visitMap = new HashMap<String, List<Visit>>();
        List<Visit> newVisitList = new ArrayList<Visit>();
        Map<Integer, View> viewMap = new HashMap<Integer, View>();
        for (Visit v : visits) {
            if (!key.accept(v))
                continue;

            String k = key.key(v);
            List<Visit> l = visitMap.get(k);
            if (l == null) {
                l = new ArrayList<Visit>();
                l.add(key.header(v));
                l.add(v);
                visitMap.put(k, l);
            } else {
                l.add(v);
                visitMap.put(k, l);
            }
        }
        for (Map.Entry<String, List<Visit>> entry : visitMap.entrySet()) {
            for (Visit visit : entry.getValue()) {
                visit.isHeader();
                newVisitList.add(visit);
            }
            addSlide(PlanCommonSlide.newInstance(R.layout.daily_plan_visit_report, entry.getValue()));
        }
        return newVisitList;
    }

    public void getStarted(View v) {

    }

    /**
     * Supplies the grouping key, the header row for a new group and a filter; a visit for which
     * accept is false appears in neither the result nor a slide.
     */
    public interface GroupKey {
        String key(Visit visit);

        Visit header(Visit visit);

        boolean accept(Visit visit);
    }
}
