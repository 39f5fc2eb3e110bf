package com.garvitro.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The expense and travel-request services of ws/sync/get: a day's claim as an approver sees it
 * and its approval, the monthly expense report, and travel requests (list, save, approve or
 * reject). Claims are the "expenses" records the app uploads; travel requests are kept as "trf".
 * A user sees their own records; a manager also sees and decides those of their reportees.
 */
class ExpenseServices {
    private final Store store;
    private final Download download;
    /** The travel request each user last opened; dcr/trf/updateStatus names none, so it applies to that one. */
    private final Map<String, Long> openedTrf = new HashMap<>();

    ExpenseServices(StubServer server, Download download) {
        this.store = server.store();
        this.download = download;
    }

    void register(Map<String, StubServer.Handler> services) {
        services.put("report/app/expenses/details/", this::details);
        services.put("report/app/expenses/details", this::details);
        services.put("dcr/expenses/approve", this::approve);
        services.put("report/expenses/foruser", this::monthReport);
        services.put("report/trf/foruser", this::trfList);
        services.put("dcr/trf/save", this::trfSave);
        services.put("dcr/trf/updateStatus", this::trfStatus);
    }

    /** The caller is the user's manager. */
    private static boolean manages(JSONObject caller, JSONObject user) {
        return user != null && user.optLong("managerId") == caller.optLong("id");
    }

    /** The user's live claim for a day ("yyyyMMdd"), or null. */
    private JSONObject claim(JSONObject user, String day) {
        return first(store.ofDay("expenses", user.optString("userName"), day));
    }

    /** Fare for the distance claimed, by the seed's travelfare slabs (min &lt; km &lt;= max). */
    private int fare(JSONObject claim) throws Exception {
        int km = claim.optInt("distanceClaim");
        JSONArray slabs = store.seed.getJSONArray("travelfare");
        double rate = 0;
        for (int i = 0; i < slabs.length(); i++) {
            JSONObject s = slabs.getJSONObject(i);
            if (km > s.getInt("min") && km <= s.getInt("max")) {
                rate = s.getDouble("rate");
            }
        }
        return (int) Math.round(rate * km);
    }

    private static int ta(JSONObject claim, int fare) {
        return claim.has("ta") ? claim.optInt("ta") : fare;
    }

    private static int heads(JSONObject claim, String name) {
        JSONArray det = claim.optJSONArray("expenseDetails");
        int sum = 0;
        for (int i = 0; det != null && i < det.length(); i++) {
            JSONObject x = det.optJSONObject(i);
            if (name == null || name.equalsIgnoreCase(x.optString("expenseName"))) {
                sum += (int) x.optDouble("value", 0);
            }
        }
        return sum;
    }

    /** The user's active report of a day, or null. */
    private JSONObject report(JSONObject user, String day) {
        return first(store.ofDay("dcr", user.optString("userName"), day));
    }

    private static JSONObject first(List<JSONObject> records) {
        return records.isEmpty() ? null : records.get(0);
    }

    private String workType(JSONObject dcr) throws Exception {
        JSONObject wt = dcr.optJSONObject("workType");
        return dcr.optString("workTypeTag", download.workTypeName(wt == null ? 0 : wt.optLong("id")));
    }

    private String areaName(long id) {
        JSONObject a = store.find("area", id);
        return a == null ? "" : a.optString("value");
    }

