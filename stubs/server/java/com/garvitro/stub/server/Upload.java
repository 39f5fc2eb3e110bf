/*
 * Routes five upload calls to handlers that each first call server.auth and then write through the
 * shared Store. The queue handler refuses a visit report naming a missing or deleted party;
 * otherwise it updates a record found by its positive id (for types listed in OWN_ID) or by
 * matching reportDate (for expenses, where the last match wins), or it adds a new one. An updated
 * record takes every sent key except visitDetails, which is merged by partyId. GPS and
 * party-update items also change the named party. The attachment handler adds its record before
 * building the file path from that record's new _id, so the order of those steps matters. Party
 * saves copy the listed fields, flatten nested area, place and category values, and turn
 * dd/MM/yyyy dates into epoch milliseconds.
 */
package com.garvitro.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

/**
 * What the app sends: ws/sync/save (the upload queue, answered per item), ws/sync/save/orderFile
 * (multipart attachments), ws/sync/mcl/save (a party, answered with its server id),
 * ws/sync/getFileUrl (address of a brochure file this server serves) and ws/sync/saveLog.
 */
class Upload {
    /** Upload types that carry the server id in "id" once known, so a re-upload updates the record. */
    private static final String OWN_ID = " dcr order tourplan partypayment productanalysis competitors issue ";
    private final StubServer server;
    private final Store store;

    Upload(StubServer server) {
        this.server = server;
        this.store = server.store();
    }

    void register(Map<String, StubServer.Handler> routes) {
        routes.put("ws/sync/save", this::save);
        routes.put("ws/sync/save/orderFile", this::orderFile);
        routes.put("ws/sync/mcl/save", this::partySave);
        routes.put("ws/sync/getFileUrl", this::fileUrl);
        routes.put("ws/sync/saveLog", this::saveLog);
    }

