package com.garvitro.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The party services of ws/sync/get: the company's party list searched and paged on the server
 * (mcl/party.json) with assigning a party to a reportee and taking it off again (mcl/assignUser,
 * mcl/denyUser), a party's visit and order history (dcr/party/visitHistory,
 * order/party/orderHistory, mcl/showDoctorActivityMobile) and notes on a party
 * (mcl/mcl/note/save, kept under type "note"). All are computed from the seed parties and areas
 * and what the team uploaded.
 */
class Parties {
    /** Rows per page of mcl/party.json; the app asks for pages of 20. */
    private static final int PAGE = 20;
    private final Store store;
    private final Download download;

    Parties(StubServer server) {
        this.store = server.store();
        this.download = new Download(server);
    }

    void register(Map<String, StubServer.Handler> services) {
        services.put("mcl/party.json", this::search);
        services.put("mcl/assignUser", this::assign);
        services.put("mcl/denyUser", this::deny);
        services.put("dcr/party/visitHistory", this::visitHistory);
        services.put("order/party/orderHistory", this::orderHistory);
        services.put("mcl/showDoctorActivityMobile", this::partyActivity);
        services.put("mcl/mcl/note/save", this::saveNote);
    }

    /**
     * One page of the company's live parties of a type, whose name or area holds the text "ss",
     * sorted by Sidx (name, area, lastvisit, distance from lat/lng) in order sord: {"rows": [...],
     * "total": pages, "records": rows found}. "assign" is offered to a user with reportees,
     * "remove" when a reportee keeps the party.
     */
    private Object search(StubServer.Req r) throws Exception {
        JSONObject user = store.user(r.query.get("userName"));
        List<Long> reportees = store.team(user);
        reportees.remove(user.getLong("id"));
        long type = r.l("partyTypes", 0);
        String ss = r.p("ss", "").trim().toLowerCase(Locale.US);
        final double lat = num(r.p("lat", "0")), lng = num(r.p("lng", "0"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : store.list("party")) {
            if (p.optBoolean("_deleted") || !p.optBoolean("active", true) || type > 0 && p.optLong("partyTypeId") != type) {
                continue;
            }
            JSONObject area = store.find("area", p.optLong("areaId"));
            String areaName = area == null ? p.optString("subarea") : area.getString("value");
            if (!ss.isEmpty() && !p.optString("name").toLowerCase(Locale.US).contains(ss)
                    && !areaName.toLowerCase(Locale.US).contains(ss)) {
                continue;
            }
            JSONObject partyType = download.seedItem("partytype", p.optLong("partyTypeId"));
            double plat = num(p.optString("lat")), plng = num(p.optString("lng"));
            String mapped = p.optJSONArray("userIds") == null ? "" : p.getJSONArray("userIds").join(",");
            boolean remove = false;
            for (long id : reportees) {
                remove |= ("," + mapped + ",").contains("," + id + ",");
            }
            found.add(Download.obj("id", p.getLong("_id"), "name", p.optString("name"), "area", areaName,
                    "city", area == null ? p.optString("hq") : area.getString("city"),
                    "partytype", partyType == null ? "" : partyType.getString("label"),
                    "partytypeid", p.has("partyTypeId") ? (Object) p.getLong("partyTypeId") : JSONObject.NULL,
                    "distance", lat != 0 && lng != 0 && plat != 0 && plng != 0 ? "" + Math.round(km(lat, lng, plat, plng)) : "",
                    "lastvisit", lastVisit(user, p.getLong("_id")), "grade", p.optString("grade"),
                    "assign", !reportees.isEmpty(), "remove", remove, "mappeduser", mapped));
        }
        final String by = r.p("Sidx", "name");
        Comparator<JSONObject> order = Comparator.comparing(o -> o.optString("name").toLowerCase(Locale.US));
        if ("area".equals(by)) {
            order = Comparator.comparing((JSONObject o) -> o.optString("area").toLowerCase(Locale.US)).thenComparing(order);
        } else if ("lastvisit".equals(by)) {
            order = Comparator.comparing((JSONObject o) -> o.optString("lastvisit")).thenComparing(order);
        } else if ("distance".equals(by)) {
            order = Comparator.comparing((JSONObject o) -> o.optString("distance").isEmpty() ? Long.MAX_VALUE : Long.parseLong(o.optString("distance")))
                    .thenComparing(order);
        }
        found.sort("desc".equalsIgnoreCase(r.p("sord", "asc")) ? order.reversed() : order);
        int page = (int) Math.max(1, r.l("page", 1));
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * PAGE; i < Math.min(page * PAGE, found.size()); i++) {
            rows.put(found.get(i));
        }
        JSONObject o = new JSONObject();
        o.put("rows", rows);
        o.put("page", page);
        o.put("total", Math.max(1, (found.size() + PAGE - 1) / PAGE));
        o.put("records", found.size());
        return o;
    }

