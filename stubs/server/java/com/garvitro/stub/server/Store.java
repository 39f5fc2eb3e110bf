package com.garvitro.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in's memory: the seed (users, masters, settings) and every record the app uploads,
 * kept per type (the upload's type in lower case: "dcr", "order", "attendance", "tourplan" ...,
 * plus "party" and "area", which start from the seed) and per user. Each record carries the
 * server id "_id", the uploader "_user", the last change time "_ts" and, once removed,
 * "_deleted". Tests read it, e.g. {@code store().list("dcr", "rep1")}.
 */
public class Store {
    final JSONObject seed;
    final long started = System.currentTimeMillis();
    String baseUrl;
    private final Map<String, List<JSONObject>> items = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Long> activated = new HashMap<>();
    private long nextId = 50000;

    Store() throws Exception {
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                b.write(buf, 0, n);
            }
            seed = new JSONObject(b.toString("UTF-8"));
        }
        for (String type : new String[]{"party", "area"}) {
            JSONArray a = seed.getJSONArray(type);
            for (int i = 0; i < a.length(); i++) {
                JSONObject rec = a.getJSONObject(i);
                rec.put("_id", rec.getLong("id"));
                rec.put("_user", "");
                rec.put("_ts", started);
                rec.put("_created", started);
                items.computeIfAbsent(type, k -> new ArrayList<>()).add(rec);
            }
        }
        JSONArray brochures = seed.getJSONArray("broucher");
        for (int i = 0; i < brochures.length(); i++) {
            JSONArray fl = brochures.getJSONObject(i).getJSONArray("fileList");
            for (int j = 0; j < fl.length(); j++) {
                JSONObject f = fl.getJSONObject(j);
                files.put(filePath("b" + f.getLong("fileId"), f.getString("fileName")), f.getString("content").getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** The company settings the user section of getData carries; an admin may change them between syncs. */
    public JSONObject settings() {
        return seed.optJSONObject("settings");
    }

    /** Every record of a type, removed ones included, in upload order. */
    public synchronized List<JSONObject> list(String type) {
        return new ArrayList<>(items.getOrDefault(type.toLowerCase(Locale.US), new ArrayList<>()));
    }

    /** The records of a type that one user uploaded. */
    public synchronized List<JSONObject> list(String type, String userName) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : list(type)) {
            if (userName.equalsIgnoreCase(o.optString("_user"))) {
                out.add(o);
            }
        }
        return out;
    }

    /** The live records of a type that one user uploaded for a day ("yyyyMMdd" against reportDate). */
    public synchronized List<JSONObject> ofDay(String type, String userName, String day) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : list(type, userName)) {
            if (!o.optBoolean("_deleted") && o.optString("reportDate").replace("-", "").equals(day)) {
                out.add(o);
            }
        }
        return out;
    }

    /** A valid token for a seeded user, issued as activation would; for tests that skip login. */
    public synchronized String token(String userName) {
        JSONObject u = user(userName);
        if (u == null) {
            throw new IllegalArgumentException("no such user " + userName);
        }
        String key = u.optString("userName");
        if (!tokens.containsKey(key)) {
            tokens.put(key, UUID.randomUUID().toString());
            activated.putIfAbsent(key, System.currentTimeMillis());
        }
        return tokens.get(key);
    }

    synchronized String newToken(String userName) {
        tokens.remove(user(userName).optString("userName"));
        return token(userName);
    }

    synchronized boolean validToken(String userName, String token) {
        JSONObject u = user(userName);
        return u != null && token != null && token.equals(tokens.get(u.optString("userName")));
    }

    /** The user a token was issued to, or null. */
    synchronized JSONObject userOfToken(String token) {
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            if (e.getValue().equals(token)) {
                return user(e.getKey());
            }
        }
        return null;
    }

    synchronized void dropToken(String userName) {
        tokens.remove(userName);
    }

    synchronized long activatedAt(String userName) {
        return activated.getOrDefault(userName, started);
    }

    /** Seeded user by user name (case-insensitive), or null. */
    JSONObject user(String userName) {
        JSONArray users = seed.optJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.optJSONObject(i).optString("userName").equalsIgnoreCase(userName)) {
                return users.optJSONObject(i);
            }
        }
        return null;
    }

    JSONObject userById(long id) {
        JSONArray users = seed.optJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.optJSONObject(i).optLong("id") == id) {
                return users.optJSONObject(i);
            }
        }
        return null;
    }

    /** The user and, for a manager, the users reporting to them. */
    List<Long> team(JSONObject user) {
        List<Long> ids = new ArrayList<>();
        ids.add(user.optLong("id"));
        JSONArray users = seed.optJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.optJSONObject(i).optLong("managerId") == user.optLong("id")) {
                ids.add(users.optJSONObject(i).optLong("id"));
            }
        }
        return ids;
    }

    /**
     * Adds a new record: gives it the next server id and stamps uploader and time. Public for what
     * the company side enters itself, e.g. a tour plan it approved for a user.
     */
    public synchronized JSONObject add(String type, String user, JSONObject rec) throws Exception {
        long now = System.currentTimeMillis();
        rec.put("_id", nextId++);
        rec.put("_user", user);
        rec.put("_ts", now);
        rec.put("_created", now);
        items.computeIfAbsent(type, k -> new ArrayList<>()).add(rec);
        return rec;
    }

    /** Marks a record changed now, so the next download carries it. */
    synchronized void touch(JSONObject rec) throws Exception {
        rec.put("_ts", System.currentTimeMillis());
    }

    synchronized long newId() {
        return nextId++;
    }

    synchronized JSONObject find(String type, long id) {
        for (JSONObject o : items.getOrDefault(type, new ArrayList<>())) {
            if (o.optLong("_id") == id) {
                return o;
            }
        }
        return null;
    }

    /** True when the type got a record or a change at or after the time; seed data counts as changed at start. */
    synchronized boolean changed(String type, long since) {
        if (since <= 0) {
            return true;
        }
        if ("seed".equals(type)) {
            return started >= since;
        }
        for (JSONObject o : items.getOrDefault(type, new ArrayList<>())) {
            if (o.optLong("_ts") >= since) {
                return true;
            }
        }
        return false;
    }

    static String filePath(String key, String name) {
        return "files/" + key + "/" + name;
    }

    synchronized void putFile(String path, byte[] data) {
        files.put(path, data);
    }

    synchronized byte[] file(String path) {
        return files.get(path);
    }

    /** "yyyyMMdd" or "yyyy-MM-dd" to epoch milliseconds at local midnight; 0 when unreadable. */
    static long ms(String day) {
        try {
            return new SimpleDateFormat("yyyyMMdd", Locale.US).parse(day.replace("-", "")).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    static String day(long ms) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new java.util.Date(ms));
    }
}
