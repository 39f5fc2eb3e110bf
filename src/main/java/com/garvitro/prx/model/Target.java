package com.garvitro.prx.model;

import com.garvitro.prx.app.App;
import com.garvitro.prx.fragement.Keys;
import com.garvitro.prx.util.general.CommonUtils;

import org.json.JSONArray;

import java.util.Calendar;

/**
 * The user's targets, kept as the JSON the server sends with the master data. They are asked for
 * once a day; clearing Keys.TARGET_TIME forces a new fetch.
 */
public class Target {

    /**
     * True when no targets were saved today.
     */
    public static boolean fetchTarget(App app) {
        String date = app.getSessionHandler().getStringValue(Keys.TARGET_TIME);
        return CommonUtils.isEmpty(date) || !CommonUtils.format(Calendar.getInstance().getTime()).equals(date);
    }

    public static void saveTarget(App app, JSONArray array) {
        app.getSessionHandler().putValue(Keys.TARGET_DATA, array.toString());
        app.getSessionHandler().putValue(Keys.TARGET_TIME, CommonUtils.format(Calendar.getInstance().getTime()));
    }
}
