package com.garvitro.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ws/sync/getData: the paged download. Each section is one {"type","data"} element in the shape
 * SyncImpl's process and parse methods read. A section goes out when its sources changed at or
 * after the app's updateTime (all on updateTime 0); planToday and attendance go out when asked
 * for in reportReq. Pages hold PAGE sections; "more" is "nextIndex:startTime".
 */
class Download {
    private static final int PAGE = 10;
    /** Seed lists sent as they are, after turning the named "yyyyMMdd" field into milliseconds. */
    private static final String[] SEED_LISTS = {"partytype", "product", "WorkType", "grades", "gift", "orderStatus",
            "expenseType", "specialisation", "qualifications", "preferredCallDays", "prefVisitTime", "paymentMode",
            "payeeBank", "dow", "partyStatus", "stayAt", "productRemark", "issueType", "department", "labels",
            "travelmode", "travelfare", "discountpolicy", "fields", "formFields", "partytarget",
            "dcrunlock", "stocks", "alert", "holiday", "news", "broadcast"};
    private static final Map<String, String> DATE_FIELD = new LinkedHashMap<>();

    static {
        DATE_FIELD.put("holiday", "dateValue");
        DATE_FIELD.put("news", "postDate");
        DATE_FIELD.put("broadcast", "postDate");
        DATE_FIELD.put("alert", "createdDate");
    }

    private final StubServer server;
    private final Store store;

    Download(StubServer server) {
        this.server = server;
        this.store = server.store();
    }

    void register(Map<String, StubServer.Handler> routes) {
        routes.put("ws/sync/getData", this::getData);
    }