    /** {"responseObject": the claim of user u on day f}, with approver rights and bill photos. */
    private Object details(StubServer.Req r) throws Exception {
        JSONObject caller = store.user(r.query.get("userName")), user = store.userById(r.l("u", -1));
        String day = r.p("f", "");
        JSONObject claim = DcrServices.sees(caller, user) ? claim(user, day) : null;
        if (claim == null) {
            return StubServer.reply(false, "No expense claim for " + day);
        }
        int fare = fare(claim), ta = ta(claim, fare), da = claim.optInt("da");
        JSONArray misc = new JSONArray(), det = claim.optJSONArray("expenseDetails");
        for (int i = 0; det != null && i < det.length(); i++) {
            JSONObject x = det.getJSONObject(i);
            misc.put(Download.obj("expenseName", x.optString("expenseName"), "value", "" + (int) x.optDouble("value", 0),
                    "code", "exp" + x.optString("expenseId")));
        }
        JSONArray working = new JSONArray();
        JSONObject dcr = report(user, day);
        if (dcr != null) {
            working.put(Download.obj("id", "Work type", "value", workType(dcr)));
            JSONObject wa = dcr.optJSONObject("workArea");
            if (wa != null) {
                working.put(Download.obj("id", "Area", "value", areaName(wa.optLong("id"))));
            }
            JSONArray vd = dcr.optJSONArray("visitDetails");
            working.put(Download.obj("id", "Visits", "value", "" + (vd == null ? 0 : vd.length())));
        }
        if (!claim.optString("travelMode").isEmpty()) {
            working.put(Download.obj("id", "Travel mode", "value", claim.optString("travelMode")));
        }
        StringBuilder plan = new StringBuilder();
        for (JSONObject t : store.list("tourplan")) {
            if (t.optLong("userId") == user.getLong("id") && !t.optBoolean("_deleted")
                    && t.optString("plannedDate").replace("-", "").equals(day)) {
                JSONObject party = store.find("party", t.optLong("partyId"));
                plan.append(plan.length() > 0 ? ", " : "").append(t.optString("title", party == null ? areaName(t.optLong("workAreaId")) : party.optString("name")));
            }
        }
        JSONArray images = new JSONArray();
        for (JSONObject f : store.list("file", user.getString("userName"))) {
            if ("expensesFiles".equals(f.optString("fileType")) && day.equals(f.optString("fileDate"))) {
                images.put(f.optString("fileStoragePath"));
            }
        }
        boolean approver = manages(caller, user);
        JSONObject o = StubServer.reply(true, "");
        o.put("responseObject", Download.obj("ta", ta, "da", da, "trip", claim.optString("trip", claim.optInt("distanceClaim") > 0 ? "" + claim.optInt("distanceClaim") : ""),
                "planning", plan.toString(), "canApprove", approver, "canModify", approver, "total", ta + da + heads(claim, null),
                "remark", claim.optString("remark"), "place", claim.optLong("stayArea") > 0 ? areaName(claim.getLong("stayArea")) : "",
                "status", claim.optInt("status"), "images", images, "working", working, "misc", misc));
        return o;
    }

    /** The manager's decision on user u's claim of day f: status 2 approves, 1 rejects; edited TA, DA, trip and heads are kept. */
    private Object approve(StubServer.Req r) throws Exception {
        JSONObject caller = store.user(r.query.get("userName")), user = store.userById(r.l("u", -1));
        JSONObject claim = manages(caller, user) ? claim(user, r.p("f", "")) : null;
        JSONObject o = StubServer.reply(claim != null, claim == null ? "Not allowed" : "");
        o.put("responseObject", claim != null);
        if (claim == null) {
            return o;
        }
        int status = (int) r.l("status", 0);
        claim.put("status", status == 2 || status == 1 ? status : 0);
        claim.put("ta", (int) r.l("ta", 0));
        claim.put("da", (int) r.l("da", 0));
        claim.put("trip", "" + r.l("trip", 0));
        JSONArray det = claim.optJSONArray("expenseDetails");
        for (int i = 0; det != null && i < det.length(); i++) {
            JSONObject x = det.getJSONObject(i);
            String code = "exp" + x.optString("expenseId");
            if (r.p(code) != null) {
                x.put("value", (int) r.l(code, 0));
            }
        }
        claim.put("approvedBy", caller.getString("userName"));
        store.touch(claim);
        return o;
    }

