package com.garvitro.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The plan services of ws/sync/get: a user's tour plan over a date range (mtp/viewPlan, the
 * joint-working partner's plan), a proposed standard plan (mtp/autoPlan) and the parties with
 * orders still to deliver (order/party/deliveryArea). All are computed from the store: the plans
 * the app uploaded, the parties, areas and grades of the seed, and the uploaded orders.
 */
class Plans {
    private final Store store;
    private final Download download;

    Plans(StubServer server) {
        this.store = server.store();
        this.download = new Download(server);
    }

    void register(Map<String, StubServer.Handler> services) {
        services.put("mtp/viewPlan", this::viewPlan);
        services.put("mtp/autoPlan", this::autoPlan);
        services.put("order/party/deliveryArea", this::deliveryArea);
    }

    /** The caller, the caller's reportees and the caller's manager: whose plans the caller may see. */
    private List<Long> colleagues(JSONObject user) throws Exception {
        List<Long> ids = store.team(user);
        if (user.optLong("managerId") > 0) {
            ids.add(user.getLong("managerId"));
        }
        return ids;
    }

    /**
     * filter=detail&u=&start=&end= (yyyy-MM-dd, both inclusive): the user's active plans in the range,
     * one row each, in date order.
     */
    private Object viewPlan(StubServer.Req r) throws Exception {
        JSONObject user = store.user(r.query.get("userName"));
        long u = r.l("u", 0);
        if (!colleagues(user).contains(u)) {
            return StubServer.reply(false, "No access to the plans of user " + r.p("u"));
        }
        String start = r.p("start", "").replace("-", ""), end = r.p("end", "").replace("-", "");
        List<JSONObject> plans = new ArrayList<>();
        for (JSONObject t : store.list("tourplan")) {
            String day = t.optString("plannedDate").replace("-", "");
            if (t.optLong("userId") == u && !t.optBoolean("_deleted") && day.compareTo(start) >= 0 && day.compareTo(end) <= 0) {
                plans.add(t);
            }
        }
        plans.sort((a, b) -> a.optString("plannedDate").compareTo(b.optString("plannedDate")));
        JSONArray rows = new JSONArray();
        for (JSONObject t : plans) {
            JSONObject party = store.find("party", t.optLong("partyId"));
            JSONObject area = store.find("area", t.optLong("workAreaId", party == null ? 0 : party.optLong("areaId")));
            rows.put(Download.obj("id", t.getLong("_id"), "plannedDateString", t.optString("plannedDate").replace("-", ""),
                    "workType", t.optString("workType", download.workTypeName(t.optLong("workTypeId"))),
                    "workArea", area == null ? "" : area.getString("value"), "workWith", t.optString("workWith"),
                    "title", t.optString("title", party == null ? "" : party.getString("name")),
                    "remark", t.optString("remark"), "startTime", t.optString("startTime"), "partyId", t.optLong("partyId")));
        }
        JSONObject o = StubServer.reply(true, "");
        o.put("responseListObject", rows);
        return o;
    }