    private Object getData(StubServer.Req r) throws Exception {
        JSONObject user = store.user(server.auth(r));
        long since = r.l("updateTime", 0);
        String more = r.p("more", "");
        int from = 0;
        long start = System.currentTimeMillis();
        if (more.contains(":")) {
            from = Integer.parseInt(more.substring(0, more.indexOf(':')));
            start = Long.parseLong(more.substring(more.indexOf(':') + 1));
        }
        List<String> due = due(since, r.p("reportReq", ""));
        JSONObject o = StubServer.reply(true, "");
        o.put("updateTime", start);
        if (due.isEmpty()) {
            o.put("skip", true);
            return o;
        }
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(from + PAGE, due.size()); i++) {
            page.put(obj("type", due.get(i), "data", section(due.get(i), user, since)));
        }
        o.put("responseListObject", page);
        o.put("more", from + PAGE < due.size() ? (from + PAGE) + ":" + start : JSONObject.NULL);
        return o;
    }

    /** Section names whose sources changed since the time, in sending order. */
    private List<String> due(long since, String reportReq) {
        Map<String, String> deps = new LinkedHashMap<>();
        deps.put("user", "seed");
        deps.put("access", "seed");
        deps.put("team", "seed");
        deps.put("workWith", "seed");
        deps.put("dcrReq", "seed");
        deps.put("lockstatus", "seed");
        for (String s : SEED_LISTS) {
            deps.put(s, "seed");
        }
        deps.put("broucher", "seed");
        deps.put("survey", "seed");
        deps.put("areas", "area");
        deps.put("partyList", "party");
        deps.put("dcr", "dcr");
        deps.put("lastVisit", "dcr");
        deps.put("missingDcr", "dcr");
        deps.put("tourPlan", "tourplan");
        deps.put("order", "order");
        deps.put("expList", "expenses");
        deps.put("issue", "issue");
        deps.put("partyInvoice", "seed partypayment");
        deps.put("outstanding", "seed partypayment");
        deps.put("campaign", "seed campaignuser");
        deps.put("campaignParty", "seed campaignuser");
        deps.put("surveyparty", "seed survey party");
        List<String> due = new ArrayList<>();
        for (Map.Entry<String, String> e : deps.entrySet()) {
            for (String src : e.getValue().split(" ")) {
                if (store.changed(src, since)) {
                    due.add(e.getKey());
                    break;
                }
            }
        }
        if (reportReq.contains("plan")) {
            due.add("planToday");
        }
        if (reportReq.contains("attendance")) {
            due.add("attendance");
        }
        return due;
    }

    private JSONArray section(String name, JSONObject user, long since) throws Exception {
        String userName = user.getString("userName");
        switch (name) {
            case "user":
                return StubServer.arr(userJson(user));
            case "access":
                return access(user);
            case "team":
            case "workWith":
                return colleagues(user, "team".equals(name));
            case "dcrReq":
                return StubServer.arr(obj("id", 1, "value", "" + store.activatedAt(userName)),
                        obj("id", 2, "value", store.seed.getJSONObject("settings").getString("dcrFillDays")),
                        obj("id", 3, "value", "" + Store.ms(user.getString("doj"))));
            case "lockstatus":
                return StubServer.arr(0);
            case "broucher":
                return brochures();
            case "survey":
                return store.seed.getJSONArray("survey");
            case "areas":
                return areas(user);
            case "partyList":
                return partyList(user, since);
            case "dcr":
                return records("dcr", user, since, false);
            case "lastVisit":
                return lastVisit(user);
            case "missingDcr":
                return missingDcr(user);
            case "tourPlan":
                return records("tourplan", user, 0, true);
            case "order":
                return records("order", user, since, false);
            case "expList":
                return records("expenses", user, since, false);
            case "issue":
                return records("issue", user, 0, false);
            case "partyInvoice":
            case "outstanding":
                return invoices(user, "outstanding".equals(name));
            case "campaign":
                return campaigns(user);
            case "campaignParty":
                return campaignParty(user);
            case "surveyparty":
                return surveyParty(user);
            case "planToday":
                return planToday(user);
            case "attendance":
                return attendance(userName);
            default:
                return seedList(name);
        }
    }

    private JSONArray seedList(String name) throws Exception {
        JSONArray a = new JSONArray(store.seed.getJSONArray(name).toString());
        String field = DATE_FIELD.get(name);
        for (int i = 0; field != null && i < a.length(); i++) {
            a.getJSONObject(i).put(field, Store.ms(a.getJSONObject(i).getString(field)));
        }
        return a;
    }

    /** Settings from the seed plus the user's own profile, reportees and weekly offs. */
    private JSONObject userJson(JSONObject u) throws Exception {
        JSONObject o = new JSONObject(store.seed.getJSONObject("settings").toString());
        o.put("userId", u.getLong("id"));
        if (u.optLong("managerId") > 0) {
            o.put("managerId", u.getLong("managerId"));
        }
        o.put("companyName", store.seed.getString("company"));
        o.put("fullName", u.getString("fullName"));
        o.put("designation", u.getString("designation"));
        o.put("hq", u.getString("hq"));
        o.put("logoUrl", "");
        o.put("logoUrl1", "");
        JSONArray reportee = new JSONArray();
        for (long id : store.team(u)) {
            if (id != u.getLong("id")) {
                reportee.put(obj("id", id, "value", store.userById(id).getString("fullName")));
            }
        }
        o.put("reportee", reportee);
        // A user marked onlineOnly in the seed searches parties on the server (PartySearchActivity).
        int kept = 0;
        for (JSONObject p : store.list("party")) {
            kept += visible(p, u) ? 1 : 0;
        }
        o.put("partyCount", kept);
        o.put("onlineOnly", u.optBoolean("onlineOnly"));
        return o;
    }

    /** The seed's codes, each per-party-type prefix for every party type, and manager codes. */
    private JSONArray access(JSONObject u) throws Exception {
        List<String> codes = new ArrayList<>();
        JSONArray a = store.seed.getJSONArray("access");
        for (int i = 0; i < a.length(); i++) {
            codes.add(a.getString(i));
        }
        JSONArray prefixes = store.seed.getJSONArray("accessPerPartyType"), types = store.seed.getJSONArray("partytype");
        for (int i = 0; i < prefixes.length(); i++) {
            for (int t = 0; t < types.length(); t++) {
                codes.add(prefixes.getString(i) + "_" + types.getJSONObject(t).getInt("id"));
            }
        }
        if (store.team(u).size() > 1) {
            a = store.seed.getJSONArray("managerAccess");
            for (int i = 0; i < a.length(); i++) {
                codes.add(a.getString(i));
            }
        }
        JSONArray out = new JSONArray();
        for (int i = 0; i < codes.size(); i++) {
            out.put(obj("id", i + 1, "value", codes.get(i)));
        }
        return out;
    }

    /** team: the user and reportees; workWith: the people one can work with (manager, reportees). */
    private JSONArray colleagues(JSONObject u, boolean team) throws Exception {
        JSONArray out = new JSONArray();
        for (long id : store.team(u)) {
            if (team || id != u.getLong("id")) {
                out.put(obj("id", id, "value", store.userById(id).getString("fullName")));
            }
        }
        JSONObject manager = store.userById(u.optLong("managerId"));
        if (!team && manager != null) {
            out.put(obj("id", manager.getLong("id"), "value", manager.getString("fullName")));
        }
        return out;
    }

    private JSONArray brochures() throws Exception {
        JSONArray a = new JSONArray(store.seed.getJSONArray("broucher").toString());
        for (int i = 0; i < a.length(); i++) {
            JSONArray fl = a.getJSONObject(i).getJSONArray("fileList");
            for (int j = 0; j < fl.length(); j++) {
                JSONObject f = fl.getJSONObject(j);
                f.remove("content");
                f.put("path", store.baseUrl + Store.filePath("b" + f.getLong("fileId"), f.getString("fileName")));
            }
        }
        return a;
    }

    boolean visible(JSONObject rec, JSONObject user) {
        if (rec.optBoolean("_deleted") || !rec.optBoolean("active", true)) {
            return false;
        }
        JSONArray ids = rec.optJSONArray("userIds");
        for (long id : store.team(user)) {
            for (int i = 0; ids != null && i < ids.length(); i++) {
                if (ids.optLong(i) == id) {
                    return true;
                }
            }
        }
        return false;
    }

    private JSONArray areas(JSONObject user) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject a : store.list("area")) {
            if (visible(a, user)) {
                JSONObject o = obj("id", a.getLong("_id"), "areaId", a.getLong("_id"), "type", a.optString("type", "Locality"),
                        "value", a.getString("value"), "lat", a.optString("lat"), "lng", a.optString("lng"),
                        "countryId", a.getInt("countryId"), "country", a.getString("country"), "stateId", a.getInt("stateId"),
                        "state", a.getString("state"), "cityId", a.getInt("cityId"), "city", a.getString("city"),
                        "userId", user.getLong("id"), "meetingLocation", a.optBoolean("meetingLocation"));
                out.put(o);
            }
        }
        return out;
    }

    /** [[parties changed since the time], [ids of every party the user keeps]]. */
    private JSONArray partyList(JSONObject user, long since) throws Exception {
        JSONArray changed = new JSONArray(), ids = new JSONArray();
        for (JSONObject p : store.list("party")) {
            if (visible(p, user)) {
                ids.put(p.getLong("_id"));
                if (p.getLong("_ts") >= since) {
                    changed.put(partyJson(p));
                }
            }
        }
        return StubServer.arr(changed, ids);
    }

    /** A party in the shape SyncImpl.parseParty reads; place names come from its area. */
    JSONObject partyJson(JSONObject p) throws Exception {
        JSONObject o = new JSONObject();
        for (java.util.Iterator<String> it = p.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.startsWith("_") && !"userIds".equals(k)) {
                o.put(k, p.get(k));
            }
        }
        long id = p.getLong("_id");
        o.put("id", id);
        o.put("userId", p.optJSONArray("userIds") == null ? new JSONArray() : p.getJSONArray("userIds"));
        JSONObject area = store.find("area", p.optLong("areaId"));
        o.put("subareaId", p.optLong("areaId"));
        o.put("subarea", area != null ? area.getString("value") : p.optString("subarea"));
        o.put("hqId", area != null ? area.getLong("cityId") : p.optLong("hqId"));
        o.put("hq", area != null ? area.getString("city") : p.optString("hq"));
        o.put("state", area != null ? area.getString("state") : p.optString("state"));
        o.put("country", area != null ? area.getString("country") : p.optString("country"));
        for (String k : new String[]{"grade", "clinic", "regId", "email", "address1", "lat", "lng"}) {
            o.put(k, p.optString(k));
        }
        o.put("partyCode", p.optString("partyCode", "P" + id));
        o.put("blockOrder", p.optBoolean("blockOrder"));
        o.put("status", p.optInt("status", 1));
        return o;
    }

    /**
     * The user's records of a type changed since the time, or all of them when full; tour plans
     * include the team's (a manager plans for reportees).
     */
    private JSONArray records(String type, JSONObject user, long since, boolean team) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject rec : store.list(type)) {
            boolean mine = user.getString("userName").equalsIgnoreCase(rec.optString("_user"))
                    || team && store.team(user).contains(rec.optLong("userId"));
            if (!mine || rec.optBoolean("_deleted") || rec.getLong("_ts") < since) {
                continue;
            }
            switch (type) {
                case "dcr":
                    out.put(dcrJson(rec));
                    break;
                case "tourplan":
                    out.put(planJson(rec));
                    break;
                case "order":
                    out.put(orderJson(rec));
                    break;
                case "expenses":
                    out.put(expenseJson(rec));
                    break;
                default:
                    out.put(issueJson(rec));
            }
        }
        return out;
    }

    private JSONObject dcrJson(JSONObject d) throws Exception {
        JSONObject wt = d.optJSONObject("workType");
        long wtId = wt == null ? 0 : wt.optLong("id");
        JSONObject o = obj("id", d.getLong("_id"), "location", d.optString("location"),
                "reportDateStr", d.optString("reportDate").replace("-", ""), "postingDate", d.getLong("_created"),
                "workType", obj("id", wtId, "value", d.optString("workTypeTag", workTypeName(wtId))),
                "remark", d.optString("remark"));
        long areaId = d.optJSONObject("workArea") == null ? 0 : d.getJSONObject("workArea").optLong("id");
        JSONObject area = store.find("area", areaId);
        if (area != null) {
            o.put("workArea", obj("id", areaId, "value", area.getString("value")));
        }
        JSONArray ww = d.optJSONArray("workWith");
        if (ww != null) {
            JSONArray w = new JSONArray();
            for (int i = 0; i < ww.length(); i++) {
                w.put(obj("id", ww.getJSONObject(i).optLong("id"), "value", ww.getJSONObject(i).optString("value")));
            }
            o.put("workWith", w);
        }
        JSONArray vd = d.optJSONArray("visitDetails"), visits = new JSONArray();
        for (int i = 0; vd != null && i < vd.length(); i++) {
            JSONObject v = vd.getJSONObject(i);
            if (!v.optBoolean("active", true)) {
                continue;
            }
            JSONObject party = store.find("party", v.optLong("partyId"));
            JSONObject out = new JSONObject(v.toString());
            out.put("partyName", party == null ? "" : party.optString("name"));
            JSONArray ps = v.optJSONArray("products");
            for (int k = 0; ps != null && k < ps.length(); k++) {
                JSONObject prod = seedItem("product", ps.getJSONObject(k).optLong("productId"));
                out.getJSONArray("products").getJSONObject(k).put("productName", prod == null ? "" : prod.getString("name"));
            }
            visits.put(out);
        }
        o.put("visitDetails", visits);
        return o;
    }

    private JSONObject planJson(JSONObject t) throws Exception {
        JSONObject party = store.find("party", t.optLong("partyId"));
        long areaId = t.optLong("workAreaId", party == null ? 0 : party.optLong("areaId"));
        JSONObject area = store.find("area", areaId);
        JSONObject by = store.user(t.optString("_user"));
        JSONObject o = obj("id", t.getLong("_id"), "workAreaId", areaId, "workArea", area == null ? "" : area.getString("value"),
                "workTypeId", t.optLong("workTypeId"), "workType", t.optString("workType", workTypeName(t.optLong("workTypeId"))),
                "plannedDate", Store.ms(t.optString("plannedDate")), "workWith", t.optString("workWith"),
                "title", t.optString("title", party == null ? "" : party.optString("name")),
                "startTime", t.optString("startTime"), "endTime", t.optString("endTime"),
                "partyId", "" + t.optLong("partyId"), "partyType", t.optString("partyType"),
                "userId", t.optLong("userId"), "userName", t.optString("userName"), "status", t.optInt("status"),
                "remark", t.optString("remark"), "lat", party == null ? "" : party.optString("lat"),
                "lng", party == null ? "" : party.optString("lng"));
        if (t.optLong("workWithId") > 0) {
            o.put("workWithId", t.getLong("workWithId"));
        }
        if (t.optLong("partyTypeId") > 0) {
            o.put("partyTypeId", t.getLong("partyTypeId"));
        }
        if (by != null) {
            o.put("createdBy", by.getLong("id"));
            o.put("createdByUser", by.getString("fullName"));
        }
        return o;
    }

    private JSONObject orderJson(JSONObject d) throws Exception {
        JSONObject party = store.find("party", d.optLong("partyId"));
        long areaId = party == null ? 0 : party.optLong("areaId");
        JSONObject area = store.find("area", areaId);
        JSONObject o = obj("id", d.getLong("_id"), "orderDate", Store.ms(d.optString("orderDate")), "partyId", d.optLong("partyId"),
                "orderTime", d.optString("orderTime"), "status", d.optString("status"), "partyType", d.optString("partyType"),
                "partyName", d.optString("partyName"), "remark", d.optString("remark"), "orderAmount", d.optDouble("orderAmount", 0),
                "invoiceNo", d.optString("invoiceNo"), "lastStatus", d.optString("lastStatus"), "shippingInfo", d.optString("shippingInfo"),
                "trackingId", d.optString("trackingId"), "lat", d.optString("lat"), "lng", d.optString("lng"),
                "area", area == null ? "" : area.getString("value"), "areaId", areaId, "orderType", d.optString("orderType"),
                "orderNumber", "ORD-" + d.getLong("_id"), "reference", d.optString("reference"), "warehouse", d.optString("warehouse"));
        long statusDate = Store.ms(d.optString("statusUpdateDate"));
        o.put("statusUpdateDate", statusDate > 0 ? (Object) statusDate : JSONObject.NULL);
        if (d.optLong("suppilerId") > 0) {
            o.put("suppilerId", d.getLong("suppilerId"));
            o.put("suppiler", d.optString("suppiler"));
        }
        JSONArray items = d.optJSONArray("orderedProducts"), out = new JSONArray();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i);
            out.put(obj("productId", it.optLong("productId"), "stockQty", it.optString("stockQty", "0"),
                    "exDate", "" + Store.ms(it.optString("exDate")), "netRate", it.optString("netRate", "0"),
                    "productName", it.optString("productName"), "qty", it.optString("qty", "0"),
                    "amount", it.optString("amount", "0"), "freeQty", it.optString("freeQty", "0")));
        }
        o.put("orderedProducts", out);
        return o;
    }

    private JSONObject expenseJson(JSONObject e) throws Exception {
        JSONObject o = obj("reportDate", Store.ms(e.optString("reportDate")), "remark", e.optString("remark"),
                "travelMode", e.opt("travelMode"), "allownaceType", e.opt("allownaceType"));
        if (e.optLong("stayArea") > 0) {
            JSONObject area = store.find("area", e.getLong("stayArea"));
            o.put("stayArea", e.getLong("stayArea"));
            o.put("stay", area == null ? "" : area.getString("value"));
        }
        if (e.optInt("distanceClaim") > 0) {
            o.put("distanceClaim", "" + e.getInt("distanceClaim"));
        }
        JSONArray det = e.optJSONArray("expenseDetails"), out = new JSONArray();
        for (int i = 0; det != null && i < det.length(); i++) {
            JSONObject x = det.getJSONObject(i);
            out.put(obj("expenseId", x.optInt("expenseId"), "expenseName", x.optString("expenseName"), "value", (int) x.optDouble("value", 0)));
        }
        o.put("expenseDetails", out);
        return o;
    }

    private JSONObject issueJson(JSONObject i) throws Exception {
        return obj("id", i.getLong("_id"), "departmentId", i.optLong("departmentId"), "departmentName", i.optString("departmentName"),
                "issueDate", i.optString("issueDate"), "resolutionDate", i.optString("resolutionDate"),
                "partyId", i.optLong("partyId"), "status", i.optInt("status"), "issueType", i.optString("issueType"),
                "resolution", i.optString("resolution"), "remark", i.optString("remark"));
    }

    /** Latest visit per party over the user's reports: {"id": party, "value": yyyyMMddHHmm}. */
    private JSONArray lastVisit(JSONObject user) throws Exception {
        Map<Long, String> last = new LinkedHashMap<>();
        for (JSONObject v : visits(user.getString("userName"))) {
            String when = v.getString("_day") + (v.optString("visitTime").replaceAll("[^0-9]", "") + "0000").substring(0, 4);
            long party = v.optLong("partyId");
            if (!last.containsKey(party) || last.get(party).compareTo(when) < 0) {
                last.put(party, when);
            }
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<Long, String> e : last.entrySet()) {
            out.put(obj("id", e.getKey(), "value", e.getValue()));
        }
        return out;
    }

    /** Active visits of a user's active reports, each tagged with its report day as "_day". */
    private List<JSONObject> visits(String userName) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : store.list("dcr", userName)) {
            JSONArray vd = d.optJSONArray("visitDetails");
            for (int i = 0; !d.optBoolean("_deleted") && vd != null && i < vd.length(); i++) {
                if (vd.getJSONObject(i).optBoolean("active", true)) {
                    JSONObject v = new JSONObject(vd.getJSONObject(i).toString());
                    v.put("_day", d.optString("reportDate").replace("-", ""));
                    v.put("_workType", d.optString("workTypeTag"));
                    out.add(v);
                }
            }
        }
        return out;
    }

    /** Working days of the last week (not today, not before joining) with no report. */
    private JSONArray missingDcr(JSONObject user) throws Exception {
        Set<String> reported = new LinkedHashSet<>(), holidays = new LinkedHashSet<>();
        for (JSONObject d : store.list("dcr", user.getString("userName"))) {
            reported.add(d.optString("reportDate").replace("-", ""));
        }
        JSONArray h = store.seed.getJSONArray("holiday");
        for (int i = 0; i < h.length(); i++) {
            holidays.add(h.getJSONObject(i).getString("dateValue"));
        }
        String offs = store.seed.getJSONObject("settings").getJSONArray("weeklyOff").toString();
        JSONArray out = new JSONArray();
        Calendar c = today();
        for (int i = 0; i < 7; i++) {
            c.add(Calendar.DAY_OF_YEAR, -1);
            String day = Store.day(c.getTimeInMillis());
            if (day.compareTo(user.getString("doj")) >= 0 && !reported.contains(day) && !holidays.contains(day)
                    && !offs.matches(".*\\b" + c.get(Calendar.DAY_OF_WEEK) + "\\b.*")) {
                out.put(c.getTimeInMillis());
            }
        }
        return out;
    }

    /** Seed invoices of the user's parties with payments uploaded against them taken off. */
    private JSONArray invoices(JSONObject user, boolean outstanding) throws Exception {
        JSONArray inv = store.seed.getJSONArray("invoices"), out = new JSONArray();
        Map<Long, Double> due = new LinkedHashMap<>();
        for (int i = 0; i < inv.length(); i++) {
            JSONObject s = inv.getJSONObject(i);
            JSONObject party = store.find("party", s.getLong("partyId"));
            if (party == null || !visible(party, user)) {
                continue;
            }
            double received = s.getDouble("recieved");
            for (JSONObject pay : store.list("partypayment")) {
                if (pay.optLong("partyInvoiceId") == s.getLong("id") && !"Dr".equalsIgnoreCase(pay.optString("drCr"))) {
                    received += pay.optDouble("amount", 0);
                }
            }
            double dueAmount = Math.max(0, s.getDouble("amount") - received);
            due.merge(s.getLong("partyId"), dueAmount, Double::sum);
            JSONObject type = seedItem("partytype", party.getLong("partyTypeId"));
            JSONObject area = store.find("area", party.optLong("areaId"));
            out.put(obj("id", s.getLong("id"), "partyId", s.getLong("partyId"), "dueDate", Store.ms(s.getString("dueDate")),
                    "dueAmount", dueAmount, "recieved", received, "amount", s.getDouble("amount"),
                    "invoiceNo", s.getString("invoiceNo"), "invoiceDate", Store.ms(s.getString("invoiceDate")),
                    "remark", s.optString("remark"), "party", party.getString("name"),
                    "partyType", type == null ? "" : type.getString("label"), "area", area == null ? "" : area.getString("value")));
        }
        if (!outstanding) {
            return out;
        }
        out = new JSONArray();
        for (Map.Entry<Long, Double> e : due.entrySet()) {
            out.put(obj("id", e.getKey(), "value", e.getValue()));
        }
        return out;
    }

    /** The seed campaigns; one still open (status 0) shows as submitted (1) once the user sent parties for it. */
    private JSONArray campaigns(JSONObject user) throws Exception {
        JSONArray out = new JSONArray(store.seed.getJSONArray("campaign").toString());
        Map<String, JSONObject> sent = campaignSubmissions();
        for (int i = 0; i < out.length(); i++) {
            JSONObject c = out.getJSONObject(i);
            if (c.optInt("status") == 0 && sent.containsKey(c.getLong("id") + ":" + user.getLong("id"))) {
                c.put("status", 1);
            }
        }
        return out;
    }

    /** The newest campaignuser upload per campaign and user, keyed "campaignId:userId"; it replaces the ones before it. */
    Map<String, JSONObject> campaignSubmissions() {
        Map<String, JSONObject> latest = new LinkedHashMap<>();
        for (JSONObject c : store.list("campaignuser")) {
            latest.put(c.optLong("campaignId") + ":" + c.optLong("userId"), c);
        }
        return latest;
    }

    /** Campaign parties of the team: a user's submission for a campaign replaces the seed's parties for it. */
    private JSONArray campaignParty(JSONObject user) throws Exception {
        JSONArray out = new JSONArray(), seed = store.seed.getJSONArray("campaignParty");
        List<Long> team = store.team(user);
        Map<String, JSONObject> sent = campaignSubmissions();
        for (int i = 0; i < seed.length(); i++) {
            JSONObject s = seed.getJSONObject(i);
            if (team.contains(s.getLong("userId")) && !sent.containsKey(s.getLong("campaignId") + ":" + s.getLong("userId"))) {
                out.put(s);
            }
        }
        for (JSONObject c : sent.values()) {
            JSONArray parties = c.optJSONArray("parties");
            for (int i = 0; team.contains(c.optLong("userId")) && parties != null && i < parties.length(); i++) {
                out.put(obj("campaignId", c.optLong("campaignId"), "userId", c.optLong("userId"), "partyId", parties.optLong(i)));
            }
        }
        return out;
    }

    /** Each survey for each of the user's parties of its party type; status 1 once answered. */
    private JSONArray surveyParty(JSONObject user) throws Exception {
        JSONArray surveys = store.seed.getJSONArray("survey"), out = new JSONArray();
        for (int s = 0; s < surveys.length(); s++) {
            long surveyId = surveys.getJSONObject(s).getLong("id");
            for (JSONObject p : store.list("party")) {
                if (visible(p, user) && p.optLong("partyTypeId") == surveys.getJSONObject(s).optLong("partyTypeId")) {
                    int status = 0;
                    for (JSONObject r : store.list("survey")) {
                        if (r.optLong("surveyId") == surveyId && r.optLong("partyId") == p.getLong("_id")) {
                            status = 1;
                        }
                    }
                    out.put(obj("partyId", p.getLong("_id"), "surveyId", surveyId, "trackingId", "S" + surveyId + "-P" + p.getLong("_id"), "status", status));
                }
            }
        }
        return out;
    }

    /**
     * Today's plan report: each party the user plans or visits today, with this month's plan
     * dates and visits (the shape PlanReportFragment and DefaultIntro read).
     */
    private JSONArray planToday(JSONObject user) throws Exception {
        String today = Store.day(System.currentTimeMillis()), month = today.substring(0, 6);
        Map<Long, JSONObject> entries = new LinkedHashMap<>();
        Map<Long, String> first = new LinkedHashMap<>();
        List<JSONObject> visits = visits(user.getString("userName"));
        for (JSONObject v : visits) {
            first.merge(v.optLong("partyId"), v.getString("_day"), (a, b) -> a.compareTo(b) <= 0 ? a : b);
        }
        for (JSONObject t : store.list("tourplan")) {
            String day = t.optString("plannedDate").replace("-", "");
            if (t.optLong("userId") == user.getLong("id") && !t.optBoolean("_deleted") && t.optLong("partyId") > 0 && day.startsWith(month)) {
                entry(entries, first, t.getLong("partyId"), day.equals(today)).getJSONArray("plans").put(Store.ms(day));
            }
        }
        for (JSONObject v : visits) {
            if (v.getString("_day").startsWith(month)) {
                JSONArray products = new JSONArray(), ps = v.optJSONArray("products");
                for (int k = 0; ps != null && k < ps.length(); k++) {
                    JSONObject p = ps.getJSONObject(k), prod = seedItem("product", p.optLong("productId"));
                    products.put(obj("product", prod == null ? "" : prod.getString("name"), "freeQty", 0, "orderQty", p.optInt("qty"),
                            "rxQty", p.optInt("prescribingQty"), "sampleQty", p.optInt("sampleQty"), "remark", p.optString("remarkName")));
                }
                entry(entries, first, v.optLong("partyId"), v.getString("_day").equals(today)).getJSONArray("visits").put(obj(
                        "callType", "" + v.optInt("callType"), "gift", v.optString("gift"), "remark", v.optString("remark"),
                        "visitDate", Store.ms(v.getString("_day")), "workType", v.optString("_workType"),
                        "visitTime", v.optString("visitTime"), "products", products));
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject e : entries.values()) {
            if (e.remove("_today") != null) {
                out.put(e);
            }
        }
        return out;
    }

    private JSONObject entry(Map<Long, JSONObject> entries, Map<Long, String> first, long partyId, boolean today) throws Exception {
        JSONObject e = entries.get(partyId);
        if (e == null) {
            JSONObject party = store.find("party", partyId);
            JSONObject type = party == null ? null : seedItem("partytype", party.optLong("partyTypeId"));
            JSONObject area = party == null ? null : store.find("area", party.optLong("areaId"));
            e = obj("area", area == null ? "" : area.getString("value"), "partyId", partyId,
                    "partyName", party == null ? "" : party.getString("name"), "firstVisit", first.getOrDefault(partyId, ""),
                    // The report screens pick the doctor, chemist or stockist icon by the type's letter.
                    "partyType", type == null ? "" : type.getString("label").substring(0, 1), "partyTypeId", party == null ? 0 : party.optLong("partyTypeId"),
                    "plans", new JSONArray(), "visits", new JSONArray());
            entries.put(partyId, e);
        }
        if (today) {
            e.put("_today", true);
        }
        return e;
    }

    /** Days with an attendance mark: [{"value": yyyyMMdd}]. */
    private JSONArray attendance(String userName) throws Exception {
        Set<String> days = new LinkedHashSet<>();
        for (JSONObject a : store.list("attendance", userName)) {
            days.add(a.optString("attDate").replace("-", ""));
        }
        JSONArray out = new JSONArray();
        for (String d : days) {
            out.put(obj("value", d));
        }
        return out;
    }

    String workTypeName(long id) throws Exception {
        JSONObject wt = seedItem("WorkType", id);
        return wt == null ? "" : wt.getString("value");
    }

    /** An element of a seed list by its "id". */
    JSONObject seedItem(String list, long id) throws Exception {
        JSONArray a = store.seed.getJSONArray(list);
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).optLong("id") == id) {
                return a.getJSONObject(i);
            }
        }
        return null;
    }

    private static Calendar today() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Store.ms(Store.day(c.getTimeInMillis())));
        return c;
    }

    /** A JSONObject from key, value pairs; null values are left out. */
    static JSONObject obj(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                o.put((String) kv[i], kv[i + 1]);
            }
        }
        return o;
    }
}
