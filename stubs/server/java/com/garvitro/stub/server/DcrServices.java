package com.garvitro.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The daily call report services of ws/sync/get, computed from the "dcr" records the app uploads:
 * a colleague's visits of a day for joint working, a user's report of a day as the manager sees
 * it and the manager's approval or rejection of that report. (A party's visit history,
 * mcl/showDoctorActivityMobile, is served by Parties.)
 */
class DcrServices {
    private final Store store;
    private final Download download;

    DcrServices(StubServer server, Download download) {
        this.store = server.store();
        this.download = download;
    }

    void register(Map<String, StubServer.Handler> services) {
        services.put("dcr/visit/workWith", this::workWith);
        services.put("report/app/dcr/details/", this::details);
        services.put("report/app/dcr/details", this::details);
        services.put("dcr/app/approve/dcr", this::approve);
    }

    /** The caller may see the user's reports: it is the user or the user's manager. */
    static boolean sees(JSONObject caller, JSONObject user) {
        return user != null && (caller.optLong("id") == user.optLong("id") || user.optLong("managerId") == caller.optLong("id"));
    }

    /** Active reports of a user for a day ("yyyyMMdd"). */
    private List<JSONObject> reports(JSONObject user, String day) {
        return store.ofDay("dcr", user.optString("userName"), day);
    }

