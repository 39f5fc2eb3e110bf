package com.garvitro.prx.session;

import android.content.SharedPreferences;

/**
 * Typed access to the app's private preferences: the login, the server address and the settings
 * and markers the screens and the sync keep between runs. Keys are the names callers pass.
 */
public class SessionHandler {
    private static final String USER_NAME = "userName";
    private static final String TOKEN = "token";
    private static final String SERVER_URL = "serverUrl";
    private static final String USER_ID = "userId";
    private static final String HQ = "hq";
    private static final String TRACKING = "tracking";
    private static final String UPDATE_TIME = "updateTime";

    private final SharedPreferences preferences;

    public SessionHandler(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public SharedPreferences getPreference() {
        return preferences;
    }

    /**
     * A null value removes the key.
     */
    public void putValue(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public void putValue(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    public void putValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public void putIntValue(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    /**
     * Null when the key is absent.
     */
    public String getStringValue(String key) {
        return preferences.getString(key, null);
    }

    public boolean getBooleanValue(String key) {
        return preferences.getBoolean(key, false);
    }

    /**
     * Reads any stored number, so a value written with putIntValue reads back too. 0 when absent.
     */
    public long getLongValue(String key) {
        Object value = preferences.getAll().get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    /**
     * Reads any stored number, narrowed to int. 0 when absent.
     */
    public int getIntValue(String key) {
        Object value = preferences.getAll().get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public String getUserName() {
        return getStringValue(USER_NAME);
    }

    public void setUserName(String userName) {
        putValue(USER_NAME, userName);
    }

    public String getToken() {
        return getStringValue(TOKEN);
    }

    public void setToken(String token) {
        putValue(TOKEN, token);
    }

    /**
     * The account's own server address; when empty the app's default URL is used.
     */
    public String getServerUrl() {
        return getStringValue(SERVER_URL);
    }

    public void setServerUrl(String serverUrl) {
        putValue(SERVER_URL, serverUrl);
    }

    public long getUserId() {
        return getLongValue(USER_ID);
    }

    public void setHq(String hq) {
        putValue(HQ, hq);
    }

    public void setTracking(boolean tracking) {
        putValue(TRACKING, tracking);
    }

    public boolean trackLocation() {
        return getBooleanValue(TRACKING);
    }

    /**
     * The server's update time from the last download, sent back so only newer data comes; 0
     * asks for everything.
     */
    public long getLastSyncTime() {
        return getLongValue(UPDATE_TIME);
    }
}
