package com.garvitro.prx.activity;

import android.accounts.NetworkErrorException;
import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import com.garvitro.prx.R;
import com.garvitro.prx.app.App;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.db.mapper.IntMapper;
import com.garvitro.prx.exception.NetworkException;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

public class SyncImpl {
    private static final int JOB_ID = 123_456_789;
    private long startTime = 0L;
    Set<String> objectToSync = new HashSet<>();
    Set<String> moreItems = new HashSet<>();
    boolean syncInProcess = false;
    App context;

    /* All HTTPS connections use a socket factory without SSLv3 */
    static {
        HttpsURLConnection.setDefaultSSLSocketFactory(new NoSSLv3Factory());
    }

    public SyncImpl(App app) {
        this.context = app;
    }

    protected DbInvoker getDbService() {
        return context.getDbService(hashCode());
    }

    private void start() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Resets the mark, so each logged figure is the milliseconds since the previous mark.
     */
    private void logTime(String message) {
        getMyApp().log(message + " " + (System.currentTimeMillis() - startTime));
        startTime = System.currentTimeMillis();
    }

    public void orderNotification() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, -30);
        String date = CommonUtils.formatDateForDisplay(cal.getTime());
        // Counts queued orders whose timestamp is older than 30 minutes. At 10:00, only orders
        // queued before 09:30 are counted.
        int orders = getDbService().executeSelectOne("Select count(1) from sync where type='order' and timestamp < ?", new String[]{date}, new IntMapper());
        if (orders > 0) {
            Intent openAppIntent = new Intent(context, MainActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            String message = orders + " Orders waiting for sync!! please enable connectivity.";
            showOrderNotification(context, message, pendingIntent);
        }
    }

    private App getMyApp() {
        return context;
    }

    public void startService(Intent intent) {
        Calendar cal = Calendar.getInstance();
        if (intent != null && "partymapping".equalsIgnoreCase(intent.getAction())) {
            // "partyIds" holds a comma-separated list, and each id is fetched separately.
            String[] partyIds = intent.getStringExtra("partyIds").split(",");
            for (String id : partyIds) {
                fetchPartyInfo(CommonUtils.toLong(id));
            }
            return;
        }
        if (intent != null && intent.getBooleanExtra("realtime", false)) {
            try {
                int objectId = intent.getIntExtra("id", 0);
                String entityName = intent.getStringExtra("type");
                uploadRealTime(objectId, entityName);

            } catch (Exception exception) {
                getMyApp().log("Realtime upload failed", exception);
            }
            return;
        }
        getMyApp().log("******************** Sync Starting - " + CommonUtils.formatDateForDisplay(cal.getTime(), "dd/MM/yyyy HH:mm a"));
        if (TextUtils.isEmpty(getMyApp().getSessionHandler().getUserName()) || TextUtils.isEmpty(getMyApp().getSessionHandler().getToken())) {
            try {
                Boolean logout = getMyApp().getSessionHandler().getBooleanValue("logout");
                String deviceId = getMyApp().getSessionHandler().getStringValue("deviceId");
                int userId = getMyApp().getSessionHandler().getIntValue("lastuser_id");
                // When no user or token is stored, the server logout runs only if the "logout"
                // flag is set. It uses the last stored device id and user id. The sync is skipped
                // either way.
                if (logout) {
                    getMyApp().log("******************** performing logout from server  ");
                    logout(deviceId, userId);
                }
            } catch (Exception exception) {
                getMyApp().log(exception.toString());
            }
            getMyApp().log("******************** Sync Skip becuse of Invalid user - ");
            return;
        }
        if (TextUtils.isEmpty(getMyApp().getSessionHandler().getUserName()) || TextUtils.isEmpty(getMyApp().getSessionHandler().getToken())) {
            getMyApp().log("******************** Sync Skip becuse of Invalid user - ");
            return;
        }
        try {
            // A failure to schedule the next alarm is logged and does not stop the sync.
            registerNextAlarm();
        } catch (Throwable throwable) {
            getMyApp().log("Error while seting alarm", throwable);
        }

        // A brochure request downloads files and returns without syncing.
        if (intent != null && intent.getBooleanExtra("brochure", false)) {
            getMyApp().log("******************** Brochure Download - ");
            try {
                downLoadFiles(intent.getIntExtra("bId", 0));
            } catch (Exception exception) {
                getMyApp().log("Error while file download", exception);
                exception.printStackTrace();
            }
            return;
        }
        try {
            birthdayAnniversayNotf();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        StringBuilder message = new StringBuilder();
        GPSTracker gpsTracker = GPSTracker.getTracker(getMyApp());

        if (getMyApp().getSessionHandler().trackLocation()) {
            try {
                // Runs started with the "login" extra never track location. They only log the
                // configured window.
                if (!(intent.getBooleanExtra("login", false)) && gpsTracker.shouldTrack()) {
                    batteryLevel(getMyApp());
                    gpsTracker.track();
                } else {
                    Calendar nowCal = Calendar.getInstance();

                    int startTime = CommonUtils.toInt(getMyApp().getSessionHandler().getStringValue("startTime"), 0);
                    int endTime = CommonUtils.toInt(getMyApp().getSessionHandler().getStringValue("endTime"), 0);
                    int currentTime = CommonUtils.toInt(CommonUtils.formatTime(nowCal.getTime()));
                    getMyApp().log("Location tracking is SKIP - Start-" + startTime + " :end-" + endTime + ": Current-" + currentTime);
                }
            } catch (Throwable throwable) {
                getMyApp().log("Error while tracking location", throwable);
            }
        } else {
            getMyApp().log("Location traacking is OFF");
        }

        try {
            // Runs started with "notf" skip the attendance reminder.
            if (!(intent.getBooleanExtra("notf", false))) {
                gpsTracker.remindAttendance();
            }
        } catch (Throwable throwable) {
            getMyApp().log("Error while showing Reminder", throwable);
        }
        long lastSyncStartTime = getMyApp().getSessionHandler().getLongValue("syncStarted");
        long currentTimeMillis = System.currentTimeMillis();
        long n1 = (currentTimeMillis - lastSyncStartTime);

        if (n1 <= TimeUnit.MINUTES.toMillis(5)) {
            return;
        }
        // a failure before the sync result is stored shows no notification
        boolean notify = false;
        boolean isSyncPage = false;
        try {
            getMyApp().getSessionHandler().putValue("syncStarted", currentTimeMillis);
            SyncResult syncResult = sync();
            // Connectivity is checked only after sync() has run. When offline, the result is
            // logged with inet 0 and the method returns before notify is set. The finally block
            // still runs.
            if (!HttpUtils.isOnline(getMyApp())) {
                orderNotification();
                syncResult.setInet(0);
                getDbService().insertupdateSyncLog(syncResult);

                // The background-connectivity timestamp is recorded whether or not the device is
                // online.
                getMyApp().getSessionHandler().putValue("inet_background", "" + System.currentTimeMillis());
                getMyApp().log("******************** Internet not Available - ");
                return;
            } else {
                getMyApp().getSessionHandler().putValue("inet_background", "" + System.currentTimeMillis());
            }
            notify = true;
            isSyncPage = true;
            Boolean syncRunning = getMyApp().getSessionHandler().getBooleanValue("synchronizing");
            getMyApp().debug("Sync>>" + syncRunning);
            message.append("");
            getDbService().insertupdateSyncLog(syncResult);

            if (!syncResult.isStatus()) {
                message.append("Sync Fail.\n");
            } else {
                // A successful sync makes the notification open MainActivity. A failed one leaves
                // it opening SyncActivity.
                isSyncPage = false;
                message.append(context.getString(R.string.prx_synchronization_completed));
                getMyApp().getSessionHandler().putValue("error", "");

                // The broadcast is sent only while the app is in the foreground. Any failure is
                // ignored so it cannot turn a completed sync into a failure.
                if (App.foreground) {
                    try {
                        context.sendBroadcast(new Intent("com.garvitro.prx.SYNC"));
                    } catch (Throwable ignore) {
                    }
                }
            }
        } catch (NetworkErrorException networkError) {
            // Network errors record the reason under "error" but add nothing to the notification
            // text.
            getMyApp().log("******************** Network Error - ", networkError);
            getMyApp().getSessionHandler().putValue("error", "Network Issue \n" + networkError.getMessage());

        } catch (NetworkException networkError) {
            getMyApp().log("******************** Network Error - ", networkError);
            getMyApp().getSessionHandler().putValue("error", "Network Issue \n" + networkError.getMessage());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            getMyApp().getSessionHandler().putValue("error", CommonUtils.toString(throwable));
            getMyApp().log("Error while Sync", throwable);
            message.append("Sync Fail.\n");
        } finally {
            try {
                // Cleared on every exit path, including the offline return, so the next run is not
                // held back by the 5-minute guard.
                getMyApp().getSessionHandler().putValue("syncStarted", 0L);
                Calendar cal2 = Calendar.getInstance();
                getMyApp().getSessionHandler().putValue("lastattempt",
                        CommonUtils.formatDateForDisplay(cal2.getTime(), "yyyyMMddHHmm"));
                // A notification is posted only when the run was started with the "notf" extra and
                // got past the online check.
                if (notify && intent.getBooleanExtra("notf", false)) {
                    PendingIntent pendingIntent = PendingIntent.getActivity(getMyApp(), 0,
                            new Intent(getMyApp(), isSyncPage ? SyncActivity.class : MainActivity.class),
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    showSyncNotification(getMyApp(), message.toString(), pendingIntent);
                }
            } catch (Throwable throwable) {
                getMyApp().log("Fail to Publish Notification ", throwable);
            }
            orderNotification();
            getMyApp().log("******************** Sync Finished - " + CommonUtils.formatDateForDisplay(cal.getTime(), "dd/MM/yyyy HH:mm a"));
            getMyApp().releaseConnection(hashCode());
        }
    }

    /**
     * Background variant of startService. It registers no alarm, handles no brochure or intent
     * extras, shows no sync notification and calls uploadAsync() instead of sync(). It reads the
     * "syncStarted" stamp but never sets it.
     */
    public void startServiceBackGround() {
        Calendar cal = Calendar.getInstance();

        getMyApp().log("******************** Sync Starting - " + CommonUtils.formatDateForDisplay(cal.getTime(), "dd/MM/yyyy HH:mm a"));
        if (TextUtils.isEmpty(getMyApp().getSessionHandler().getUserName()) || TextUtils.isEmpty(getMyApp().getSessionHandler().getToken())) {
            try {
                Boolean logout = getMyApp().getSessionHandler().getBooleanValue("logout");
                String deviceId = getMyApp().getSessionHandler().getStringValue("deviceId");
                int userId = getMyApp().getSessionHandler().getIntValue("lastuser_id");
                if (logout) {
                    getMyApp().log("******************** performing logout from server  ");
                    logout(deviceId, userId);
                }
            } catch (Exception exception) {
                getMyApp().log(exception.toString());
            }
            getMyApp().log("******************** Sync Skip becuse of Invalid user - ");
            return;
        }
        if (TextUtils.isEmpty(getMyApp().getSessionHandler().getUserName()) || TextUtils.isEmpty(getMyApp().getSessionHandler().getToken())) {
            getMyApp().log("******************** Sync Skip becuse of Invalid user - ");
            return;
        }
        try {
            birthdayAnniversayNotf();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        StringBuilder message = new StringBuilder();
        GPSTracker gpsTracker = GPSTracker.getTracker(getMyApp());

        if (getMyApp().getSessionHandler().trackLocation()) {
            try {
                if (gpsTracker.shouldTrack()) {
                    batteryLevel(getMyApp());
                    gpsTracker.track();
                } else {
                    Calendar nowCal = Calendar.getInstance();

                    int startTime = CommonUtils.toInt(getMyApp().getSessionHandler().getStringValue("startTime"), 0);
                    int endTime = CommonUtils.toInt(getMyApp().getSessionHandler().getStringValue("endTime"), 0);
                    int currentTime = CommonUtils.toInt(CommonUtils.formatTime(nowCal.getTime()));
                    getMyApp().log("Location tracking is SKIP - Start-" + startTime + " :end-" + endTime + ": Current-" + currentTime);
                }
            } catch (Throwable throwable) {
                getMyApp().log("Error while tracking location", throwable);
            }
        } else {
            getMyApp().log("Location traacking is OFF");
        }

        try {
            gpsTracker.remindAttendance();
        } catch (Throwable throwable) {
            getMyApp().log("Error while showing Reminder", throwable);
        }
        long lastSyncStartTime = getMyApp().getSessionHandler().getLongValue("syncStarted");
        long n1 = (System.currentTimeMillis() - lastSyncStartTime);

        if (n1 <= TimeUnit.MINUTES.toMillis(5)) {
            return;
        }
        if (!HttpUtils.isOnline(getMyApp())) {
            orderNotification();
            getMyApp().getSessionHandler().putValue("inet_background", "" + System.currentTimeMillis());
            getMyApp().log("******************** Internet not Available - ");
            return;
        } else {
            uploadAsync();
            getMyApp().getSessionHandler().putValue("inet_background", "" + System.currentTimeMillis());
        }
        message.append("");
    }
}
