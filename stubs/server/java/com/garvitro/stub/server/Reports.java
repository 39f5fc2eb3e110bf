package com.garvitro.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The report services of ws/sync/get, computed from what the team uploaded (visit reports "dcr",
 * "order", "tourplan", "expenses", "attendance", "locationtracking"), the sales entered online
 * (sales/save/entry, kept under "sales") and the seed. A caller sees their own records and those
 * of their reportees; u=0 (or no u) means that whole team, another u narrows it to one member.
 */
class Reports {
    private final Store store;
    private final Download download;

    Reports(StubServer server, Download download) {
        this.store = server.store();
        this.download = download;
    }

    void register(Map<String, StubServer.Handler> services) {
        services.put("report/app/pendingapproval/", this::pendingApproval);
        services.put("report/app/dcr/callsummary/", this::callSummary);
        services.put("common/getOrdersData/", this::orders);
        services.put("report/planVsVisit/", this::planVsVisit);
        services.put("report/app/doctor/prescription", this::prescriptions);
        services.put("report/partyStock/salesReport", this::salesReport);
        services.put("report/partyStock", this::partyStock);
        services.put("sales/save/entry", this::saveSales);
        services.put("sales/getsaledata", this::saleData);
        services.put("dcr/missedParty", this::missedParties);
        services.put("dcr/visit/missed", this::visitStatus);
        services.put("dcr/visit/visitToday", this::visitToday);
    }

    // ---- scope and lookups ----

    private JSONObject caller(StubServer.Req r) {
        return store.user(r.query.get("userName"));
    }

    /** The team members asked for: the caller's team for u &lt;= 0, else u when in that team. */
    private List<JSONObject> members(JSONObject caller, long u) {
        List<JSONObject> out = new ArrayList<>();
        for (long id : store.team(caller)) {
            if (u <= 0 || id == u) {
                out.add(store.userById(id));
            }
        }
        return out;
    }

    /** "yyyyMM" of a month parameter (yyyyMMdd or yyyyMM), the current month when none. */
    private static String month(String p) {
        String m = p == null ? "" : p.replace("-", "");
        return m.length() >= 6 ? m.substring(0, 6) : Store.day(System.currentTimeMillis()).substring(0, 6);
    }

    private static String day(String date) {
        return date == null ? "" : date.replace("-", "");
    }

    private JSONObject party(long id) {
        return store.find("party", id);
    }

    private JSONObject area(JSONObject party) {
        return party == null ? null : store.find("area", party.optLong("areaId"));
    }

    private String areaName(JSONObject party) {
        JSONObject a = area(party);
        return a == null ? "" : a.optString("value");
    }

    private JSONObject partyType(JSONObject party) throws Exception {
        return party == null ? null : download.seedItem("partytype", party.optLong("partyTypeId"));
    }

    private String partyTypeLabel(JSONObject party) throws Exception {
        JSONObject t = partyType(party);
        return t == null ? "" : t.optString("label");
    }