    /**
     * The month of mDate ("yyyyMMdd") for userId: one row per day up to today, a claim's amounts
     * and status where there is one, and a header of totals.
     */
    private Object monthReport(StubServer.Req r) throws Exception {
        JSONObject caller = store.user(r.query.get("userName")), user = store.userById(r.l("userId", -1));
        if (!DcrServices.sees(caller, user)) {
            return StubServer.reply(false, "Not allowed");
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Store.ms(r.p("mDate", Store.day(c.getTimeInMillis()))));
        c.set(Calendar.DAY_OF_MONTH, 1);
        String month = Store.day(c.getTimeInMillis()).substring(0, 6), today = Store.day(System.currentTimeMillis());
        SimpleDateFormat label = new SimpleDateFormat("MMM d EEE", Locale.US);
        JSONArray rows = new JSONArray();
        int ta = 0, da = 0, misc = 0, mobile = 0, internet = 0, working = 0, meeting = 0, leave = 0;
        for (; Store.day(c.getTimeInMillis()).startsWith(month) && Store.day(c.getTimeInMillis()).compareTo(today) <= 0; c.add(Calendar.DAY_OF_MONTH, 1)) {
            String day = Store.day(c.getTimeInMillis());
            JSONObject row = Download.obj("reportDate", label.format(c.getTime()), "status", 0);
            JSONObject claim = claim(user, day), dcr = report(user, day);
            if (dcr != null) {
                String wt = workType(dcr);
                row.put("workTypeValue", wt);
                JSONObject wa = dcr.optJSONObject("workArea");
                row.put("area", wa == null ? "" : areaName(wa.optLong("id")));
                meeting += wt.toLowerCase(Locale.US).contains("meeting") ? 1 : 0;
                leave += wt.toLowerCase(Locale.US).contains("leave") ? 1 : 0;
            }
            if (claim != null) {
                int t = ta(claim, fare(claim)), d = claim.optInt("da"), m = heads(claim, null);
                row.put("expensesId", claim.getLong("_id"));
                row.put("fare", "" + t);
                row.put("da", "" + d);
                row.put("misc", "" + m);
                row.put("remark", claim.optString("remark"));
                row.put("status", claim.optInt("status"));
                if (claim.optLong("stayArea") > 0) {
                    row.put("stayAt", areaName(claim.getLong("stayArea")));
                }
                ta += t;
                da += d;
                misc += m;
                mobile += heads(claim, "Mobile");
                internet += heads(claim, "Internet");
            }
            if (claim != null || dcr != null) {
                working++;
            }
            rows.put(row);
        }
        JSONObject manager = store.userById(user.optLong("managerId"));
        JSONObject o = StubServer.reply(true, "");
        o.put("responseListObject", rows);
        o.put("header", Download.obj("TA", "" + ta, "USER", user.getString("fullName"), "MONTH", month,
                "MANAGER", manager == null ? "" : manager.getString("fullName"), "HQ", user.optString("hq"),
                "EMP_CODE", "E" + user.getLong("id"), "DESIGNATION", user.optString("designation"), "DA", "" + da,
                "TOTAL_MISC", "" + misc, "WORKING_DAY", "" + working, "MOBILE", "" + mobile, "INTERNET", "" + internet,
                "MEETING", "" + meeting, "LEAVE", "" + leave, "TOTAL", "" + (ta + da + misc)));
        return o;
    }

    /** A travel request in the shape SyncImpl.parseTRF reads, with whether the caller may decide it. */
    private JSONObject trfJson(JSONObject t, JSONObject caller) throws Exception {
        JSONObject user = store.user(t.getString("_user"));
        return Download.obj("id", t.getLong("_id"), "fromDate", t.getString("fromDate"), "toDate", t.getString("toDate"),
                "requestDate", Store.day(t.getLong("_created")), "user", user.getString("fullName"), "hq", user.optString("hq"),
                "userId", user.getLong("id"), "designation", user.optString("designation"),
                "advanceRequested", t.has("advanceRequested") ? "" + t.getDouble("advanceRequested") : null,
                "advanceApproved", t.has("advanceApproved") ? "" + t.getDouble("advanceApproved") : null,
                "status", t.optInt("status"), "expBusiness", t.optDouble("expBusiness", 0), "purpose", t.optString("purpose"),
                "cities", t.getJSONArray("cities"), "expenses", t.getJSONArray("expenses"), "remarks", t.getJSONArray("remarks"),
                "canApprove", manages(caller, user) && t.optInt("status") == 0);
    }

