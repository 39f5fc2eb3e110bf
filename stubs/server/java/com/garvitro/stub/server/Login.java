package com.garvitro.stub.server;

import org.json.JSONObject;

import java.util.Map;

/**
 * Login endpoints: ws/app/regProcess/checkUser, activation, confirmToken, ping, logout, resend,
 * and forgotPassword. Replies use the envelope ActivationActivity reads through JsonResponse.
 */
class Login {
    private final Store store;

    Login(StubServer server) {
        this.store = server.store();
    }

    void register(Map<String, StubServer.Handler> routes) {
        routes.put("ws/app/regProcess/checkUser", this::checkUser);
        routes.put("ws/app/regProcess/activation", this::activation);
        routes.put("ws/app/regProcess/confirmToken", this::confirmToken);
        routes.put("ws/app/regProcess/ping", this::ping);
        routes.put("ws/app/regProcess/logout", this::logout);
        routes.put("ws/app/regProcess/resend", this::resend);
        routes.put("forgotPassword", this::forgotPassword);
    }

    /** This server holds the account itself, so a known user is simply accepted (no "url" hand-over). */
    private Object checkUser(StubServer.Req r) {
        JSONObject u = store.user(r.p("userName", ""));
        if (u == null) {
            return StubServer.reply(false, "User " + r.p("userName", "") + " is not registered");
        }
        return StubServer.reply(true, "");
    }

    /** Checks the password and issues a fresh token as "responseObject"; never sends "url". */
    private Object activation(StubServer.Req r) throws Exception {
        JSONObject u = store.user(r.p("userName", ""));
        if (u == null || !u.getString("password").equals(r.p("password"))) {
            return StubServer.reply(false, "Invalid user name or password");
        }
        JSONObject o = StubServer.reply(true, "");
        o.put("responseObject", store.newToken(u.getString("userName")));
        return o;
    }

    /** Accepts the token activation gave and answers the profile ActivationTask stores. */
    private Object confirmToken(StubServer.Req r) throws Exception {
        JSONObject u = store.user(r.p("userName", ""));
        if (u == null || !store.validToken(u.getString("userName"), r.p("token"))) {
            return StubServer.reply(false, "Invalid or expired token");
        }
        JSONObject settings = store.seed.getJSONObject("settings");
        JSONObject manager = store.userById(u.optLong("managerId"));
        JSONObject p = new JSONObject();
        p.put("userId", u.getLong("id"));
        p.put("fullName", u.getString("fullName"));
        p.put("hq", u.getString("hq"));
        p.put("hqId", u.getInt("hqId"));
        p.put("manager", manager == null ? "" : manager.getString("fullName"));
        p.put("startTime", settings.getString("startTime"));
        p.put("endTime", settings.getString("endTime"));
        p.put("mobile", u.getString("mobile"));
        p.put("emailId", u.getString("email"));
        p.put("designation", u.getString("designation"));
        p.put("tracking", settings.getBoolean("tracking"));
        p.put("theme", settings.optString("theme", ""));
        JSONObject o = StubServer.reply(true, "");
        o.put("responseObject", p);
        return o;
    }

    /** "responseObject" tells whether the token is still the one issued (to that user id, when given). */
    private Object ping(StubServer.Req r) throws Exception {
        JSONObject u = store.userOfToken(r.p("token", "-"));
        long id = r.l("userId", 0);
        JSONObject o = StubServer.reply(true, "");
        o.put("responseObject", u != null && (id <= 0 || u.getLong("id") == id));
        return o;
    }

    private Object logout(StubServer.Req r) throws Exception {
        JSONObject u = store.userById(r.l("userId", 0));
        if (u == null) {
            return StubServer.reply(false, "Unknown user");
        }
        store.dropToken(u.getString("userName"));
        return StubServer.reply(true, "Logged out");
    }

    private Object resend(StubServer.Req r) {
        JSONObject u = store.user(r.p("userName", ""));
        return u == null ? StubServer.reply(false, "User " + r.p("userName", "") + " is not registered")
                : StubServer.reply(true, "Code sent to " + u.optString("mobile"));
    }

    private Object forgotPassword(StubServer.Req r) {
        JSONObject u = store.user(r.p("userName", ""));
        return u == null ? StubServer.reply(false, "User " + r.p("userName", "") + " is not registered")
                : StubServer.reply(true, "Password sent to " + u.optString("email"));
    }
}
