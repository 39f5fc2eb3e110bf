package com.garvitro.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * ws/sync/get: the online services screens call with form field service=&lt;relative URL&gt;.
 * The service path (leading slashes dropped, query cut off) picks the handler from a map; the
 * handler sees the service URL's query merged with the other form fields. Each area adds its
 * services to the map.
 */
class Services {
    private final StubServer server;
    private final Store store;
    private final Download download;
    private final Map<String, StubServer.Handler> services = new HashMap<>();

    Services(StubServer server) {
        this.server = server;
        this.store = server.store();
        this.download = new Download(server);
        services.put("area/addArea", this::addArea);
        services.put("ws/sync/party/delete", this::deleteParty);
        services.put("mcl/getParty.json", this::getParty);
        new Messages(server).register(services);
        new Settings(server).register(services);
        new Plans(server).register(services);
        new Parties(server).register(services);
        new ExpenseServices(server, download).register(services);
        new TrackServices(server).register(services);
        new Orders(server).register(services);
        new Campaigns(server).register(services);
        new DcrServices(server, download).register(services);
        new Reports(server, download).register(services);
        new PartyBusiness(server, download).register(services);
    }

    Object dispatch(StubServer.Req r) throws Exception {
        String user = server.auth(r);
        String service = r.p("service", "").replaceFirst("^/+", "");
        int q = service.indexOf('?');
        StubServer.Req s = new StubServer.Req();
        s.method = r.method;
        s.path = q < 0 ? service : service.substring(0, q);
        s.query.put("userName", user);
        s.form.putAll(r.form);
        s.form.remove("service");
        if (q >= 0) {
            StubServer.decodeForm(service.substring(q + 1), s.query);
        }
        StubServer.Handler h = services.get(s.path);
        if (h == null) {
            System.err.println("StubServer: no service " + s.path);
            return null;
        }
        return h.handle(s);
    }

    /** Adds an area (reusing one of the same name in the same city) to the caller's areas. */
    private Object addArea(StubServer.Req r) throws Exception {
        String value = r.p("value", "").trim(), city = r.p("city", "").trim();
        JSONObject user = store.user(r.query.get("userName"));
        if (value.isEmpty() || city.isEmpty()) {
            return StubServer.reply(false, "Area and city are required");
        }
        JSONObject area = null;
        for (JSONObject a : store.list("area")) {
            if (a.optString("value").equalsIgnoreCase(value) && a.optString("city").equalsIgnoreCase(city)) {
                area = a;
            }
        }
        if (area == null) {
            area = store.add("area", user.getString("userName"), Download.obj("value", value, "type", "Locality",
                    "lat", r.p("lat", ""), "lng", r.p("lng", ""), "userIds", new JSONArray(),
                    "country", r.p("country", ""), "countryId", placeId("country", r.p("country", "")),
                    "state", r.p("state", ""), "stateId", placeId("state", r.p("state", "")),
                    "city", city, "cityId", placeId("city", city)));
        }
        if (!download.visible(area, user)) {
            area.getJSONArray("userIds").put(user.getLong("id"));
        }
        store.touch(area);
        JSONObject o = StubServer.reply(true, "");
        o.put("data", Download.obj("area", area.getString("value"), "areaId", area.getLong("_id"),
                "cityId", area.getLong("cityId"), "city", area.getString("city"), "stateId", area.getLong("stateId"),
                "state", area.getString("state"), "countryId", area.getLong("countryId"), "country", area.getString("country")));
        return o;
    }

    /** The id areas already use for a country, state or city of that name, else a new one. */
    private long placeId(String kind, String name) {
        for (JSONObject a : store.list("area")) {
            if (a.optString(kind).equalsIgnoreCase(name)) {
                return a.optLong(kind + "Id");
            }
        }
        return store.newId();
    }

    /** Takes the party out of every user's list; answers status "Success" and the party id. */
    private Object deleteParty(StubServer.Req r) throws Exception {
        JSONObject p = store.find("party", r.l("partyId", -1));
        JSONObject o = new JSONObject();
        if (p == null || p.optBoolean("_deleted")) {
            o.put("status", "Fail");
            o.put("reasonCode", "Party " + r.p("partyId") + " not found");
            return o;
        }
        p.put("_deleted", true);
        p.put("deleteRemark", r.p("remark", ""));
        store.touch(p);
        o.put("status", "Success");
        o.put("responseObject", p.getLong("_id"));
        return o;
    }

    /** {"rows": [party]} in the partyList shape, or no rows for an unknown or removed party. */
    private Object getParty(StubServer.Req r) throws Exception {
        JSONObject p = store.find("party", r.l("partyId", -1));
        JSONArray rows = new JSONArray();
        if (p != null && !p.optBoolean("_deleted")) {
            rows.put(download.partyJson(p));
        }
        JSONObject o = new JSONObject();
        o.put("rows", rows);
        o.put("total", rows.length());
        return o;
    }
}