    /** With id: that request, remembered as the caller's open one. Else userId's requests overlapping f..t (dd/MM/yyyy). */
    private Object trfList(StubServer.Req r) throws Exception {
        JSONObject caller = store.user(r.query.get("userName"));
        JSONArray out = new JSONArray();
        if (r.p("id") != null) {
            JSONObject t = store.find("trf", r.l("id", -1));
            if (t != null && !t.optBoolean("_deleted") && DcrServices.sees(caller, store.user(t.getString("_user")))) {
                openedTrf.put(caller.getString("userName"), t.getLong("_id"));
                out.put(trfJson(t, caller));
            }
        } else {
            JSONObject user = store.userById(r.l("userId", -1));
            if (!DcrServices.sees(caller, user)) {
                return StubServer.reply(false, "Not allowed");
            }
            String from = ddMMyyyy(r.p("f", "")), to = ddMMyyyy(r.p("t", ""));
            for (JSONObject t : store.list("trf", user.getString("userName"))) {
                if (!t.optBoolean("_deleted") && t.getString("fromDate").compareTo(to) <= 0 && t.getString("toDate").compareTo(from) >= 0) {
                    out.put(trfJson(t, caller));
                }
            }
        }
        JSONObject o = StubServer.reply(true, "");
        o.put("responseListObject", out);
        return o;
    }

    private static String ddMMyyyy(String s) {
        try {
            return Store.day(new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(s).getTime());
        } catch (Exception e) {
            return "";
        }
    }

    /** A new request, or a change to the caller's own pending one; dates come as dd-MMM-yyyy. */
    private Object trfSave(StubServer.Req r) throws Exception {
        String userName = r.query.get("userName");
        JSONObject in = new JSONObject(r.p("data", "{}"));
        String from, to;
        try {
            SimpleDateFormat f = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
            from = Store.day(f.parse(in.getString("fromDate")).getTime());
            to = Store.day(f.parse(in.getString("toDate")).getTime());
        } catch (Exception e) {
            return StubServer.reply(false, "From and to dates are required");
        }
        JSONArray cities = in.optJSONArray("cities");
        if (cities == null || cities.length() == 0 || in.optString("purpose").trim().isEmpty()) {
            return StubServer.reply(false, "Places and purpose are required");
        }
        JSONObject t = in.optLong("id") > 0 ? store.find("trf", in.getLong("id")) : null;
        if (in.optLong("id") > 0 && (t == null || !userName.equalsIgnoreCase(t.optString("_user")) || t.optInt("status") != 0)) {
            return StubServer.reply(false, "Travel request " + in.getLong("id") + " can not be changed");
        }
        if (t == null) {
            t = store.add("trf", userName, Download.obj("status", 0, "remarks", new JSONArray()));
        }
        JSONArray expenses = new JSONArray(), sent = in.optJSONArray("expenses");
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject e = sent.getJSONObject(i);
            expenses.put(Download.obj("expId", i + 1, "label", e.optString("expense"), "amount", e.optDouble("amount", 0)));
        }
        t.put("fromDate", from);
        t.put("toDate", to);
        t.put("purpose", in.getString("purpose").trim());
        t.put("cities", cities);
        t.put("expenses", expenses);
        t.put("expBusiness", in.optDouble("expectedBusinee", 0));
        if (in.has("advanceRequested")) {
            t.put("advanceRequested", in.getDouble("advanceRequested"));
        }
        store.touch(t);
        JSONObject o = StubServer.reply(true, "");
        o.put("responseObject", t.getLong("_id"));
        return o;
    }

    /** The manager's decision (status 2 approve, 1 reject) with a remark on the request they last opened. */
    private Object trfStatus(StubServer.Req r) throws Exception {
        JSONObject caller = store.user(r.query.get("userName"));
        Long id = openedTrf.get(caller.getString("userName"));
        JSONObject t = id == null ? null : store.find("trf", id);
        if (t == null || !manages(caller, store.user(t.getString("_user")))) {
            return StubServer.reply(false, "No travel request open for approval");
        }
        int status = (int) r.l("status", 0);
        if (status != 1 && status != 2) {
            return StubServer.reply(false, "Unknown status " + status);
        }
        JSONObject in = new JSONObject(r.p("data", "{}"));
        t.put("status", status);
        if (status == 2 && in.has("advanceApprove")) {
            t.put("advanceApproved", in.getDouble("advanceApprove"));
        }
        t.getJSONArray("remarks").put(Download.obj("date", Store.day(System.currentTimeMillis()), "user", caller.getString("fullName"),
                "remark", in.optString("remark"), "status", status));
        store.touch(t);
        return StubServer.reply(true, "");
    }
}
