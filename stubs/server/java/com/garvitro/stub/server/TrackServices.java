/*
 * Answers track points only when the caller's team holds the requested user, keeping that user's
 * records whose dash-stripped date lies between the parsed bounds, sorted by date then time, with
 * time reshaped to HH:mm.
 */
package com.garvitro.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * config/LocMap/coordinate?u=&amp;f=&amp;t= (dates dd/MM/yyyy): the track points user u uploaded
 * ("locationtracking" records: locationDate yyyy-MM-dd, time HHmm) in those days, oldest first,
 * as {lat, lng, time "HH:mm"}. Only the user and the user's manager may see them.
 */
class TrackServices {
    private final Store store;

    TrackServices(StubServer server) {
        this.store = server.store();
    }

    void register(Map<String, StubServer.Handler> services) {
        services.put("config/LocMap/coordinate", this::coordinates);
    }

    private Object coordinates(StubServer.Req r) throws Exception {
        JSONObject caller = store.user(r.query.get("userName")), user = store.userById(r.l("u", -1));
        if (user == null || !store.team(caller).contains(user.getLong("id"))) {
            return StubServer.reply(false, "Not allowed");
        }
        String from = day(r.p("f", "")), to = day(r.p("t", ""));
        List<JSONObject> points = new ArrayList<>();
        for (JSONObject p : store.list("locationtracking", user.getString("userName"))) {
            String d = p.optString("locationDate").replace("-", "");
            if (d.compareTo(from) >= 0 && d.compareTo(to) <= 0 && !p.optString("lat").isEmpty() && p.optString("time").length() == 4) {
                points.add(p);
            }
        }
        points.sort((a, b) -> (a.optString("locationDate") + a.optString("time")).compareTo(b.optString("locationDate") + b.optString("time")));
        JSONArray out = new JSONArray();
        for (JSONObject p : points) {
            String time = p.getString("time");
            out.put(Download.obj("lat", p.getString("lat"), "lng", p.optString("lng"), "time", time.substring(0, 2) + ":" + time.substring(2)));
        }
        JSONObject o = StubServer.reply(true, "");
        o.put("responseListObject", out);
        return o;
    }

    private static String day(String ddMMyyyy) {
        try {
            return Store.day(new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(ddMMyyyy).getTime());
        } catch (Exception e) {
            return "";
        }
    }
}