    /** Maps the party to the chosen reportees (userIds, comma separated) with the grade gradeId. */
    private Object assign(StubServer.Req r) throws Exception {
        JSONObject user = store.user(r.query.get("userName"));
        JSONObject p = store.find("party", r.l("partyId", -1));
        if (p == null || p.optBoolean("_deleted")) {
            return StubServer.reply(false, "Party " + r.p("partyId") + " not found");
        }
        List<Long> team = store.team(user);
        List<String> names = new ArrayList<>();
        JSONArray ids = p.optJSONArray("userIds") == null ? new JSONArray() : p.getJSONArray("userIds");
        for (String s : r.p("userIds", "").split(",")) {
            long id = num(s) > 0 ? (long) num(s) : -1;
            if (!team.contains(id) || id == user.getLong("id")) {
                return StubServer.reply(false, "User " + s + " does not report to you");
            }
            if (!("," + ids.join(",") + ",").contains("," + id + ",")) {
                ids.put(id);
            }
            names.add(store.userById(id).getString("fullName"));
        }
        p.put("userIds", ids);
        JSONObject grade = download.seedItem("grades", r.l("gradeId", -1));
        if (grade != null) {
            p.put("grade", grade.getString("value"));
        }
        store.touch(p);
        return StubServer.reply(true, p.getString("name") + " assigned to " + String.join(", ", names));
    }

