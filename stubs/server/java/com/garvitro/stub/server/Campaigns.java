/*
 * Three request handlers share one Store and a Download helper, and register() binds them to
 * service paths. myCampaigns builds its rows from three sources in turn: seed campaignParty
 * entries, uploaded submissions and the caller's own inserted records. row() resolves a campaign
 * and a party into one dated row. insert() checks and normalizes the form fields before it stores
 * a record that myCampaigns later reads back.
 */
package com.garvitro.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

/**
 * The "my campaigns" services of ws/sync/get: report/app/campaign/ lists the doctors the caller
 * has in campaigns, in the shape SyncImpl.parseMyCampaign reads, and config/insert adds a doctor
 * campaign (kept under type "mycampaign"). A campaign submission (the newest campaignuser upload,
 * else the seed's campaignParty) runs from its day for the campaign's visitDuration days.
 */
class Campaigns {
    private final Store store;
    private final Download download;

    Campaigns(StubServer server) {
        this.store = server.store();
        this.download = new Download(server);
    }

    /**
     * Each path is a key the server looks up, so the trailing slash of the report path is part of
     * the name and must match exactly.
     */
    void register(Map<String, StubServer.Handler> services) {
        services.put("report/app/campaign/", this::myCampaigns);
        services.put("config/insert", this::insert);
    }

    private Object myCampaigns(StubServer.Req r) throws Exception {
        JSONObject user = store.user(r.query.get("userName"));
        long userId = user.getLong("id");
        Map<String, JSONObject> sent = download.campaignSubmissions();
        JSONArray rows = new JSONArray(), seed = store.seed.getJSONArray("campaignParty");
        for (int i = 0; i < seed.length(); i++) {
            JSONObject s = seed.getJSONObject(i);
            // A seed entry is skipped once any submission exists under the key campaignId:userId,
            // so an upload replaces the seed's parties for that campaign rather than adding to
            // them; seed rows count from store.started.
            if (s.getLong("userId") == userId && !sent.containsKey(s.getLong("campaignId") + ":" + userId)) {
                row(rows, s.getLong("campaignId"), s.getLong("partyId"), store.started);
            }
        }
        for (JSONObject c : sent.values()) {
            JSONArray parties = c.optJSONArray("parties");
            // The owner check sits in the loop condition: another user's submission, or one
            // without a parties array, adds no rows.
            for (int i = 0; c.optLong("userId") == userId && parties != null && i < parties.length(); i++) {
                row(rows, c.optLong("campaignId"), parties.optLong(i), c.getLong("_created"));
            }
        }
        // Inserted doctor campaigns keep the dates given at insert time; only "date" comes from
        // when the record was created.
        for (JSONObject m : store.list("mycampaign", user.getString("userName"))) {
            rows.put(Download.obj("name", m.getString("name"), "speciality", m.optString("speciality"), "campaign", m.getString("campaign"),
                    "date", Store.day(m.getLong("_created")), "startdate", m.getString("startdate"), "enddate", m.getString("enddate")));
        }
        JSONObject o = StubServer.reply(true, "");
        o.put("responseListObject", rows);
        return o;
    }

    private void row(JSONArray rows, long campaignId, long partyId, long since) throws Exception {
        JSONObject campaign = download.seedItem("campaign", campaignId), party = store.find("party", partyId);
        // An unknown campaign or party, or a deleted party, drops the row silently, without an
        // error.
        if (campaign == null || party == null || party.optBoolean("_deleted")) {
            return;
        }
        // With visitDuration 30 the end is since plus 30 × 86,400,000 = 2,592,000,000 ms later;
        // with no visitDuration it is 0, so enddate equals startdate.
        long end = since + campaign.optLong("visitDuration") * 24L * 3600 * 1000;
        rows.put(Download.obj("name", party.getString("name"), "speciality", party.optString("specialization"),
                "campaign", campaign.getString("name"), "date", Store.day(since), "startdate", Store.day(since), "enddate", Store.day(end)));
    }

    /** name, speciality, campaign, startdate and enddate (dd/MM/yyyy) come in the service URL's query. */
    private Object insert(StubServer.Req r) throws Exception {
        String name = r.p("name", "").trim(), campaign = r.p("campaign", "").trim();
        if (name.isEmpty() || campaign.isEmpty()) {
            return StubServer.reply(false, "Doctor name and campaign are required");
        }
        SimpleDateFormat in = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String start, end;
        try {
            // A missing date becomes "", which fails to parse and lands in the catch below.
            start = Store.day(in.parse(r.p("startdate", "")).getTime());
            end = Store.day(in.parse(r.p("enddate", "")).getTime());
        } catch (Exception e) {
            return StubServer.reply(false, "Dates must read dd/MM/yyyy");
        }
        // The dates are compared as formatted day strings, so a campaign that starts and ends on
        // the same day is accepted.
        if (end.compareTo(start) < 0) {
            return StubServer.reply(false, "The campaign ends before it starts");
        }
        // The record is stored under the caller's userName, the key myCampaigns lists it by.
        store.add("mycampaign", r.query.get("userName"), Download.obj("name", name, "speciality", r.p("speciality", "").trim(),
                "campaign", campaign, "startdate", start, "enddate", end));
        return StubServer.reply(true, "Saved");
    }
}