    /** The user keeps the party (it is in their list). */
    private static boolean keeps(JSONObject party, JSONObject user) {
        JSONArray ids = party.optJSONArray("userIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optLong(i) == user.optLong("id")) {
                return true;
            }
        }
        return false;
    }

    private List<JSONObject> keptParties(JSONObject user) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : store.list("party")) {
            if (!p.optBoolean("_deleted") && p.optBoolean("active", true) && keeps(p, user)) {
                out.add(p);
            }
        }
        return out;
    }

    /** The user's live visit reports, in date order. */
    private List<JSONObject> reports(JSONObject user) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : store.list("dcr", user.optString("userName"))) {
            if (!d.optBoolean("_deleted")) {
                out.add(d);
            }
        }
        out.sort((a, b) -> day(a.optString("reportDate")).compareTo(day(b.optString("reportDate"))));
        return out;
    }

    private static List<JSONObject> visits(JSONObject dcr) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray vd = dcr.optJSONArray("visitDetails");
        for (int i = 0; vd != null && i < vd.length(); i++) {
            if (vd.getJSONObject(i).optBoolean("active", true)) {
                out.add(vd.getJSONObject(i));
            }
        }
        return out;
    }

    /** The user's live plans: tour plan records made for the user (by them or their manager). */
    private List<JSONObject> plans(JSONObject user) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : store.list("tourplan")) {
            if (t.optLong("userId") == user.optLong("id") && !t.optBoolean("_deleted") && t.optBoolean("active", true)) {
                out.add(t);
            }
        }
        return out;
    }

    private List<JSONObject> liveOrders(JSONObject user) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : store.list("order", user.optString("userName"))) {
            if (!o.optBoolean("_deleted") && o.optBoolean("active", true)) {
                out.add(o);
            }
        }
        return out;
    }

    private static JSONObject list(JSONArray rows) throws Exception {
        JSONObject o = StubServer.reply(true, "");
        o.put("responseListObject", rows);
        return o;
    }

    // ---- reports ----

    /**
     * report/app/pendingapproval/?month=&u=: what the caller's reportees sent in the month and
     * no manager decided yet: visit reports (approvalStatus 0), expense claims (status 0) and
     * orders still "New"; one row each, by date.
     */
    private Object pendingApproval(StubServer.Req r) throws Exception {
        JSONObject caller = caller(r);
        String month = month(r.p("month"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject user : members(caller, r.l("u", 0))) {
            if (user.optLong("managerId") != caller.optLong("id")) {
                continue;
            }
            for (JSONObject d : reports(user)) {
                if (day(d.optString("reportDate")).startsWith(month) && d.optInt("approvalStatus", 0) == 0) {
                    rows.add(approval(user, "dcr", day(d.optString("reportDate")), d));
                }
            }
            for (JSONObject e : store.list("expenses", user.optString("userName"))) {
                if (!e.optBoolean("_deleted") && day(e.optString("reportDate")).startsWith(month) && e.optInt("status", 0) == 0) {
                    rows.add(approval(user, "expenses", day(e.optString("reportDate")), e));
                }
            }
            for (JSONObject o : liveOrders(user)) {
                if (day(o.optString("orderDate")).startsWith(month) && "New".equalsIgnoreCase(o.optString("status"))) {
                    rows.add(approval(user, "order", day(o.optString("orderDate")), o));
                }
            }
        }
        rows.sort((a, b) -> a.optString("reportdate").compareTo(b.optString("reportdate")));
        return list(new JSONArray(rows));
    }

    private static JSONObject approval(JSONObject user, String type, String day, JSONObject rec) throws Exception {
        return Download.obj("name", user.optString("fullName"), "userid", user.optLong("id"), "reportdate", day,
                "managerid", user.optLong("managerId"), "type", type, "objectid", rec.optLong("_id"));
    }

    /**
     * report/app/dcr/callsummary/?month=&u=: one row per visit of the month (a report without
     * visits gives one row with a null party type), with the report's work type and area.
     */
    private Object callSummary(StubServer.Req r) throws Exception {
        String month = month(r.p("month"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject user : members(caller(r), r.l("u", 0))) {
            for (JSONObject d : reports(user)) {
                String day = day(d.optString("reportDate"));
                if (!day.startsWith(month)) {
                    continue;
                }
                JSONObject wa = d.optJSONObject("workArea");
                JSONObject area = wa == null ? null : store.find("area", wa.optLong("id"));
                JSONObject base = Download.obj("reportdate", day, "username", user.optString("fullName"), "userid", user.optLong("id"),
                        "worktype", d.optString("workTypeTag"), "workarea", area == null ? "" : area.optString("value"));
                List<JSONObject> visits = visits(d);
                if (visits.isEmpty()) {
                    base.put("partytype", JSONObject.NULL);
                    base.put("partyworktype", "");
                    rows.add(base);
                }
                for (JSONObject v : visits) {
                    JSONObject row = new JSONObject(base.toString());
                    row.put("partytype", partyTypeLabel(party(v.optLong("partyId"))));
                    row.put("partyworktype", v.optString("workType"));
                    rows.add(row);
                }
            }
        }
        rows.sort((a, b) -> a.optString("reportdate").compareTo(b.optString("reportdate")));
        return list(new JSONArray(rows));
    }

    /** common/getOrdersData/?month=&u=: {"rows": the month's orders of the team, by date}. */
    private Object orders(StubServer.Req r) throws Exception {
        String month = month(r.p("month"));
        List<JSONObject> rows = new ArrayList<>();
        SimpleDateFormat shown = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        for (JSONObject user : members(caller(r), r.l("u", 0))) {
            for (JSONObject o : liveOrders(user)) {
                String day = day(o.optString("orderDate"));
                if (!day.startsWith(month)) {
                    continue;
                }
                JSONObject party = party(o.optLong("partyId")), area = area(party);
                rows.add(Download.obj("orderid", o.getLong("_id"), "_day", day + o.optString("orderTime"),
                        "orderdate", shown.format(Store.ms(day)), "ordertime", o.optString("orderTime"),
                        "partyname", o.optString("partyName", party == null ? "" : party.optString("name")),
                        "partytype", partyTypeLabel(party), "partytypeid", party == null ? JSONObject.NULL : party.optLong("partyTypeId"),
                        "area", area == null ? "" : area.optString("value"), "city", area == null ? "" : area.optString("city"),
                        "contactnumber", party == null ? "" : party.optString("mobile"),
                        "specialization", party == null || !party.has("specialization") ? JSONObject.NULL : party.optString("specialization"),
                        "amount", o.optDouble("orderAmount", 0), "status", o.optString("status"), "remark", o.optString("remark"),
                        "fsname", user.optString("fullName"), "ordernum", "ORD-" + o.getLong("_id"),
                        "invoicenum", o.optString("invoiceNo"), "invoicedate", day(o.optString("invoiceDate")),
                        "invamount", o.has("invoiceAmount") ? o.optString("invoiceAmount") : "",
                        "deliverydate", day(o.optString("deliveryDate"))));
            }
        }
        rows.sort((a, b) -> a.optString("_day").compareTo(b.optString("_day")));
        JSONArray out = new JSONArray();
        for (JSONObject row : rows) {
            row.remove("_day");
            out.put(row);
        }
        JSONObject o = new JSONObject();
        o.put("rows", out);
        o.put("total", out.length());
        return o;
    }

    /**
     * report/planVsVisit/?month=: for each day of the month and team member, every party planned
     * or visited that day, with whether it was planned and whether it was visited.
     */
    private Object planVsVisit(StubServer.Req r) throws Exception {
        String month = month(r.p("month"));
        Map<String, JSONObject> rows = new TreeMap<>();
        for (JSONObject user : members(caller(r), 0)) {
            for (JSONObject t : plans(user)) {
                String day = day(t.optString("plannedDate"));
                if (t.optLong("partyId") > 0 && day.startsWith(month)) {
                    planRow(rows, day, user, t.optLong("partyId")).put("plan", true);
                }
            }
            for (JSONObject d : reports(user)) {
                String day = day(d.optString("reportDate"));
                for (JSONObject v : day.startsWith(month) ? visits(d) : new ArrayList<JSONObject>()) {
                    planRow(rows, day, user, v.optLong("partyId")).put("visited", true);
                }
            }
        }
        return list(new JSONArray(rows.values()));
    }

    private JSONObject planRow(Map<String, JSONObject> rows, String day, JSONObject user, long partyId) throws Exception {
        String key = day + "-" + user.optString("fullName") + "-" + partyId;
        JSONObject row = rows.get(key);
        if (row == null) {
            JSONObject party = party(partyId);
            row = Download.obj("date", day, "user", user.optString("fullName"), "area", areaName(party),
                    "party", party == null ? "" : party.optString("name"), "partyTypeId", party == null ? 0 : party.optLong("partyTypeId"),
                    "partyType", partyTypeLabel(party), "plan", false, "visited", false);
            rows.put(key, row);
        }
        return row;
    }

    /**
     * report/app/doctor/prescription?month=: the team's prescribing quantities of the month, one
     * row per product prescribed in a visit, with the visit's remark.
     */
    private Object prescriptions(StubServer.Req r) throws Exception {
        String month = month(r.p("month"));
        JSONArray rows = new JSONArray();
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject user : members(caller(r), 0)) {
            for (JSONObject d : reports(user)) {
                String day = day(d.optString("reportDate"));
                for (JSONObject v : day.startsWith(month) ? visits(d) : new ArrayList<JSONObject>()) {
                    JSONArray ps = v.optJSONArray("products");
                    for (int k = 0; ps != null && k < ps.length(); k++) {
                        JSONObject p = ps.getJSONObject(k), item = download.seedItem("product", p.optLong("productId"));
                        if (p.optInt("prescribingQty") > 0) {
                            JSONObject party = party(v.optLong("partyId"));
                            all.add(Download.obj("visitdate", day, "username", user.optString("fullName"), "remark", v.optString("remark"),
                                    "productname", item == null ? "" : item.optString("name"),
                                    "doctername", party == null ? "" : party.optString("name"), "pqty", "" + p.optInt("prescribingQty")));
                        }
                    }
                }
            }
        }
        all.sort((a, b) -> a.optString("visitdate").compareTo(b.optString("visitdate")));
        for (JSONObject row : all) {
            rows.put(row);
        }
        return list(rows);
    }

    // ---- sales and stock ----

    /** Sales entries ("sales" records) of a party, optionally of one month (yyyyMM). */
    private List<JSONObject> sales(long partyId, String month) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : store.list("sales")) {
            if (s.optLong("partyId") == partyId && (month == null || month.equals(s.optString("month")))) {
                out.add(s);
            }
        }
        return out;
    }

    private static String previousMonth(String month) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat("yyyyMM", Locale.US).parse(month));
        c.add(Calendar.MONTH, -1);
        return new SimpleDateFormat("yyyyMM", Locale.US).format(c.getTime());
    }

    /**
     * sales/save/entry?partyId=&yrMonth=yyyyMM&stock= with data=[{productId, qty, closingBal, ...}]:
     * keeps each product's figures for the party and month, replacing what was entered before.
     */
    private Object saveSales(StubServer.Req r) throws Exception {
        JSONObject caller = caller(r), party = party(r.l("partyId", -1));
        String month = r.p("yrMonth", "");
        if (party == null || month.length() != 6) {
            return StubServer.reply(false, "Unknown party or month");
        }
        JSONArray data = new JSONArray(r.p("data", "[]"));
        for (int i = 0; i < data.length(); i++) {
            JSONObject line = data.getJSONObject(i);
            JSONObject rec = null;
            for (JSONObject s : sales(party.getLong("_id"), month)) {
                if (s.optLong("productId") == line.optLong("productId")) {
                    rec = s;
                }
            }
            if (rec == null) {
                rec = store.add("sales", caller.optString("userName"), Download.obj("partyId", party.getLong("_id"), "month", month));
            }
            for (String k : new String[]{"productId", "qty", "closingBal", "netRate", "openingBal", "primarySaleQty", "returnQty", "freeQty"}) {
                if (line.has(k)) {
                    rec.put(k, line.get(k));
                }
            }
            rec.put("stock", r.l("stock", 0));
            store.touch(rec);
        }
        return StubServer.reply(true, "");
    }

    /**
     * sales/getsaledata?partyId=&yrMonth=yyyyMMdd: the party's sale figures of the month, one row
     * per product entered, the opening balance being last month's closing when none was given.
     */
    private Object saleData(StubServer.Req r) throws Exception {
        long partyId = r.l("partyId", -1);
        String month = month(r.p("yrMonth")), previous = previousMonth(month);
        JSONArray rows = new JSONArray();
        for (JSONObject s : sales(partyId, month)) {
            JSONObject item = download.seedItem("product", s.optLong("productId"));
            int opening = s.has("openingBal") ? s.optInt("openingBal") : 0;
            for (JSONObject before : s.has("openingBal") ? new ArrayList<JSONObject>() : sales(partyId, previous)) {
                if (before.optLong("productId") == s.optLong("productId")) {
                    opening = before.optInt("closingBal");
                }
            }
            double price = s.optDouble("netRate", item == null ? 0 : item.optDouble("netRate", 0));
            rows.put(Download.obj("partyid", partyId, "sale_month", month + "01", "psale", "" + s.optInt("primarySaleQty") * price,
                    "p_sale_qty", "" + s.optInt("primarySaleQty"), "opening_bal", "" + opening,
                    "productname", item == null ? "" : item.optString("name"), "packing", item == null ? "" : item.optString("packSize"),
                    "producttype", item == null ? "" : item.optString("productType"), "productid", s.optLong("productId"),
                    "price", "" + price, "value", "" + s.optInt("qty") * price, "qty", "" + s.optInt("qty"),
                    "closingbal", "" + s.optInt("closingBal"), "returnqty", "" + s.optInt("returnQty"), "freeqty", "" + s.optInt("freeQty")));
        }
        return list(rows);
    }

    /**
     * report/partyStock/salesReport?userId=: for the caller or a reportee, each month with sales
     * at the parties the user keeps, newest first: the sale value and the seed's party targets
     * valued at the products' rates.
     */
    private Object salesReport(StubServer.Req r) throws Exception {
        List<JSONObject> users = members(caller(r), r.l("userId", -1));
        if (users.isEmpty()) {
            return list(new JSONArray());
        }
        double target = 0;
        Map<String, Double> byMonth = new TreeMap<>();
        for (JSONObject p : keptParties(users.get(0))) {
            for (JSONObject s : sales(p.getLong("_id"), null)) {
                JSONObject item = download.seedItem("product", s.optLong("productId"));
                double rate = s.optDouble("netRate", item == null ? 0 : item.optDouble("netRate", 0));
                byMonth.merge(s.optString("month"), s.optInt("qty") * rate, Double::sum);
            }
            JSONArray targets = store.seed.getJSONArray("partytarget");
            for (int i = 0; i < targets.length(); i++) {
                JSONObject t = targets.getJSONObject(i), item = download.seedItem("product", t.optLong("productId"));
                if (t.optLong("partyId") == p.getLong("_id") && item != null) {
                    target += t.optInt("qty") * item.optDouble("netRate", 0);
                }
            }
        }
        JSONArray rows = new JSONArray();
        List<String> months = new ArrayList<>(byMonth.keySet());
        Collections.reverse(months);
        for (String m : months) {
            rows.put(Download.obj("monthValue", m + "01", "sale", "" + byMonth.get(m), "target", "" + target));
        }
        return list(rows);
    }

    /**
     * /report/partyStock: for each party of the caller's team and product with sales entries, the
     * latest closing balance, last month's sale and the closing expected after another month
     * selling as much.
     */
    private Object partyStock(StubServer.Req r) throws Exception {
        JSONArray rows = new JSONArray();
        String lastMonth = previousMonth(month(null));
        Map<Long, JSONObject> parties = new LinkedHashMap<>();
        for (JSONObject user : members(caller(r), 0)) {
            for (JSONObject p : keptParties(user)) {
                parties.put(p.getLong("_id"), p);
            }
        }
        for (JSONObject p : parties.values()) {
            Map<Long, JSONObject> latest = new TreeMap<>();
            Map<Long, Integer> sold = new TreeMap<>();
            for (JSONObject s : sales(p.getLong("_id"), null)) {
                JSONObject had = latest.get(s.optLong("productId"));
                if (had == null || had.optString("month").compareTo(s.optString("month")) <= 0) {
                    latest.put(s.optLong("productId"), s);
                }
                if (lastMonth.equals(s.optString("month"))) {
                    sold.put(s.optLong("productId"), s.optInt("qty"));
                }
            }
            for (JSONObject s : latest.values()) {
                JSONObject item = download.seedItem("product", s.optLong("productId"));
                int closing = s.optInt("closingBal"), sale = sold.getOrDefault(s.optLong("productId"), 0);
                rows.put(Download.obj("party", p.optString("name"), "partyId", p.getLong("_id"), "area", areaName(p),
                        "product", item == null ? "" : item.optString("name"), "closingBal", closing, "saleQty", sale,
                        "expectedClosing", Math.max(0, closing - sale)));
            }
        }
        return list(rows);
    }

    // ---- missed parties, visit status, team status ----

    private static JSONObject missedRow(JSONObject party, String area, String type, String lastDay) throws Exception {
        return Download.obj("name", party.optString("name"), "grade", party.has("grade") ? party.optString("grade") : JSONObject.NULL,
                "partyType", type, "partyTypeId", party.optLong("partyTypeId"), "area", area,
                "speciality", party.has("specialization") ? party.optString("specialization") : JSONObject.NULL,
                "reportDate", lastDay == null ? JSONObject.NULL : lastDay,
                "recentVisit", lastDay == null ? JSONObject.NULL : "" + Store.ms(lastDay));
    }

    /** The day the user last visited each party, among days accepted by the filter prefix. */
    private Map<Long, String> lastVisits(JSONObject user, String prefix) throws Exception {
        Map<Long, String> last = new LinkedHashMap<>();
        for (JSONObject d : reports(user)) {
            String day = day(d.optString("reportDate"));
            for (JSONObject v : day.startsWith(prefix) ? visits(d) : new ArrayList<JSONObject>()) {
                last.merge(v.optLong("partyId"), day, (a, b) -> a.compareTo(b) >= 0 ? a : b);
            }
        }
        return last;
    }

    /** dcr/missedParty?u=: the parties user u keeps and has not visited this month, with their last visit. */
    private Object missedParties(StubServer.Req r) throws Exception {
        JSONArray rows = new JSONArray();
        List<JSONObject> users = members(caller(r), r.l("u", -1));
        if (!users.isEmpty()) {
            Map<Long, String> last = lastVisits(users.get(0), "");
            String month = month(null);
            for (JSONObject p : keptParties(users.get(0))) {
                String day = last.get(p.getLong("_id"));
                if (day == null || !day.startsWith(month)) {
                    rows.put(missedRow(p, areaName(p), partyTypeLabel(p), day));
                }
            }
        }
        return list(rows);
    }

    /** dcr/visit/missed?u=&yrMonth=: every party user u keeps, with its last visit in that month or none. */
    private Object visitStatus(StubServer.Req r) throws Exception {
        JSONArray rows = new JSONArray();
        List<JSONObject> users = members(caller(r), r.l("u", -1));
        if (!users.isEmpty()) {
            Map<Long, String> last = lastVisits(users.get(0), month(r.p("yrMonth")));
            for (JSONObject p : keptParties(users.get(0))) {
                rows.put(missedRow(p, areaName(p), partyTypeLabel(p), last.get(p.getLong("_id"))));
            }
        }
        return list(rows);
    }

    /**
     * dcr/visit/visitToday?date=yyyyMMdd: each team member's day: attendance in and out, the last
     * tracked location, work types, party types visited, orders, plans (and how many were
     * missed), the next day planned after it, and each party planned or visited.
     */
    private Object visitToday(StubServer.Req r) throws Exception {
        String day = day(r.p("date", Store.day(System.currentTimeMillis())));
        JSONArray rows = new JSONArray();
        for (JSONObject user : members(caller(r), 0)) {
            String name = user.optString("userName");
            JSONObject row = Download.obj("userId", user.optLong("id"), "userName", user.optString("fullName"),
                    "lat", JSONObject.NULL, "lng", JSONObject.NULL, "time", JSONObject.NULL);
            for (JSONObject a : store.list("attendance", name)) {
                if (day(a.optString("attDate")).equals(day)) {
                    String io = a.optInt("typeInOut") == 0 ? "in" : "out";
                    row.put(io + "Time", a.optString("attTime"));
                    row.put(io + "Lat", a.optString("lat"));
                    row.put(io + "Lng", a.optString("lng"));
                }
            }
            String tracked = "";
            for (JSONObject l : store.list("locationtracking", name)) {
                if (day(l.optString("locationDate")).equals(day) && l.optString("time").compareTo(tracked) > 0) {
                    tracked = l.optString("time");
                    row.put("time", tracked);
                    row.put("lat", l.optString("lat"));
                    row.put("lng", l.optString("lng"));
                }
            }
            Map<Long, JSONObject> parties = new LinkedHashMap<>();
            Map<String, Integer> workTypes = new LinkedHashMap<>(), partyTypes = new LinkedHashMap<>();
            int planned = 0, missed = 0;
            String nextPlan = null;
            for (JSONObject t : plans(user)) {
                String pd = day(t.optString("plannedDate"));
                if (pd.equals(day) && t.optLong("partyId") > 0) {
                    visitRow(parties, t.optLong("partyId")).put("plan", true);
                } else if (pd.compareTo(day) > 0 && (nextPlan == null || pd.compareTo(nextPlan) < 0)) {
                    nextPlan = pd;
                }
            }
            for (JSONObject d : reports(user)) {
                if (!day(d.optString("reportDate")).equals(day)) {
                    continue;
                }
                workTypes.merge(d.optString("workTypeTag"), 1, Integer::sum);
                for (JSONObject v : visits(d)) {
                    JSONObject pv = visitRow(parties, v.optLong("partyId"));
                    pv.put("visited", true);
                    pv.put("time", v.optString("visitTime"));
                    partyTypes.merge(partyTypeLabel(party(v.optLong("partyId"))), 1, Integer::sum);
                }
            }
            JSONArray partyVisit = new JSONArray();
            for (JSONObject pv : parties.values()) {
                planned += pv.getBoolean("plan") ? 1 : 0;
                missed += pv.getBoolean("plan") && !pv.getBoolean("visited") ? 1 : 0;
                partyVisit.put(pv);
            }
            int orderCount = 0;
            double amount = 0;
            List<Long> brands = new ArrayList<>();
            for (JSONObject o : liveOrders(user)) {
                if (day(o.optString("orderDate")).equals(day)) {
                    orderCount++;
                    amount += o.optDouble("orderAmount", 0);
                    JSONArray lines = o.optJSONArray("orderedProducts");
                    for (int i = 0; lines != null && i < lines.length(); i++) {
                        if (!brands.contains(lines.getJSONObject(i).optLong("productId"))) {
                            brands.add(lines.getJSONObject(i).optLong("productId"));
                        }
                    }
                }
            }
            row.put("workTypeSummary", summary(workTypes));
            row.put("partyTypeSummary", summary(partyTypes));
            row.put("workType", workTypes.isEmpty() ? JSONObject.NULL : workTypes.keySet().iterator().next());
            row.put("orderCount", orderCount);
            row.put("orders", "" + amount);
            row.put("brand", brands.size());
            row.put("planned", planned);
            row.put("missed", missed);
            row.put("nextPlan", nextPlan == null ? JSONObject.NULL : new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(Store.ms(nextPlan)));
            row.put("partyVisit", partyVisit);
            rows.put(row);
        }
        return list(rows);
    }

    private JSONObject visitRow(Map<Long, JSONObject> parties, long partyId) throws Exception {
        JSONObject pv = parties.get(partyId);
        if (pv == null) {
            JSONObject party = party(partyId);
            String label = partyTypeLabel(party);
            pv = Download.obj("party", party == null ? "" : party.optString("name"), "area", areaName(party),
                    "time", JSONObject.NULL, "partyType", label.isEmpty() ? "" : label.substring(0, 1),
                    "partyTypeId", party == null ? JSONObject.NULL : party.optLong("partyTypeId"), "visited", false, "plan", false);
            parties.put(partyId, pv);
        }
        return pv;
    }

    /** "Doctor-2, Chemist-1" from the counts, "" when there are none. */
    private static String summary(Map<String, Integer> counts) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            if (e.getKey().isEmpty()) {
                continue;
            }
            sb.append(sb.length() > 0 ? ", " : "").append(e.getKey()).append('-').append(e.getValue());
        }
        return sb.toString();
    }
}