    /** Takes the parties (partyIds) off the reportee u's list. */
    private Object deny(StubServer.Req r) throws Exception {
        JSONObject user = store.user(r.query.get("userName"));
        long u = r.l("u", -1);
        if (u == user.getLong("id") || !store.team(user).contains(u)) {
            return StubServer.reply(false, "User " + r.p("u") + " does not report to you");
        }
        List<String> names = new ArrayList<>();
        for (String s : r.p("partyIds", "").split(",")) {
            JSONObject p = store.find("party", num(s) > 0 ? (long) num(s) : -1);
            if (p == null || p.optBoolean("_deleted")) {
                return StubServer.reply(false, "Party " + s + " not found");
            }
            JSONArray ids = p.optJSONArray("userIds"), keep = new JSONArray();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                if (ids.optLong(i) != u) {
                    keep.put(ids.optLong(i));
                }
            }
            p.put("userIds", keep);
            store.touch(p);
            names.add(p.getString("name"));
        }
        return StubServer.reply(true, String.join(", ", names) + " removed from " + store.userById(u).getString("fullName"));
    }

    /** The team's visits to the party, one row per product (or one bare row), newest day first. */
    private Object visitHistory(StubServer.Req r) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject v : visits(store.user(r.query.get("userName")), r.l("partyId", -1))) {
            JSONObject head = Download.obj("visitdate", v.getString("_day"), "user", v.getString("_by"),
                    "remark", v.optString("remark").isEmpty() ? JSONObject.NULL : v.getString("remark"),
                    "visittime", v.optString("visitTime").replaceAll("[^0-9]", ""), "gift", v.optString("gift"));
            JSONArray ps = v.optJSONArray("products");
            for (int k = 0; ps != null && k < ps.length(); k++) {
                JSONObject row = new JSONObject(head.toString()), prod = ps.getJSONObject(k);
                row.put("productname", productName(prod.optLong("productId")));
                row.put("productremark", prod.optString("remarkName"));
                row.put("sampleqty", prod.optInt("sampleQty"));
                rows.put(row);
            }
            if (ps == null || ps.length() == 0) {
                rows.put(head);
            }
        }
        JSONObject o = StubServer.reply(true, "");
        o.put("responseListObject", rows);
        return o;
    }

    /** The team's orders of the party, one row per ordered product, newest first. */
    private Object orderHistory(StubServer.Req r) throws Exception {
        JSONObject user = store.user(r.query.get("userName"));
        List<Long> team = store.team(user);
        List<JSONObject> orders = new ArrayList<>();
        for (JSONObject d : store.list("order")) {
            JSONObject by = store.user(d.optString("_user"));
            if (!d.optBoolean("_deleted") && d.optLong("partyId") == r.l("partyId", -1) && by != null && team.contains(by.getLong("id"))) {
                orders.add(d);
            }
        }
        orders.sort(Comparator.comparing((JSONObject d) -> d.optString("orderDate")).reversed());
        JSONArray rows = new JSONArray();
        for (JSONObject d : orders) {
            JSONArray items = d.optJSONArray("orderedProducts");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject it = items.getJSONObject(i);
                rows.put(Download.obj("orderdate", d.optString("orderDate").replace("-", ""),
                        "orderamount", (int) Math.round(d.optDouble("orderAmount", 0)),
                        "user", store.user(d.getString("_user")).getString("fullName"),
                        "productname", it.optString("productName", productName(it.optLong("productId"))),
                        "qty", (int) num(it.optString("qty")), "freeqty", (int) num(it.optString("freeQty")),
                        "expiry_date", it.optString("exDate").replace("-", ""), "current_stock", "" + (int) num(it.optString("stockQty")),
                        "amount", "" + (int) Math.round(num(it.optString("amount"))), "discount", "" + (int) num(it.optString("discount"))));
            }
        }
        JSONObject o = StubServer.reply(true, "");
        o.put("responseListObject", rows);
        return o;
    }

    /** The team's visits to the party with the products discussed, newest first: {"rows": [...]}. */
    private Object partyActivity(StubServer.Req r) throws Exception {
        JSONObject p = store.find("party", r.l("partyId", -1));
        JSONObject area = p == null ? null : store.find("area", p.optLong("areaId"));
        JSONArray rows = new JSONArray();
        for (JSONObject v : visits(store.user(r.query.get("userName")), r.l("partyId", -1))) {
            String time = v.optString("visitTime").replaceAll("[^0-9]", "");
            JSONArray products = new JSONArray(), ps = v.optJSONArray("products");
            for (int k = 0; ps != null && k < ps.length(); k++) {
                JSONObject prod = ps.getJSONObject(k);
                products.put(Download.obj("mrName", v.getString("_by"), "productName", productName(prod.optLong("productId")),
                        "productRemark", prod.optString("remarkName"), "prescribingQty", prod.optLong("prescribingQty"),
                        "visitTime", time, "explained", prod.optBoolean("explained")));
            }
            rows.put(Download.obj("doctorName", p == null ? "" : p.optString("name"), "area", area == null ? "" : area.getString("value"),
                    "date", Store.ms(v.getString("_day")), "visitTime", time,
                    "remark", v.optString("remark").isEmpty() ? JSONObject.NULL : v.getString("remark"), "docProduct", products));
        }
        JSONObject o = new JSONObject();
        o.put("rows", rows);
        o.put("records", rows.length());
        return o;
    }

    /** Keeps a note on a live party. */
    private Object saveNote(StubServer.Req r) throws Exception {
        JSONObject p = store.find("party", r.l("partyId", -1));
        if (p == null || p.optBoolean("_deleted")) {
            return StubServer.reply(false, "Party " + r.p("partyId") + " not found");
        }
        if (r.p("note", "").trim().isEmpty()) {
            return StubServer.reply(false, "Note is empty");
        }
        store.add("note", r.query.get("userName"), Download.obj("partyId", p.getLong("_id"), "note", r.p("note").trim()));
        return StubServer.reply(true, "Note saved");
    }

    /**
     * Active visits of the team's active reports to the party, newest day first, each tagged
     * with its report day "_day" (yyyyMMdd) and the full name of who made it "_by".
     */
    private List<JSONObject> visits(JSONObject user, long partyId) throws Exception {
        List<Long> team = store.team(user);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : store.list("dcr")) {
            JSONObject by = store.user(d.optString("_user"));
            JSONArray vd = d.optJSONArray("visitDetails");
            for (int i = 0; by != null && team.contains(by.getLong("id")) && !d.optBoolean("_deleted") && vd != null && i < vd.length(); i++) {
                JSONObject v = vd.getJSONObject(i);
                if (v.optLong("partyId") == partyId && v.optBoolean("active", true)) {
                    v = new JSONObject(v.toString());
                    v.put("_day", d.optString("reportDate").replace("-", ""));
                    v.put("_by", by.getString("fullName"));
                    out.add(v);
                }
            }
        }
        out.sort(Comparator.comparing((JSONObject v) -> v.optString("_day")).reversed());
        return out;
    }

    /** The newest day (yyyyMMdd) the user's team visited the party, or "". */
    private String lastVisit(JSONObject user, long partyId) throws Exception {
        List<JSONObject> v = visits(user, partyId);
        return v.isEmpty() ? "" : v.get(0).getString("_day");
    }

    private String productName(long id) throws Exception {
        JSONObject prod = download.seedItem("product", id);
        return prod == null ? "" : prod.getString("name");
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Great-circle distance in kilometres. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
