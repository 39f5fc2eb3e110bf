package com.garvitro.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A party's CRM activities, monthly product targets and stock receipts, and the online edit of an
 * expense claim. Services of ws/sync/get:
 * mclservice/crmSetup?partyId=&amp;crmSetupId= (the seed's crmSetup of that id, or for id 0 those
 * of the party's type), mclservice/partyCrm?partyId= (the CRM activities recorded for the party,
 * newest first), sales/party/getTarget?partyId=&amp;u=&amp;yrMonth= (user u's targets at the party
 * for the month: what u saved, else the seed's partytarget, with what u ordered there that month),
 * sales/save/party/target (kept under "target"), sales/getInvoices?partyId= (the party's orders the
 * company invoiced, pending until confirmed), sales/confirmPendingInvoice?invoiceId=&amp;month=
 * (the invoice's quantities become the party's primary sale of that month in "sales") and
 * sales/mcl/entry?id=&amp;ta=&amp;da=&amp;misc=&amp;remark= (the uploader edits a claim).
 * Route ws/sync/crm/mclservice/save keeps a CRM activity under "crm".
 */
class PartyBusiness {
    private final StubServer server;
    private final Store store;
    private final Download download;

    PartyBusiness(StubServer server, Download download) {
        this.server = server;
        this.store = server.store();
        this.download = download;
    }

    void register(Map<String, StubServer.Handler> services) {
        services.put("mclservice/crmSetup", this::crmSetup);
        services.put("mclservice/partyCrm", this::partyCrm);
        services.put("sales/party/getTarget", this::targets);
        services.put("sales/save/party/target", this::saveTargets);
        services.put("sales/getInvoices", this::invoices);
        services.put("sales/confirmPendingInvoice", this::confirmInvoice);
        services.put("sales/mcl/entry", this::editClaim);
    }

    void registerRoutes(Map<String, StubServer.Handler> routes) {
        routes.put("ws/sync/crm/mclservice/save", this::saveCrm);
    }

    private JSONObject caller(StubServer.Req r) {
        return store.user(r.query.get("userName"));
    }

    /** A party the caller's team keeps, or null. */
    private JSONObject keptParty(JSONObject caller, long id) throws Exception {
        JSONObject p = store.find("party", id);
        return p != null && download.visible(p, caller) ? p : null;
    }

    private static JSONObject list(JSONArray rows) throws Exception {
        JSONObject o = StubServer.reply(true, "");
        o.put("responseListObject", rows);
        return o;
    }

    private static String month(String yrMonth) {
        String m = yrMonth == null ? "" : yrMonth.replace("-", "");
        return m.length() >= 6 ? m.substring(0, 6) : Store.day(System.currentTimeMillis()).substring(0, 6);
    }

    private static String ddMMyyyy(long ms) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(ms));
    }

    // ---- CRM ----

    private Object crmSetup(StubServer.Req r) throws Exception {
        JSONObject party = keptParty(caller(r), r.l("partyId", -1));
        long id = r.l("crmSetupId", 0);
        JSONArray setups = store.seed.getJSONArray("crmSetup"), rows = new JSONArray();
        for (int i = 0; party != null && i < setups.length(); i++) {
            JSONObject s = setups.getJSONObject(i);
            if (id > 0 ? s.getLong("id") == id : s.getLong("partyTypeId") == party.getLong("partyTypeId")) {
                rows.put(s);
            }
        }
        return list(rows);
    }

    /** Form fields partyId and data (the activity); answers status and, on success, its id in "header". */
    private Object saveCrm(StubServer.Req r) throws Exception {
        String user = server.auth(r);
        JSONObject party = keptParty(store.user(user), r.l("partyId", -1));
        JSONObject o = new JSONObject();
        if (party == null) {
            o.put("status", "fail");
            o.put("reasonCode", "Party " + r.p("partyId") + " is not one of yours");
            return o;
        }
        JSONObject data = new JSONObject(r.p("data", "{}"));
        data.put("partyId", party.getLong("_id"));
        JSONObject rec = store.add("crm", user, data);
        o.put("status", "success");
        o.put("header", rec.getLong("_id"));
        return o;
    }

    private Object partyCrm(StubServer.Req r) throws Exception {
        JSONObject party = keptParty(caller(r), r.l("partyId", -1));
        JSONArray rows = new JSONArray();
        for (JSONObject c : store.list("crm")) {
            if (party == null || c.optLong("partyId") != party.getLong("_id") || c.optBoolean("_deleted")) {
                continue;
            }
            JSONObject by = store.user(c.optString("_user"));
            rows.put(0, Download.obj("date_given", ddMMyyyy(c.getLong("_created")), "value", c.optDouble("value", 0),
                    "target", c.optDouble("target", 0), "user", by == null ? "" : by.optString("fullName"),
                    "remark", c.optString("remark"), "type", c.optString("type"), "servicedesc", c.optString("service"),
                    "crmdate", c.optString("month")));
        }
        return list(rows);
    }

    // ---- targets ----

    /** The user u when the caller may see them (themselves or a reportee), else null. */
    private JSONObject member(JSONObject caller, long u) {
        return store.team(caller).contains(u) ? store.userById(u) : null;
    }

    private JSONObject savedTarget(long partyId, String month, long userId, long productId) {
        for (JSONObject t : store.list("target")) {
            if (t.optLong("partyId") == partyId && month.equals(t.optString("month")) && t.optLong("userId") == userId
                    && t.optLong("productId") == productId) {
                return t;
            }
        }
        return null;
    }

    /** What the user ordered of the product at the party in the month (orders not cancelled). */
    private int ordered(JSONObject user, long partyId, String month, long productId) {
        int qty = 0;
        for (JSONObject o : store.list("order", user.optString("userName"))) {
            if (o.optLong("partyId") != partyId || o.optBoolean("_deleted") || "Cancelled".equalsIgnoreCase(o.optString("status"))
                    || !o.optString("orderDate").replace("-", "").startsWith(month)) {
                continue;
            }
            JSONArray lines = o.optJSONArray("orderedProducts");
            for (int i = 0; lines != null && i < lines.length(); i++) {
                if (lines.optJSONObject(i).optLong("productId") == productId) {
                    qty += lines.optJSONObject(i).optInt("qty");
                }
            }
        }
        return qty;
    }

    private Object targets(StubServer.Req r) throws Exception {
        JSONObject caller = caller(r), user = member(caller, r.l("u", -1));
        JSONObject party = keptParty(caller, r.l("partyId", -1));
        String month = month(r.p("yrMonth"));
        JSONArray rows = new JSONArray();
        if (user == null || party == null) {
            return list(rows);
        }
        long partyId = party.getLong("_id");
        List<Long> products = new ArrayList<>();
        JSONArray seed = store.seed.getJSONArray("partytarget");
        for (int i = 0; i < seed.length(); i++) {
            if (seed.getJSONObject(i).getLong("partyId") == partyId) {
                products.add(seed.getJSONObject(i).getLong("productId"));
            }
        }
        for (JSONObject t : store.list("target")) {
            if (t.optLong("partyId") == partyId && month.equals(t.optString("month")) && t.optLong("userId") == user.getLong("id")
                    && !products.contains(t.optLong("productId"))) {
                products.add(t.optLong("productId"));
            }
        }
        for (long productId : products) {
            JSONObject item = download.seedItem("product", productId), saved = savedTarget(partyId, month, user.getLong("id"), productId);
            int qty = 0;
            double rate = item == null ? 0 : item.optDouble("netRate", 0);
            if (saved != null) {
                qty = saved.optInt("qty");
                rate = saved.optDouble("netRate", rate);
            } else {
                for (int i = 0; i < seed.length(); i++) {
                    if (seed.getJSONObject(i).getLong("partyId") == partyId && seed.getJSONObject(i).getLong("productId") == productId) {
                        qty = seed.getJSONObject(i).getInt("qty");
                    }
                }
            }
            rows.put(Download.obj("partyid", partyId, "monthvalue", month + "01", "rate", "" + rate, "qty", "" + qty,
                    "orderqty", "" + ordered(user, partyId, month, productId), "value", "" + qty * rate,
                    "productname", item == null ? "" : item.optString("name"), "packing", item == null ? "" : item.optString("packSize"),
                    "producttype", item == null ? "" : item.optString("productType"), "productid", productId));
        }
        return list(rows);
    }

    /** partyId, yrMonth (yyyyMM), userId and data [{productId, targetQty, targetValue, netRate}]. */
    private Object saveTargets(StubServer.Req r) throws Exception {
        JSONObject caller = caller(r), user = member(caller, r.l("userId", -1));
        JSONObject party = keptParty(caller, r.l("partyId", -1));
        String month = r.p("yrMonth", "");
        if (user == null || party == null || month.length() != 6) {
            return StubServer.reply(false, "Unknown party, user or month");
        }
        JSONArray data = new JSONArray(r.p("data", "[]"));
        for (int i = 0; i < data.length(); i++) {
            JSONObject line = data.getJSONObject(i);
            if (download.seedItem("product", line.optLong("productId")) == null) {
                return StubServer.reply(false, "Unknown product " + line.opt("productId"));
            }
        }
        for (int i = 0; i < data.length(); i++) {
            JSONObject line = data.getJSONObject(i);
            JSONObject rec = savedTarget(party.getLong("_id"), month, user.getLong("id"), line.getLong("productId"));
            if (rec == null) {
                rec = store.add("target", caller.getString("userName"), Download.obj("partyId", party.getLong("_id"),
                        "month", month, "userId", user.getLong("id"), "productId", line.getLong("productId")));
            }
            rec.put("qty", line.optInt("targetQty"));
            rec.put("value", line.optDouble("targetValue", 0));
            rec.put("netRate", line.optDouble("netRate", 0));
            store.touch(rec);
        }
        return StubServer.reply(true, "");
    }

    // ---- stock receipts ----

    /** The party's orders the company invoiced, for a caller whose team keeps the party. */
    private List<JSONObject> invoiced(JSONObject caller, long partyId) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        if (keptParty(caller, partyId) == null) {
            return out;
        }
        for (JSONObject o : store.list("order")) {
            if (o.optLong("partyId") == partyId && !o.optBoolean("_deleted") && !o.optString("invoiceNo").isEmpty()) {
                out.add(o);
            }
        }
        return out;
    }

    private JSONObject confirmation(long invoiceId) {
        for (JSONObject c : store.list("invoiceconfirm")) {
            if (c.optLong("invoiceId") == invoiceId) {
                return c;
            }
        }
        return null;
    }

    private static String invoiceDay(JSONObject order) {
        return order.optString("invoiceDate", order.optString("orderDate")).replace("-", "");
    }

    private Object invoices(StubServer.Req r) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject o : invoiced(caller(r), r.l("partyId", -1))) {
            JSONArray lines = o.optJSONArray("orderedProducts"), products = new JSONArray();
            for (int i = 0; lines != null && i < lines.length(); i++) {
                JSONObject l = lines.getJSONObject(i), item = download.seedItem("product", l.optLong("productId"));
                products.put(Download.obj("productName", l.optString("productName", item == null ? "" : item.optString("name")),
                        "qty", l.optInt("qty")));
            }
            rows.put(Download.obj("id", o.getLong("_id"), "invoiceNum", o.getString("invoiceNo"), "invoiceDate", invoiceDay(o),
                    "pending", confirmation(o.getLong("_id")) == null, "products", products));
        }
        JSONObject out = StubServer.reply(true, "");
        out.put("rows", rows);
        return out;
    }

    /** Confirms receipt of an invoice in the month of "month" (yyyyMMdd): its quantities become primary sales there. */
    private Object confirmInvoice(StubServer.Req r) throws Exception {
        JSONObject caller = caller(r), order = store.find("order", r.l("invoiceId", -1));
        String month = month(r.p("month"));
        String refused = order == null || invoiced(caller, order.optLong("partyId")).indexOf(order) < 0 ? "Unknown invoice"
                : confirmation(order.getLong("_id")) != null ? "Invoice " + order.optString("invoiceNo") + " is already confirmed"
                : month.compareTo(invoiceDay(order).substring(0, 6)) < 0 ? "Received before it was invoiced" : null;
        JSONObject o = StubServer.reply(refused == null, refused == null ? "" : refused);
        o.put("responseObject", refused == null);
        if (refused != null) {
            return o;
        }
        store.add("invoiceconfirm", caller.getString("userName"), Download.obj("invoiceId", order.getLong("_id"), "month", month));
        JSONArray lines = order.optJSONArray("orderedProducts");
        for (int i = 0; lines != null && i < lines.length(); i++) {
            JSONObject l = lines.getJSONObject(i), rec = null;
            for (JSONObject s : store.list("sales")) {
                if (s.optLong("partyId") == order.optLong("partyId") && month.equals(s.optString("month"))
                        && s.optLong("productId") == l.optLong("productId")) {
                    rec = s;
                }
            }
            if (rec == null) {
                rec = store.add("sales", caller.getString("userName"), Download.obj("partyId", order.optLong("partyId"),
                        "month", month, "productId", l.optLong("productId")));
            }
            rec.put("primarySaleQty", rec.optInt("primarySaleQty") + l.optInt("qty"));
            store.touch(rec);
        }
        return o;
    }

    // ---- expense claim ----

    /** The uploader changes TA, DA, miscellaneous and remark of a claim not yet decided. */
    private Object editClaim(StubServer.Req r) throws Exception {
        JSONObject claim = store.find("expenses", r.l("id", -1));
        if (claim == null || !claim.optString("_user").equalsIgnoreCase(r.query.get("userName"))) {
            return StubServer.reply(false, "Unknown expense claim");
        }
        if (claim.optInt("status") != 0) {
            return StubServer.reply(false, "The claim is already " + (claim.optInt("status") == 2 ? "approved" : "rejected"));
        }
        claim.put("ta", (int) r.l("ta", 0));
        claim.put("da", (int) r.l("da", 0));
        claim.put("misc", (int) r.l("misc", 0));
        claim.put("remark", r.p("remark", ""));
        store.touch(claim);
        return StubServer.reply(true, "Expense updated");
    }
}
