package com.garvitro.prx.activity;

import com.garvitro.prx.db.invoker.DbInvoker;

/**
 * Anything that can hand out the app's database connection: activities and job services.
 */
public interface DbProvider {
    DbInvoker getDbService();
}