    /** Stores each item of "syncList" and answers it with type, localId, success and remoteId. */
    private Object save(StubServer.Req r) throws Exception {
        String user = server.auth(r);
        JSONArray list = new JSONObject(r.p("data", "{}")).optJSONArray("syncList"), answers = new JSONArray();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            String wire = item.optString("type");
            String refused = unknownParty(wire, item);
            if (refused != null) {
                answers.put(Download.obj("type", wire, "localId", item.opt("localId"), "success", false, "message", refused));
                continue;
            }
            JSONObject rec = store(wire.toLowerCase(Locale.US), user, item);
            JSONObject a = Download.obj("type", wire, "localId", item.opt("localId"), "success", true,
                    "remoteId", rec.getLong("_id"), "message", "");
            if ("dcr".equalsIgnoreCase(wire)) {
                JSONArray partyIds = new JSONArray(), vd = item.optJSONArray("visitDetails");
                for (int k = 0; vd != null && k < vd.length(); k++) {
                    partyIds.put(vd.getJSONObject(k).optLong("partyId"));
                }
                a.put("data", partyIds);
            }
            answers.put(a);
        }
        JSONObject o = StubServer.reply(true, "");
        o.put("responseListObject", answers);
        return o;
    }

    /** A visit report naming a party this server doesn't hold (or has removed) is refused, and not kept. */
    private String unknownParty(String wire, JSONObject item) throws Exception {
        JSONArray vd = "dcr".equalsIgnoreCase(wire) ? item.optJSONArray("visitDetails") : null;
        for (int k = 0; vd != null && k < vd.length(); k++) {
            long partyId = vd.getJSONObject(k).optLong("partyId");
            JSONObject party = store.find("party", partyId);
            if (party == null || party.optBoolean("_deleted")) {
                return "Visit report of " + item.optString("reportDate") + " refused: party " + partyId + " is not known";
            }
        }
        return null;
    }

    /** Keeps one uploaded item: updates the record it names or adds a new one. */
    private JSONObject store(String type, String user, JSONObject item) throws Exception {
        JSONObject rec = null;
        if (OWN_ID.contains(" " + type + " ") && item.optLong("id") > 0) {
            rec = store.find(type, item.getLong("id"));
        } else if ("expenses".equals(type)) {
            for (JSONObject e : store.list(type, user)) {
                if (e.optString("reportDate").equals(item.optString("reportDate"))) {
                    rec = e;
                }
            }
        }
        if ("gps".equals(type) || "partyupdate".equals(type)) {
            updateParty(type, item);
        }
        if (rec == null) {
            return store.add(type, user, item);
        }
        if ("dcr".equals(type)) {
            mergeVisits(rec, item);
        }
        for (java.util.Iterator<String> it = item.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!"visitDetails".equals(k)) {
                rec.put(k, item.get(k));
            }
        }
        rec.put("_deleted", !item.optBoolean("active", true));
        store.touch(rec);
        return rec;
    }

    /** Visits of a re-sent report replace the stored visit of the same party or are appended. */
    private static void mergeVisits(JSONObject rec, JSONObject item) throws Exception {
        JSONArray have = rec.optJSONArray("visitDetails"), sent = item.optJSONArray("visitDetails");
        if (have == null) {
            have = new JSONArray();
            rec.put("visitDetails", have);
        }
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject v = sent.getJSONObject(i);
            int at = have.length();
            for (int k = 0; k < have.length(); k++) {
                if (have.getJSONObject(k).optLong("partyId") == v.optLong("partyId")) {
                    at = k;
                }
            }
            have.put(at, v);
        }
    }

    /** A GPS capture sets the party's place; a party update its grade, area, rating, status, days, users. */
    private void updateParty(String type, JSONObject item) throws Exception {
        JSONObject party = store.find("party", item.optLong("gps".equals(type) ? "id" : "partyId"));
        if (party == null) {
            return;
        }
        if ("gps".equals(type)) {
            party.put("lat", item.optString("lat"));
            party.put("lng", item.optString("lng"));
            if (!item.optString("address").isEmpty()) {
                party.put("address1", item.optString("address"));
            }
        } else {
            if (!item.optString("grade").isEmpty()) {
                party.put("grade", item.getString("grade"));
            }
            if (item.optLong("areaId") > 0) {
                party.put("areaId", item.getLong("areaId"));
            }
            // An update carries only what changed (a grade, a rating ...); absent fields stay.
            if (item.has("rating")) {
                party.put("rating", item.optInt("rating"));
            }
            if (item.has("partyStatus")) {
                party.put("partyStatus", item.optString("partyStatus"));
            }
            if (item.has("visitDays")) {
                party.put("dow", item.optString("visitDays"));
            }
            // Assigned users are added to the party's users, as the app adds them to its own map.
            JSONArray users = item.optJSONArray("userIds");
            JSONArray ids = party.optJSONArray("userIds") == null ? new JSONArray() : party.getJSONArray("userIds");
            for (int i = 0; users != null && i < users.length(); i++) {
                if (users.optLong(i) > 0 && !("," + ids.join(",") + ",").contains("," + users.optLong(i) + ",")) {
                    ids.put(users.optLong(i));
                }
            }
            party.put("userIds", ids);
        }
        store.touch(party);
    }

    /** Keeps the file of a multipart upload and answers its stored address. */
    private Object orderFile(StubServer.Req r) throws Exception {
        String user = server.auth(r);
        byte[] data = r.files.get("file");
        if (data == null) {
            return StubServer.reply(false, "No file");
        }
        JSONObject rec = Download.obj("partyId", r.l("partyId", 0), "orderId", r.l("orderId", 0), "surveyId", r.l("surveyId", 0),
                "fileType", r.p("fileType", ""), "fileDate", r.p("fileDate", r.p("reportDate", "")), "localId", r.p("localId", ""),
                "fileName", r.fileNames.get("file"), "size", data.length);
        store.add("file", user, rec);
        String path = Store.filePath("u" + rec.getLong("_id"), r.fileNames.get("file"));
        store.putFile(path, data);
        rec.put("fileStoragePath", store.baseUrl + path);
        JSONObject o = StubServer.reply(true, "");
        o.put("responseListObject", StubServer.arr(Download.obj("type", r.p("fileType", "file"), "localId", r.l("localId", -1),
                "success", true, "remoteId", rec.getLong("_id"), "data", Download.obj("fileStoragePath", rec.getString("fileStoragePath")))));
        return o;
    }

    /** A new or changed party from the app's JSONParser.toJson; answers the party's server id. */
    private Object partySave(StubServer.Req r) throws Exception {
        String userName = server.auth(r);
        JSONObject in = new JSONObject(r.p("data", "{}")), user = store.user(userName);
        JSONObject p = in.optLong("id") > 0 ? store.find("party", in.getLong("id")) : null;
        if (in.optLong("id") > 0 && p == null) {
            return StubServer.reply(false, "Party " + in.getLong("id") + " not found");
        }
        if (in.optString("firstName").trim().isEmpty()) {
            return StubServer.reply(false, "Party name is required");
        }
        if (p == null) {
            p = store.add("party", userName, new JSONObject());
            p.put("userIds", StubServer.arr(user.getLong("id")));
        }
        p.put("name", in.getString("firstName").trim());
        for (String k : new String[]{"qualification", "specialization", "gender", "lat", "lng", "address1", "mobile", "email",
                "regId", "patientCount", "partyData", "partyTypeId", "contactPerson", "preferredCallTime", "rating", "partyStatus",
                "active", "relatedPartyId"}) {
            if (in.has(k)) {
                p.put(k, in.get(k));
            }
        }
        p.put("clinic", in.optString("clinicName"));
        p.put("areaId", in.getJSONObject("area").optLong("id"));
        p.put("subarea", in.getJSONObject("area").optString("value"));
        for (String place : new String[]{"city", "state", "country"}) {
            if (in.has(place)) {
                p.put("city".equals(place) ? "hq" : place, in.getJSONObject(place).optString("value"));
            }
        }
        if (in.has("category")) {
            p.put("grade", in.getJSONObject("category").optString("value"));
        }
        for (String d : new String[]{"dob", "anniversary"}) {
            if (in.has(d)) {
                p.put(d, new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(in.getString(d)).getTime());
            }
        }
        if (in.has("preferredCallDays")) {
            p.put("preferredCallDays", in.getJSONArray("preferredCallDays"));
        }
        if (in.has("dow")) {
            p.put("dow", in.getJSONArray("dow").join(",").replace("\"", ""));
        }
        JSONArray users = in.optJSONArray("userIds");
        if (users != null && users.length() > 0) {
            JSONArray ids = new JSONArray();
            for (int i = 0; i < users.length(); i++) {
                ids.put(users.getJSONObject(i).optLong("id"));
            }
            p.put("userIds", ids);
        }
        store.touch(p);
        JSONObject o = StubServer.reply(true, "");
        o.put("responseObject", p.getLong("_id"));
        return o;
    }

    private Object fileUrl(StubServer.Req r) throws Exception {
        server.auth(r);
        JSONArray brochures = store.seed.getJSONArray("broucher");
        for (int i = 0; i < brochures.length(); i++) {
            JSONArray fl = brochures.getJSONObject(i).getJSONArray("fileList");
            for (int j = 0; j < fl.length(); j++) {
                if (fl.getJSONObject(j).getLong("fileId") == r.l("fileId", -1)) {
                    JSONObject o = StubServer.reply(true, "");
                    o.put("responseObject", store.baseUrl + Store.filePath("b" + r.l("fileId", -1), fl.getJSONObject(j).getString("fileName")));
                    return o;
                }
            }
        }
        return StubServer.reply(false, "File " + r.p("fileId") + " not found");
    }

    private Object saveLog(StubServer.Req r) throws Exception {
        String user = server.auth(r);
        store.add("log", user, Download.obj("log", r.p("log", ""), "deviceId", r.p("deviceId", ""),
                "lastSyncError", r.p("lastSyncError", ""), "size", r.p("log", "").getBytes(StandardCharsets.UTF_8).length));
        return StubServer.reply(true, "");
    }
}