    private static List<JSONObject> activeVisits(JSONObject dcr) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray vd = dcr.optJSONArray("visitDetails");
        for (int i = 0; vd != null && i < vd.length(); i++) {
            if (vd.getJSONObject(i).optBoolean("active", true)) {
                out.add(vd.getJSONObject(i));
            }
        }
        return out;
    }

    private String areaName(long areaId) {
        JSONObject area = store.find("area", areaId);
        return area == null ? "" : area.optString("value");
    }

    private static String workWith(JSONObject dcr) {
        JSONArray ww = dcr.optJSONArray("workWith");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; ww != null && i < ww.length(); i++) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(ww.optJSONObject(i).optString("value"));
        }
        return sb.toString();
    }

    private static JSONObject list(JSONArray rows) throws Exception {
        JSONObject o = StubServer.reply(true, "");
        o.put("responseListObject", rows);
        return o;
    }

    /**
     * dcr/visit/workWith?u=&f=: the visits user u reported for day f, for a colleague who worked
     * with them (u's manager or a reportee of the caller, or u themself).
     */
    private Object workWith(StubServer.Req r) throws Exception {
        JSONObject caller = store.user(r.query.get("userName")), user = store.userById(r.l("u", -1));
        JSONArray rows = new JSONArray();
        boolean colleague = user != null && (sees(caller, user) || caller.optLong("managerId") == user.optLong("id"));
        if (!colleague) {
            return list(rows);
        }
        for (JSONObject d : reports(user, r.p("f", ""))) {
            for (JSONObject v : activeVisits(d)) {
                JSONObject party = store.find("party", v.optLong("partyId"));
                long areaId = party != null ? party.optLong("areaId") : v.optLong("areaId");
                rows.put(Download.obj("partyId", v.optLong("partyId"), "areaId", areaId,
                        "party", party == null ? "" : party.optString("name"), "area", areaName(areaId),
                        "partyTypeId", party == null ? null : party.optLong("partyTypeId"),
                        "workTypeId", v.has("workTypeId") ? v.optLong("workTypeId") : null,
                        "workType", v.optString("workType", d.optString("workTypeTag")), "visitTime", v.optString("visitTime")));
            }
        }
        return list(rows);
    }

    /**
     * report/app/dcr/details/?u=&f=: user u's report of day f, one row per visit product (a visit
     * without products and a report without visits give one row each), with the report's
     * approval status and the manager who decides it.
     */
    private Object details(StubServer.Req r) throws Exception {
        JSONObject caller = store.user(r.query.get("userName")), user = store.userById(r.l("u", -1));
        JSONArray rows = new JSONArray();
        if (!sees(caller, user)) {
            return list(rows);
        }
        for (JSONObject d : reports(user, r.p("f", ""))) {
            long areaId = d.optJSONObject("workArea") == null ? 0 : d.getJSONObject("workArea").optLong("id");
            JSONObject base = Download.obj("worktype", d.optString("workTypeTag"), "workarea", areaName(areaId),
                    "workwith", workWith(d), "approvalStatus", d.optInt("approvalStatus", 0),
                    "managerId", user.has("managerId") ? user.getLong("managerId") : null);
            List<JSONObject> visits = activeVisits(d);
            if (visits.isEmpty()) {
                JSONObject row = new JSONObject(base.toString());
                row.put("party", "");
                row.put("partyremark", d.optString("remark"));
                row.put("product", "");
                rows.put(row);
            }
            for (JSONObject v : visits) {
                JSONObject party = store.find("party", v.optLong("partyId"));
                JSONObject row = new JSONObject(base.toString());
                row.put("party", party == null ? "" + v.optLong("partyId") : party.optString("name"));
                row.put("partytypeid", party == null ? 0 : party.optLong("partyTypeId"));
                row.put("partyLat", party == null ? "" : party.optString("lat"));
                row.put("partyLng", party == null ? "" : party.optString("lng"));
                row.put("gift", v.optString("gift"));
                row.put("campaign", v.optString("campaign"));
                row.put("visittime", v.optString("visitTime"));
                row.put("partyremark", v.optString("remark"));
                if (!v.optString("workWith").isEmpty()) {
                    row.put("workwith", v.optString("workWith"));
                }
                JSONArray products = v.optJSONArray("products");
                if (products == null || products.length() == 0) {
                    row.put("product", "");
                    // the team status's visit dialog reads the visit's remark here
                    row.put("remark", v.optString("remark"));
                    rows.put(row);
                }
                for (int k = 0; products != null && k < products.length(); k++) {
                    JSONObject p = products.getJSONObject(k), item = download.seedItem("product", p.optLong("productId"));
                    JSONObject prow = new JSONObject(row.toString());
                    prow.put("product", item == null ? "" : item.optString("name"));
                    prow.put("productid", p.optLong("productId"));
                    prow.put("rxqty", "" + p.optInt("prescribingQty"));
                    prow.put("sample", "" + p.optInt("sampleQty"));
                    prow.put("remark", p.optString("remarkName"));
                    rows.put(prow);
                }
            }
        }
        return list(rows);
    }

    /**
     * dcr/app/approve/dcr?f=&u=&status=&remark=: the manager of user u sets status (1 rejected,
     * 2 approved) and remark on u's reports of day f and on their visits; a rejection needs a
     * remark. Answers responseObject "true" when a report was decided.
     */
    private Object approve(StubServer.Req r) throws Exception {
        JSONObject caller = store.user(r.query.get("userName")), user = store.userById(r.l("u", -1));
        int status = (int) r.l("status", -1);
        String remark = r.p("remark", "");
        JSONObject o;
        if (user == null || user.optLong("managerId") != caller.optLong("id")) {
            o = StubServer.reply(false, "Only the user's manager can approve this report");
        } else if (status != 1 && status != 2) {
            o = StubServer.reply(false, "Unknown status " + r.p("status"));
        } else if (status == 1 && remark.trim().isEmpty()) {
            o = StubServer.reply(false, "A rejection needs a remark");
        } else {
            List<JSONObject> reports = reports(user, r.p("f", ""));
            for (JSONObject d : reports) {
                d.put("approvalStatus", status);
                d.put("approvalRemark", remark);
                d.put("approvedBy", caller.optLong("id"));
                for (JSONObject v : activeVisits(d)) {
                    v.put("approvalStatus", status);
                    v.put("approvalRemark", remark);
                }
                store.touch(d);
            }
            o = reports.isEmpty() ? StubServer.reply(false, "No report for " + r.p("f", "")) : StubServer.reply(true, "");
        }
        o.put("responseObject", "" + o.getBoolean("success"));
        return o;
    }
}
