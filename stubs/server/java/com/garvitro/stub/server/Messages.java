package com.garvitro.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Chat between users (services of ws/sync/get): ws/sync/chat/save keeps a message under type
 * "chat" for its sender; ws/sync/getChatHistory answers the messages sent to the caller after the
 * given timestamp, in the shape ChatCommunicationActivity.getMsg reads.
 */
class Messages {
    private final Store store;

    Messages(StubServer server) {
        this.store = server.store();
    }

    void register(Map<String, StubServer.Handler> services) {
        services.put("ws/sync/chat/save", this::save);
        services.put("ws/sync/getChatHistory", this::history);
    }

    /** Keeps the message the app sends as "data"; "responseObject" is its server id. */
    private Object save(StubServer.Req r) throws Exception {
        JSONObject user = store.user(r.query.get("userName"));
        JSONObject data = new JSONObject(r.p("data", "{}"));
        JSONObject to = store.userById(data.optLong("to"));
        if (to == null || data.optString("msg").isEmpty()) {
            return StubServer.reply(false, to == null ? "Unknown receiver " + data.opt("to") : "Empty message");
        }
        data.put("fromId", user.getLong("id"));
        JSONObject rec = store.add("chat", user.getString("userName"), data);
        JSONObject o = StubServer.reply(true, "");
        o.put("responseObject", rec.getLong("_id"));
        return o;
    }

    /** Messages to the caller kept after "timestamp"; "timestamp" answers the newest one sent. */
    private Object history(StubServer.Req r) throws Exception {
        JSONObject user = store.user(r.query.get("userName"));
        long since = r.l("timestamp", 0), newest = since;
        JSONArray rows = new JSONArray();
        for (JSONObject m : store.list("chat")) {
            if (m.optLong("to") != user.getLong("id") || m.getLong("_ts") <= since) {
                continue;
            }
            JSONObject from = store.userById(m.optLong("fromId"));
            rows.put(Download.obj("id", m.getLong("_id"), "orderid", m.getLong("_id"), "fromid", m.optLong("fromId"),
                    "fromname", m.optString("from", from == null ? "" : from.optString("fullName")), "msg", m.optString("msg"),
                    "date", m.optString("date"), "toid", m.optLong("to"), "status", 0, "timestamp", m.optLong("timeStamp"),
                    "toname", m.optString("toName", user.optString("fullName")), "totype", m.optInt("toType", 1)));
            newest = Math.max(newest, m.getLong("_ts"));
        }
        JSONObject o = StubServer.reply(true, "");
        o.put("rows", rows);
        o.put("timestamp", newest);
        return o;
    }
}
