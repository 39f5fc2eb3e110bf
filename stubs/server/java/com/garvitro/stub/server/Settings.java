package com.garvitro.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

/**
 * The settings screens' services of ws/sync/get: password change (takes effect for the next
 * activation), the caller's gift and sample allocations from the seed ("giftAllocation",
 * "sampleAllocation") with what was marked received (kept under type "received"), and holidays.
 */
class Settings {
    private final Store store;
    private final Download download;

    Settings(StubServer server) {
        this.store = server.store();
        this.download = new Download(server);
    }

    void register(Map<String, StubServer.Handler> services) {
        services.put("app/password/change/save", this::changePassword);
        services.put("report/app/gift/allocation/", r -> allocations(r, "gift"));
        services.put("report/app/sample/", r -> allocations(r, "sample"));
        services.put("common/received", this::received);
        services.put("admin/config/holiday/holiday.json", this::holidays);
    }

    private Object changePassword(StubServer.Req r) throws Exception {
        JSONObject user = store.user(r.query.get("userName"));
        String next = r.p("newPassword", "");
        if (!user.getString("password").equals(r.p("oldPassword", ""))) {
            return StubServer.reply(false, "Old password is not correct");
        }
        if (next.isEmpty() || !next.equals(r.p("confirmPassword", ""))) {
            return StubServer.reply(false, "New password and confirmation do not match");
        }
        synchronized (store) {
            user.put("password", next);
        }
        return StubServer.reply(true, "Password changed");
    }

    /** The caller's allocations of a kind in the shape SyncImpl.parseMyGift / parseMySample read. */
    private Object allocations(StubServer.Req r, String kind) throws Exception {
        JSONObject user = store.user(r.query.get("userName"));
        JSONArray seed = store.seed.getJSONArray(kind + "Allocation"), rows = new JSONArray();
        for (int i = 0; i < seed.length(); i++) {
            JSONObject a = seed.getJSONObject(i);
            if (a.getLong("userId") != user.getLong("id")) {
                continue;
            }
            JSONObject o = Download.obj("id", a.getLong("id"), "userid", a.getLong("userId"), "allocdate", a.getString("allocDate"),
                    "allocqty", a.getInt("allocQty"), "disqty", a.has("disQty") ? (Object) a.getInt("disQty") : JSONObject.NULL);
            if ("gift".equals(kind)) {
                JSONObject gift = download.seedItem("gift", a.getLong("giftId"));
                o.put("gift", gift == null ? "" : gift.getString("value"));
            } else {
                JSONObject product = download.seedItem("product", a.getLong("productId"));
                o.put("productname", product == null ? "" : product.getString("name"));
            }
            JSONObject got = receipt(kind, a.getLong("id"));
            o.put("received", got == null ? JSONObject.NULL : (Object) 1);
            o.put("receiveddate", got == null ? JSONObject.NULL : got.getString("receivedDate"));
            rows.put(o);
        }
        JSONObject o = StubServer.reply(true, "");
        o.put("responseListObject", rows);
        return o;
    }

    /** Marks one of the caller's allocations received: common/received?id=&received=1&user=&type=. */
    private Object received(StubServer.Req r) throws Exception {
        JSONObject user = store.user(r.query.get("userName"));
        String kind = r.p("type", "");
        long id = r.l("id", -1);
        JSONArray seed = store.seed.optJSONArray(kind + "Allocation");
        for (int i = 0; seed != null && i < seed.length(); i++) {
            JSONObject a = seed.getJSONObject(i);
            if (a.getLong("id") == id && a.getLong("userId") == user.getLong("id")) {
                if (receipt(kind, id) == null && "1".equals(r.p("received"))) {
                    store.add("received", user.getString("userName"), Download.obj("type", kind, "allocationId", id,
                            "receivedDate", new SimpleDateFormat("yyyyMMdd", Locale.US).format(new java.util.Date())));
                }
                return StubServer.reply(true, "");
            }
        }
        return StubServer.reply(false, "No " + kind + " allocation " + id + " for " + user.getString("userName"));
    }

    private JSONObject receipt(String kind, long allocationId) {
        for (JSONObject rec : store.list("received")) {
            if (kind.equals(rec.optString("type")) && rec.optLong("allocationId") == allocationId) {
                return rec;
            }
        }
        return null;
    }

    /** {"rows": [{date_value: dd/MM/yyyy, reason, state}]} from the seed's holidays. */
    private Object holidays(StubServer.Req r) throws Exception {
        JSONArray seed = store.seed.getJSONArray("holiday"), rows = new JSONArray();
        for (int i = 0; i < seed.length(); i++) {
            JSONObject h = seed.getJSONObject(i);
            rows.put(Download.obj("date_value", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new java.util.Date(Store.ms(h.getString("dateValue")))),
                    "reason", h.getString("reason"), "state", h.optString("state", "")));
        }
        JSONObject o = new JSONObject();
        o.put("rows", rows);
        o.put("total", rows.length());
        return o;
    }
}
