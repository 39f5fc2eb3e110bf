package com.garvitro.prx.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvitro.prx.AppRun;
import com.garvitro.prx.db.invoker.DbInvoker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends AppRun {

    @Test
    public void activationSyncFillsTheLocalTables() {
        ShadowLog.stream = System.out;
        login("rep1", "rep123");
        DbInvoker db = app.getDbService(1);
        assertTrue(db.getAllContacts().size() > 0);
    }
}
