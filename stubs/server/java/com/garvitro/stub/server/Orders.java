package com.garvitro.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * The order services of ws/sync/get: one uploaded order in the shape OrderDetailFragment reads
 * (common/getOrderDetailById/?id=) and a change of its status (order/updateStatus?orderId=&status=).
 * Status 2 approves and 1 rejects a "New" order, which only a manager of the user who took it may
 * do; any other status must be one of the seed's orderStatus values. A change is kept on the
 * stored order with its last status and date, so the next download of the order carries it.
 */
class Orders {
    private final Store store;

    Orders(StubServer server) {
        this.store = server.store();
    }

    void register(Map<String, StubServer.Handler> services) {
        services.put("common/getOrderDetailById/", this::detail);
        services.put("order/updateStatus", this::updateStatus);
    }

    /** The order if the caller or a reportee of the caller took it, else null. */
    private JSONObject order(StubServer.Req r, String idKey) {
        JSONObject order = store.find("order", r.l(idKey, -1));
        JSONObject caller = store.user(r.query.get("userName")), owner = order == null ? null : store.user(order.optString("_user"));
        if (order == null || order.optBoolean("_deleted") || owner == null || !store.team(caller).contains(owner.optLong("id"))) {
            return null;
        }
        return order;
    }

    private static boolean approver(JSONObject caller, JSONObject order) {
        return !caller.optString("userName").equalsIgnoreCase(order.optString("_user"));
    }

    private Object detail(StubServer.Req r) throws Exception {
        JSONObject order = order(r, "id");
        if (order == null) {
            return StubServer.reply(false, "Order " + r.p("id") + " not found");
        }
        JSONObject party = store.find("party", order.optLong("partyId"));
        JSONObject area = party == null ? null : store.find("area", party.optLong("areaId"));
        JSONObject owner = store.user(order.optString("_user"));
        JSONArray lines = order.optJSONArray("orderedProducts"), products = new JSONArray();
        for (int i = 0; lines != null && i < lines.length(); i++) {
            JSONObject l = lines.getJSONObject(i);
            products.put(Download.obj("productName", l.optString("productName"), "qty", l.optInt("qty"),
                    "freeQty", l.optInt("freeQty"), "stockQty", l.optInt("stockQty"), "netRate", l.optDouble("netRate", 0),
                    "exDate", l.optString("exDate").replace("-", ""), "discount", ""));
        }
        JSONObject o = StubServer.reply(true, "");
        o.put("partyId", order.optLong("partyId"));
        o.put("partyName", order.optString("partyName"));
        o.put("userName", owner.optString("fullName"));
        o.put("remark", order.optString("remark").isEmpty() ? JSONObject.NULL : order.get("remark"));
        o.put("status", order.optString("status"));
        o.put("orderDate", order.optString("orderDate").replace("-", ""));
        o.put("area", area == null ? "" : area.optString("value"));
        o.put("city", area == null ? "" : area.optString("city"));
        o.put("contactNumber", party == null ? "" : party.optString("mobile"));
        o.put("invoiceNo", order.optString("invoiceNo").isEmpty() ? JSONObject.NULL : order.get("invoiceNo"));
        o.put("canApprove", "New".equalsIgnoreCase(order.optString("status"))
                && approver(store.user(r.query.get("userName")), order));
        o.put("orderedProducts", products);
        return o;
    }

    private Object updateStatus(StubServer.Req r) throws Exception {
        JSONObject order = order(r, "orderId");
        String asked = r.p("status", "").trim(), status = asked;
        if (order == null) {
            return StubServer.reply(false, "Order " + r.p("orderId") + " not found");
        }
        if ("1".equals(asked) || "2".equals(asked)) {
            if (!approver(store.user(r.query.get("userName")), order)) {
                return StubServer.reply(false, "Only a manager can approve or reject an order");
            }
            if (!"New".equalsIgnoreCase(order.optString("status"))) {
                return StubServer.reply(false, "Order is already " + order.optString("status"));
            }
            status = "2".equals(asked) ? "Approved" : "Reject";
        } else if (!store.seed.getJSONArray("orderStatus").toString().contains("\"" + asked + "\"") || asked.isEmpty()) {
            return StubServer.reply(false, "Unknown order status " + asked);
        }
        order.put("lastStatus", order.optString("status"));
        order.put("status", status);
        order.put("statusUpdateDate", Store.day(System.currentTimeMillis()));
        store.touch(order);
        return StubServer.reply(true, "");
    }
}
