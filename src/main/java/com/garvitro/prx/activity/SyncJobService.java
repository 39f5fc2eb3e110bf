/*
 * Background job entry point: onHandleWork logs the start and passes each intent to a new
 * SyncImpl, which carries out the synchronisation. onStartCommand only adds a log line before the
 * base class handles the start.
 */
package com.garvitro.prx.activity;

import android.content.Intent;

public class SyncJobService extends AbstractJobService {

    public SyncJobService() {
        super("com.garvitro.prx.activity.SyncJobService");
    }


    @Override
    protected void onHandleWork(Intent intent) {
        getMyApp().log("Job scheduler started");
        SyncImpl syncImpl = new SyncImpl(getMyApp());
        syncImpl.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        getMyApp().log("onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }
}