    /**
     * f=&t= (dd/MM/yyyy), u=, partyTypeIds=1,2: a visit plan for each of the user's parties of those
     * types, repeated at its grade's visit interval (grades' "duration" in days, 30 when none) from
     * the first working day of the range. Weekly offs and holidays move a visit to the next working
     * day; days the party is already planned for the user are left out.
     */
    private Object autoPlan(StubServer.Req r) throws Exception {
        JSONObject caller = store.user(r.query.get("userName"));
        long u = r.l("u", 0);
        if (!store.team(caller).contains(u)) {
            return StubServer.reply(false, "No access to the plans of user " + r.p("u"));
        }
        SimpleDateFormat in = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
        from.setTime(in.parse(r.p("f", "")));
        to.setTime(in.parse(r.p("t", "")));
        List<String> types = new ArrayList<>();
        for (String t : r.p("partyTypeIds", "").split(",")) {
            if (!t.trim().isEmpty()) {
                types.add(t.trim());
            }
        }
        List<String> planned = new ArrayList<>();
        for (JSONObject t : store.list("tourplan")) {
            if (t.optLong("userId") == u && !t.optBoolean("_deleted")) {
                planned.add(t.optLong("partyId") + ":" + t.optString("plannedDate").replace("-", ""));
            }
        }
        JSONObject owner = store.userById(u);
        JSONArray rows = new JSONArray();
        for (JSONObject p : store.list("party")) {
            if (!download.visible(p, owner) || !ownedBy(p, u) || !types.contains("" + p.optLong("partyTypeId"))) {
                continue;
            }
            int interval = gradeDays(p.optString("grade"));
            JSONObject area = store.find("area", p.optLong("areaId"));
            Calendar day = (Calendar) from.clone();
            while (!day.after(to)) {
                Calendar visit = workingDay((Calendar) day.clone());
                String key = Store.day(visit.getTimeInMillis());
                if (!visit.after(to) && !planned.contains(p.getLong("_id") + ":" + key)) {
                    rows.put(Download.obj("planDate", key, "partyId", p.getLong("_id"), "title", p.getString("name"),
                            "area", area == null ? "" : area.getString("value"), "areaId", p.optLong("areaId"),
                            "city", area == null ? "" : area.getString("city")));
                }
                day.add(Calendar.DAY_OF_YEAR, interval);
            }
        }
        JSONObject o = StubServer.reply(true, "");
        o.put("responseListObject", rows);
        return o;
    }

    private static boolean ownedBy(JSONObject party, long userId) {
        JSONArray ids = party.optJSONArray("userIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optLong(i) == userId) {
                return true;
            }
        }
        return false;
    }

    private int gradeDays(String grade) throws Exception {
        JSONArray grades = store.seed.getJSONArray("grades");
        for (int i = 0; i < grades.length(); i++) {
            if (grades.getJSONObject(i).optString("value").equalsIgnoreCase(grade)) {
                return Math.max(1, Integer.parseInt(grades.getJSONObject(i).optString("duration", "30")));
            }
        }
        return 30;
    }

    /** The day itself, or the next day that is neither a weekly off nor a holiday. */
    private Calendar workingDay(Calendar day) throws Exception {
        JSONArray offs = store.seed.getJSONObject("settings").getJSONArray("weeklyOff"), holidays = store.seed.getJSONArray("holiday");
        for (int guard = 0; guard < 14; guard++) {
            boolean off = false;
            for (int i = 0; i < offs.length(); i++) {
                off |= offs.getInt(i) == day.get(Calendar.DAY_OF_WEEK);
            }
            for (int i = 0; i < holidays.length(); i++) {
                off |= holidays.getJSONObject(i).getString("dateValue").equals(Store.day(day.getTimeInMillis()));
            }
            if (!off) {
                break;
            }
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        return day;
    }

    /**
     * One row per party of the caller's team with orders not yet delivered or cancelled:
     * {area, areaId, party, partyId, count}, count being the number of such orders.
     */
    private Object deliveryArea(StubServer.Req r) throws Exception {
        JSONObject user = store.user(r.query.get("userName"));
        List<String> team = new ArrayList<>();
        for (long id : store.team(user)) {
            team.add(store.userById(id).getString("userName").toLowerCase(Locale.US));
        }
        Map<Long, Integer> due = new LinkedHashMap<>();
        for (JSONObject order : store.list("order")) {
            String status = order.optString("status");
            if (!order.optBoolean("_deleted") && team.contains(order.optString("_user").toLowerCase(Locale.US))
                    && !"Delivered".equalsIgnoreCase(status) && !"Cancelled".equalsIgnoreCase(status)) {
                due.merge(order.optLong("partyId"), 1, Integer::sum);
            }
        }
        JSONArray rows = new JSONArray();
        for (Map.Entry<Long, Integer> e : due.entrySet()) {
            JSONObject party = store.find("party", e.getKey());
            if (party == null) {
                continue;
            }
            JSONObject area = store.find("area", party.optLong("areaId"));
            rows.put(Download.obj("area", area == null ? "" : area.getString("value"), "areaId", party.optLong("areaId"),
                    "party", party.getString("name"), "partyId", e.getKey(), "count", e.getValue()));
        }
        JSONObject o = StubServer.reply(true, "");
        o.put("responseListObject", rows);
        return o;
    }
}
