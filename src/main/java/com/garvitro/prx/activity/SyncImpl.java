/*
 * Keeps the app's local database and the remote server in step, in both directions. A run is
 * started by an alarm or service intent through startService. It checks the session, schedules the
 * next alarm, records location and shows reminders, then calls sync(). sync() first uploads master
 * data (areas and new, edited or deleted parties), then the queued transaction records in batches,
 * then file attachments, and finally downloads server data in up to ten paged rounds. Each
 * downloaded reply is a list of typed arrays that downloadMasterData hands to a matching processX
 * method; most of these replace rows through DbInvoker, and the static parseX helpers turn JSON
 * into model beans. Runs share state through session values such as syncStarted, lastSyncTime,
 * updateTime, pending, error, newparty and NEXT_SCHEDULE. Database access is borrowed under this
 * instance's hashCode and given back at the end of startService.
 */
package com.garvitro.prx.activity;

import android.accounts.NetworkErrorException;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import com.garvitro.prx.R;
import com.garvitro.prx.app.App;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.db.mapper.IntMapper;
import com.garvitro.prx.exception.FunctionalException;
import com.garvitro.prx.exception.NetworkException;
import com.garvitro.prx.model.AlertBean;
import com.garvitro.prx.model.AreaMaster;
import com.garvitro.prx.model.Attendance;
import com.garvitro.prx.model.BrandBean;
import com.garvitro.prx.model.Broadcast;
import com.garvitro.prx.model.BrochureBean;
import com.garvitro.prx.model.BrochureFileBean;
import com.garvitro.prx.model.BrochureTracking;
import com.garvitro.prx.model.CRMActivity;
import com.garvitro.prx.model.CRMSetup;
import com.garvitro.prx.model.Campaign;
import com.garvitro.prx.model.CampaignParty;
import com.garvitro.prx.model.CampaignUser;
import com.garvitro.prx.model.ClientTarget;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.Contacts;
import com.garvitro.prx.model.DCR;
import com.garvitro.prx.model.DcrAppParam;
import com.garvitro.prx.model.DcrContact;
import com.garvitro.prx.model.DcrProduct;
import com.garvitro.prx.model.DeliveryArea;
import com.garvitro.prx.model.DiscountPolicy;
import com.garvitro.prx.model.ErrorBean;
import com.garvitro.prx.model.ExpenseReportBean;
import com.garvitro.prx.model.ExpensesBean;
import com.garvitro.prx.model.Field;
import com.garvitro.prx.model.FormField;
import com.garvitro.prx.model.GiftBean;
import com.garvitro.prx.model.HelpBean;
import com.garvitro.prx.model.HolidayBean;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.Invoice;
import com.garvitro.prx.model.Issue;
import com.garvitro.prx.model.LocationTracking;
import com.garvitro.prx.model.MissedVisitBean;
import com.garvitro.prx.model.MissingDcr;
import com.garvitro.prx.model.MyCampaignBean;
import com.garvitro.prx.model.MyGiftBean;
import com.garvitro.prx.model.News;
import com.garvitro.prx.model.OrderFiles;
import com.garvitro.prx.model.OrderHistoryBean;
import com.garvitro.prx.model.OrderHistoryProductBean;
import com.garvitro.prx.model.PartiesCRMBean;
import com.garvitro.prx.model.PartyCheckInBean;
import com.garvitro.prx.model.PartyInvoiceBean;
import com.garvitro.prx.model.PartyLocationBean;
import com.garvitro.prx.model.PartyMappingBean;
import com.garvitro.prx.model.PartyOrder;
import com.garvitro.prx.model.PartyOrderDetail;
import com.garvitro.prx.model.PartyPaymentBean;
import com.garvitro.prx.model.PartyTargetBean;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.PartyVisitBean;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.model.ProductAnalysisBean;
import com.garvitro.prx.model.ProductPrice;
import com.garvitro.prx.model.QuestionBean;
import com.garvitro.prx.model.QuestionOptionBean;
import com.garvitro.prx.model.RxProductBean;
import com.garvitro.prx.model.RxReportBean;
import com.garvitro.prx.model.SalesBean;
import com.garvitro.prx.model.SalesReportBean;
import com.garvitro.prx.model.StockBean;
import com.garvitro.prx.model.StockPostionBean;
import com.garvitro.prx.model.StringValue;
import com.garvitro.prx.model.StudyMaterialBean;
import com.garvitro.prx.model.SurveyBean;
import com.garvitro.prx.model.SurveyParty;
import com.garvitro.prx.model.SurveyResponse;
import com.garvitro.prx.model.Target;
import com.garvitro.prx.model.TestPaperBean;
import com.garvitro.prx.model.TestQuestionBean;
import com.garvitro.prx.model.TestQuestionOptionBean;
import com.garvitro.prx.model.TestResultBean;
import com.garvitro.prx.model.TourPlanBean;
import com.garvitro.prx.model.TranningModuleBean;
import com.garvitro.prx.model.TravelAllowanceBean;
import com.garvitro.prx.model.TravelRate;
import com.garvitro.prx.model.User;
import com.garvitro.prx.model.UserPartyBean;
import com.garvitro.prx.model.UserVisitBean;
import com.garvitro.prx.model.VisitHistoryBean;
import com.garvitro.prx.model.VisitProductBean;
import com.garvitro.prx.model.WorkType;
import com.garvitro.prx.model.WorkTypeENUM;
import com.garvitro.prx.model.WorkTypeProduct;
import com.garvitro.prx.model.WorkWith;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.JsonResponse;
import com.garvitro.prx.util.general.StringPair;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import javax.net.ssl.HttpsURLConnection;
import jonas.tool.saveForOffline.PageSaver;
import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncImpl {
    /**
     * Holds the same number as the literal job id that scheduleJob passes to JobInfo.Builder and
     * that ensureJobRunning looks for among pending jobs. All three places must keep one value;
     * otherwise ensureJobRunning would not recognise the job it scheduled and would schedule it
     * again on every call.
     */
    private static final int JOB_ID = 123_456_789;
    /**
     * Base time for logTime. start() sets it and each logTime call moves it forward, so every
     * logged figure covers only the span since the previous mark, not the whole download.
     */
    private long startTime = 0L;
    Set<String> objectToSync = new HashSet<>();
    Set<String> moreItems = new HashSet<>();
    /**
     * Checked at the start of sync(), which returns an empty result while it is true. sync() sets
     * it back to false in its finally block on every exit, whether the run returned normally or
     * threw.
     */
    boolean syncInProcess = false;
    /**
     * Application object that supplies session values, logging, resources, system services and the
     * database connection borrowed under this instance's key.
     */
    App context;

    /* All HTTPS connections use a socket factory without SSLv3 */
    static {
        // setDefaultSSLSocketFactory is process-wide and this block runs once, when the class is
        // first loaded. From then on every HttpsURLConnection created anywhere in the app uses
        // NoSSLv3Factory, not only the connections opened by this class.
        HttpsURLConnection.setDefaultSSLSocketFactory(new NoSSLv3Factory());
    }

    public SyncImpl(App app) {
        this.context = app;
    }

    /**
     * Connections are handed out per key, and this instance always passes its own hashCode.
     * startService passes the same key to releaseConnection in its finally block, so every
     * getDbService call made during one run shares that key.
     */
    protected DbInvoker getDbService() {
        return context.getDbService(hashCode());
    }

    private void start() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Logs the message with the milliseconds since the last start() or logTime call, then restarts
     * the clock. For example, after start() at 1000 ms, logTime("TP") at 1350 ms writes "TP 350",
     * and the next call measures from 1350.
     */
    private void logTime(String message) {
        getMyApp().log(message + " " + (System.currentTimeMillis() - startTime));
        startTime = System.currentTimeMillis();
    }

    /**
     * Reminds the user about orders that have waited in the sync queue for more than 30 minutes.
     * It runs on the offline path of startService and again at the end of every run that entered
     * the main try block.
     */
    public void orderNotification() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, -30);
        // The cutoff goes to SQL as the string produced by formatDateForDisplay. The sync table
        // must therefore store timestamps in the same format, or the < comparison will not mean
        // "earlier than".
        String date = CommonUtils.formatDateForDisplay(cal.getTime());
        int orders = getDbService().executeSelectOne("Select count(1) from sync where type='order' and timestamp < ?", new String[]{date}, new IntMapper());
        // Nothing is posted when the count is zero, and an order notification that is already
        // showing is not removed here either.
        if (orders > 0) {
            Intent openAppIntent = new Intent(context, MainActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse and refresh one
            // PendingIntent, and that intent opens MainActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            String message = orders + " Orders waiting for sync!! please enable connectivity.";
            // showOrderNotification posts under id 1, the same id showSyncNotification uses, so
            // whichever is posted last replaces the other.
            showOrderNotification(context, message, pendingIntent);
        }
    }

    private App getMyApp() {
        return context;
    }

    /**
     * Entry point for one service run; the intent picks the branch. Party mapping and realtime
     * uploads return before any session check. The brochure flag returns after the alarm is
     * registered. Every other run goes through the birthday check, location tracking, the
     * attendance reminder and a full sync guarded by the five-minute syncStarted window.
     */
    public void startService(Intent intent) {
        Calendar cal = Calendar.getInstance();
        // The partyIds extra is a comma-separated list. Each entry is converted with
        // CommonUtils.toLong and then fetched and saved on its own; fetchPartyInfo logs its own
        // failures, so one bad party does not stop the others.
        if (intent != null && "partymapping".equalsIgnoreCase(intent.getAction())) {
            String[] partyIds = intent.getStringExtra("partyIds").split(",");
            for (String id : partyIds) {
                fetchPartyInfo(CommonUtils.toLong(id));
            }
            return;
        }
        // A realtime run sends one queued record, whose id and type come from the extras, through
        // uploadRealTime. Errors are only logged, and the run returns without the session check,
        // the alarm, tracking or any notification.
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
        // A sync needs both a user name and a token. If a logout was left pending, it is sent now
        // with the stored device id and user id, and the run then stops whether or not that logout
        // succeeded.
        if (TextUtils.isEmpty(getMyApp().getSessionHandler().getUserName()) || TextUtils.isEmpty(getMyApp().getSessionHandler().getToken())) {
            try {
                Boolean logout = getMyApp().getSessionHandler().getBooleanValue("logout");
                String deviceId = getMyApp().getSessionHandler().getStringValue("deviceId");
                int userId = getMyApp().getSessionHandler().getIntValue("userId");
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
        // The next alarm is requested 15 minutes ahead before any other work, so a crash or an
        // early return later in this run still leaves a next run scheduled. registerNext may keep
        // an alarm that is already pending and due sooner.
        try {
            registerNextAlarm();
        } catch (Throwable throwable) {
            getMyApp().log("Error while seting alarm", throwable);
        }

        // A brochure run only downloads files and returns. A bId of 0, the default when the extra
        // is absent, makes downLoadFiles handle every brochure; a positive id limits it to that
        // local brochure.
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
            // Shows at most one birthday or anniversary summary per day. Its failures are caught
            // here so they cannot stop the sync.
            birthdayAnniversayNotf();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        StringBuilder message = new StringBuilder();
        // The same tracker serves both the location fix below and the attendance reminder further
        // down.
        GPSTracker gpsTracker = GPSTracker.getTracker(getMyApp());

        if (getMyApp().getSessionHandler().trackLocation()) {
            try {
                // A run started by login skips the location fix, and shouldTrack decides for all
                // other runs. The battery level is written to the session right before each fix is
                // taken.
                if (!(intent.getBooleanExtra("login", false)) && gpsTracker.shouldTrack()) {
                    batteryLevel(getMyApp());
                    gpsTracker.track();
                } else {
                    Calendar nowCal = Calendar.getInstance();

                    // These locals shadow the startTime field. They hold the tracking window
                    // strings saved by processUser and are read here only to explain the skip in
                    // the log.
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
            // Runs started for a notification, marked by the notf extra, do not show the
            // attendance reminder.
            if (!(intent.getBooleanExtra("notf", false))) {
                gpsTracker.remindAttendance();
            }
        } catch (Throwable throwable) {
            getMyApp().log("Error while showing Reminder", throwable);
        }
        // syncStarted holds the start time of a run in progress and is reset to 0 in the finally
        // block below, so a value under five minutes old means another run is active. Example: a
        // run that started at 10:00:00 blocks a call at 10:03:00, since 180000 ms ≤ 300000 ms. A
        // value left behind by a killed run stops blocking once five minutes have passed.
        long lastSyncStartTime = getMyApp().getSessionHandler().getLongValue("syncStarted");
        long currentTimeMillis = System.currentTimeMillis();
        long n1 = (currentTimeMillis - lastSyncStartTime);

        // Returns from here and above happen outside the try block. They store no sync log, post
        // no notification and do not call releaseConnection.
        if (n1 <= TimeUnit.MINUTES.toMillis(5)) {
            return;
        }
        // a failure before the sync result is stored shows no notification
        boolean notify = false;
        boolean isSyncPage = false;
        try {
            // Written before sync() starts, so an overlapping call finds this run inside the
            // five-minute window above.
            getMyApp().getSessionHandler().putValue("syncStarted", currentTimeMillis);
            // sync() runs before the connectivity check. When offline it only sets online=false
            // and missedCycle=true and returns a fresh result, which is then stored below with
            // inet set to 0.
            SyncResult syncResult = sync();
            // Offline path. The return is inside the try, so the finally block still resets
            // syncStarted, records lastattempt and releases the connection. notify is still false
            // at that point, so no sync notification appears.
            if (!HttpUtils.isOnline(getMyApp())) {
                orderNotification();
                syncResult.setInet(0);
                getDbService().insertupdateSyncLog(syncResult);

                getMyApp().getSessionHandler().putValue("inet_background", "" + System.currentTimeMillis());
                getMyApp().log("******************** Internet not Available - ");
                return;
            } else {
                getMyApp().getSessionHandler().putValue("inet_background", "" + System.currentTimeMillis());
            }
            // From here on, a failure still produces a notification when the intent carried
            // notf=true, and by default that notification opens SyncActivity.
            notify = true;
            isSyncPage = true;
            // The synchronizing flag is only logged; nothing in this method depends on it.
            Boolean syncRunning = getMyApp().getSessionHandler().getBooleanValue("synchronizing");
            getMyApp().debug("Sync>>" + syncRunning);
            message.append("");
            // The sync result is stored whether the run succeeded or failed. uploadSyncLogErrors
            // sends these rows on a later run and deletes them after a successful save.
            getDbService().insertupdateSyncLog(syncResult);

            // downloadMasterData sets the status: true on a successful or skipped round, false
            // when the server reported an error.
            if (!syncResult.isStatus()) {
                message.append("Sync Fail.\n");
            } else {
                isSyncPage = false;
                message.append(context.getString(R.string.prx_synchronization_completed));
                getMyApp().getSessionHandler().putValue("error", "");

                // Only an app in the foreground gets the refresh broadcast. A failing
                // sendBroadcast is ignored because the sync itself has already succeeded.
                if (App.foreground) {
                    try {
                        context.sendBroadcast(new Intent("com.garvitro.prx.SYNC"));
                    } catch (Throwable ignore) {
                    }
                }
            }
        } catch (NetworkErrorException networkError) {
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
            // Runs for every path that entered the try, including the offline return. syncStarted
            // goes back to 0 so the next run is not blocked, and lastattempt is stored as
            // yyyyMMddHHmm.
            try {
                getMyApp().getSessionHandler().putValue("syncStarted", 0L);
                Calendar cal2 = Calendar.getInstance();
                getMyApp().getSessionHandler().putValue("lastattempt",
                        CommonUtils.formatDateForDisplay(cal2.getTime(), "yyyyMMddHHmm"));
                // A notification is posted only when the run got past the online check and the
                // intent carried notf=true. Its target is SyncActivity after a failure and
                // MainActivity after a success.
                if (notify && intent.getBooleanExtra("notf", false)) {
                    PendingIntent pendingIntent = PendingIntent.getActivity(getMyApp(), 0,
                            new Intent(getMyApp(), isSyncPage ? SyncActivity.class : MainActivity.class),
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    showSyncNotification(getMyApp(), message.toString(), pendingIntent);
                }
            } catch (Throwable throwable) {
                getMyApp().log("Fail to Publish Notification ", throwable);
            }
            // Runs on every path through the try block. The offline path therefore calls
            // orderNotification twice, and the second post, under the same id 1, replaces the
            // first.
            orderNotification();
            getMyApp().log("******************** Sync Finished - " + CommonUtils.formatDateForDisplay(cal.getTime(), "dd/MM/yyyy HH:mm a"));
            // Gives back the connection borrowed through getDbService during this run, using the
            // same hashCode key.
            getMyApp().releaseConnection(hashCode());
        }
    }

    /**
     * Lighter variant with no intent. It performs the same session check, birthday check, tracking
     * and reminder, but registers no alarm, has no brochure branch and never downloads. When
     * online it starts uploadAsync, which uploads master and queued data on the AsyncTask thread
     * pool and returns at once.
     */
    public void startServiceBackGround() {
        Calendar cal = Calendar.getInstance();

        getMyApp().log("******************** Sync Starting - " + CommonUtils.formatDateForDisplay(cal.getTime(), "dd/MM/yyyy HH:mm a"));
        if (TextUtils.isEmpty(getMyApp().getSessionHandler().getUserName()) || TextUtils.isEmpty(getMyApp().getSessionHandler().getToken())) {
            try {
                Boolean logout = getMyApp().getSessionHandler().getBooleanValue("logout");
                String deviceId = getMyApp().getSessionHandler().getStringValue("deviceId");
                int userId = getMyApp().getSessionHandler().getIntValue("userId");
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
                // Unlike startService there is no login flag here, so only shouldTrack decides
                // whether a fix is taken.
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
        // Reads syncStarted the way startService does but never writes it. A background upload
        // therefore does not block a later startService run, and the two can overlap.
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
            // uploadAsync returns immediately, and the upload keeps running on a pool thread after
            // this method ends. Its errors are swallowed inside SaveTask.
            uploadAsync();
            getMyApp().getSessionHandler().putValue("inet_background", "" + System.currentTimeMillis());
        }
        message.append("");
    }

	/**
	 * Sync with server
	 */
	public SyncResult sync() throws Exception {
		// sync() runs its phases in a fixed order: master data first, so parties get server ids
		// before other records refer to them, then queued transactions, then attachments, then the
		// paged download. A failure in either upload phase returns the result without downloading.
		// Because of that early return, e can only be rethrown at the end when it came from the
		// attachment phase, and even then only after the download and the error-log upload have
		// finished.
		Exception e = null;
		try {
			String userName = context.getSessionHandler().getUserName();
			String token = context.getSessionHandler().getToken();
			SyncResult result = new SyncResult();

			// Offline: missedCycle records that this cycle was skipped, and the fresh result is
			// returned with nothing filled in.
			if (!HttpUtils.isOnline(context)) {
				context.getSessionHandler().putValue("online", false);
				context.getSessionHandler().putValue("missedCycle", true);
				context.log("No Internet ");
				return result;
			}
			context.getSessionHandler().putValue("missedCycle", false);
			if (syncInProcess) {
				context.log("Sync In process ");
				return result;
			}

			// When the server cannot be reached and no token is stored, System.exit(0) ends the
			// whole process; the return after it does not run.
			if (!new HttpUtils(context).isServerAvaiable() && CommonUtils.isEmpty(context.getSessionHandler().getToken())) {
				context.log("user is forced logged out from app");
				System.exit(0);
				return result;
			}
			boolean ok = false;

			try {
				context.log("Uploading Master Data to Server ");
				// Areas, new parties, edited parties and deleted parties are sent one record at a
				// time. An area failure throws and stops all later master records, and the catch
				// below records that failure.
				ok = uploadMasterDataToServer(result);
				if (!ok) {
					context.log("Fail to save party " + result.getError());
					context.getSessionHandler().putValue("error", result.getError());
				}
			} catch (Exception ex) {
				e = ex;
				result.setError(CommonUtils.toString(e));
				// Error logs are sent at once, so the server learns of the failure even though
				// this run returns before the download.
				uploadSyncLogErrors(userName, token, result);
				context.log("Fail to upload Master data " + e.getMessage());
			}

			try {
				context.log("Uploading Data to Server ");
				// Queued records go out in batches of 10. lastSyncTime is written as soon as they
				// are all saved, before the download has run.
				uploadDataToServer(result);
				context.getSessionHandler().putValue("lastSyncTime", System.currentTimeMillis());
			} catch (Exception ex) {
				e = ex;
				result.setError(CommonUtils.toString(e));
				try {
					// Nested try so that a failure while reporting errors cannot hide the upload
					// failure being handled.
					this.uploadSyncLogErrors(userName, token, result);
				} catch (Throwable ex2) {
					context.log("Fail to upload log errors", ex2, false);
				}
				context.log("Fail to upload data " + e.getMessage(), e, true);
				ok = false;
			}

			// A failure in either upload ends the sync here, before attachments and download, and
			// the queued work stays for the next run.
			if (!ok) {
				return result;
			}

			try {
				context.log("uploading Attachements -  ");
				// Attachments are sent after queued records so that the orders and parties they
				// refer to already have server ids. uploadFile skips files whose party or order is
				// still known only locally.
				this.uploadAttachmentData();
			} catch (Exception ex) {
				e = ex;
			}
			// Clears any error left by an earlier run once the uploads are through.
			context.getSessionHandler().putValue("error", "");
			// The download cursor resumes from the session value pending. Paging that was
			// interrupted by a crash or a failure therefore continues where it stopped instead of
			// starting over.
			result.setMoreItem(context.getSessionHandler().getStringValue("pending"));
			// At most 10 download rounds per sync. Each round writes the server's more cursor back
			// to pending, and the loop ends as soon as the cursor is empty. A round that fails on
			// the server keeps the old cursor, so a non-empty cursor is simply retried in the next
			// round.
			for (int i = 0; i < 10; i++) {
				try {
					context.log("Downloading Data -  " + result.getMoreItem());
					downloadMasterData(result, result.getMoreItem());
					context.getSessionHandler().putValue("pending", result.getMoreItem());

					if (CommonUtils.isEmpty(result.getMoreItem())) {
						break;
					}

				} catch (Exception ex) {
					context.log(ex.getMessage(), ex);
					this.uploadSyncLogErrors(userName, token, result);
					// A thrown download error ends the sync after the error logs are sent, and the
					// finally block still clears syncInProcess.
					throw ex;
				}
			}
			try {
				context.log("uploading Error logs -  ");
				this.uploadSyncLogErrors(userName, token, result);
			} catch (Exception ex) {
				// Failures while sending the error logs are only logged and do not change the
				// result.
				context.log("Fail to upload error log " + ex.getMessage());
			}
			context.log("Sync finished status  -  " + result.isStatus());
			// lastSyncTime is refreshed once more here, but only when the last download round
			// succeeded.
			if (result.isStatus()) {
				context.getSessionHandler().putValue("lastSyncTime", System.currentTimeMillis());
			}

			// Reached only when the attachment phase failed, since either upload failure has
			// already returned above.
			if (e != null) {
				throw e;
			}
			return result;
		} finally {
			syncInProcess = false;

		}
	}

	/**
	 * Download Master data from server and insert into local db
	 */
	public SyncResult downloadMasterData(SyncResult result, String more) throws Exception {
		// Posts one download request and applies each typed array in the reply to the local
		// database. The result carries the next page cursor in moreItem, and status true when the
		// server answered successfully. Offline, the result is returned unchanged.
		if (!HttpUtils.isOnline(context)) {
			context.log("OFFLINE");
			return result;
		}

		// The version code is sent as v along with the update time, the device type, the report
		// list and the paging cursor.
		int currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		JsonResponse json = null;
		long start = System.currentTimeMillis();

		// Each check decides whether its report is due: the plan after three hours or on a new
		// day, targets as Target.fetchTarget decides, and attendance once per calendar day.
		boolean planData = fetchPlanReport(context);
		boolean targetData = Target.fetchTarget(context);
		boolean attendanceData = fetchAttendance(context);

		// reportReq lists only the reports that are due. Example: plan due, target not due and
		// attendance due gives "plan,attendance"; nothing due gives an empty string.
		String reportReq = "";
		if (planData) {
			reportReq = "plan";
			// The cached plan is dropped when a fresh one is requested, so a reply whose planToday
			// array is missing or empty leaves no stale plan behind.
			context.getSessionHandler().putValue("REPORT_PLAN_DATA", null);
		}

		if (targetData) {
			if (reportReq.length() > 0)
				reportReq += ",";
			reportReq += "target";
		}

		if (attendanceData) {
			if (reportReq.length() > 0)
				reportReq += ",";
			reportReq += "attendance";
		}

		context.log("Download TS=" + context.getSessionHandler().getLastSyncTime() + ",more:" + more + ",v=" + currentVersion);
		json = new HttpUtils(context).postSecure("/ws/sync/getData", //
				new StringPair("updateTime", "" + context.getSessionHandler().getLastSyncTime()),//
				new StringPair("deviceType", "android"), new StringPair("v", "" + currentVersion), new StringPair("reportReq", reportReq),
				new StringPair("more", more));

		// Only the network time counts as download time; the processing time of each handler is
		// logged separately below.
		result.setDownloadTime(System.currentTimeMillis() - start);
		DbInvoker db = getDbService();
		if (json.isSucess()) { // if success then data json
			start();
			// A skip reply means the server has nothing new. The new updateTime is stored and the
			// round counts as a success, but moreItem is left as it was, so sync() stores the same
			// cursor again.
			if (!json.isNull("skip") && json.getBoolean("skip")) {
				context.getSessionHandler().putValue("error", "");
				context.getSessionHandler().putValue("lastSyncTime", System.currentTimeMillis());
				long updateTime = json.getLong("updateTime");
				context.getSessionHandler().putValue("updateTime", updateTime);
				result.setStatus(true);
				return result;
			}
			start = System.currentTimeMillis();
			// Each element is an object with type and data. When the list is missing nothing is
			// applied, but updateTime and the cursor are still read from the reply.
			JSONArray array = json.getResponseListObject();
			if (array != null) {
				String objs = "";
				long mStart;
				String type;
				long elapsedTime;
				long totalTime = 0;
				// Arrays are applied in the order the server sends them. An exception in any
				// handler abandons the rest of the round and reaches sync() as a thrown download
				// error.
				for (int j = 0; j < array.length(); j++) {
					mStart = System.currentTimeMillis();
					type = array.getJSONObject(j).getString("type");
					objs += " " + type;
					JSONArray jsonArray = array.getJSONObject(j).getJSONArray("data");
					// Type names are matched ignoring case, and a type with no branch here is
					// skipped without a log entry.
					if (type.equalsIgnoreCase("user")) {
						processUser(jsonArray, db);
					} else if (type.equalsIgnoreCase("holiday")) {
						processHolidayCalendar(jsonArray, db);
					} else if (type.equalsIgnoreCase("planToday")) {
						savePlanReport(context, jsonArray);
					} else if (type.equalsIgnoreCase("targets")) {
						Target.saveTarget(context, jsonArray);
					} else if (type.equalsIgnoreCase("attendance")) {
						processAttendance(jsonArray, db);
					} else if (type.equalsIgnoreCase("partyList")) {
						processParty(jsonArray, db);
					} else if (type.equalsIgnoreCase("product")) {
						processProduct(jsonArray, db);
					} else if (type.equalsIgnoreCase("grades")) {
						processGrade(jsonArray, db);
					} else if (type.equalsIgnoreCase("WorkType")) {
						processWorkType(jsonArray, db);
					} else if (type.equalsIgnoreCase("broadcast")) {
						processBroadcast(jsonArray, db);
					} else if (type.equalsIgnoreCase("dcrReq")) {
						processAppParam(jsonArray, db);
					} else if (type.equalsIgnoreCase("areas")) {
						processArea(jsonArray, db);
					} else if (type.equalsIgnoreCase("tourPlan")) {
						processTourPlan(jsonArray, db);
					} else if (type.equalsIgnoreCase("order")) {
						processOrder(jsonArray, db);
					} else if (type.equalsIgnoreCase("UserArea")) {
						processUserArea(jsonArray, db);
					} else if (type.equalsIgnoreCase("dcr")) {
						processDcr(jsonArray, db);
					} else if (type.equalsIgnoreCase("gift")) {
						processGift(jsonArray, db);
					} else if (type.equalsIgnoreCase("alert")) {
						processAlert(jsonArray, db);
					} else if (type.equalsIgnoreCase("orderStatus")) {
						processOrderStatus(jsonArray, db);
					} else if (type.equalsIgnoreCase("broucher")) {
						processBroucher(jsonArray, db);
					} else if (type.equalsIgnoreCase("team")) {
						processTeam(jsonArray, db);
					} else if (type.equalsIgnoreCase("access")) {
						processAccess(jsonArray, db);
					} else if (type.equalsIgnoreCase("fields")) {
						processFields(jsonArray, db);
					} else if (type.equalsIgnoreCase("formFields")) {
						processFormFields(jsonArray, db);
					} else if (type.equalsIgnoreCase("partyInvoice")) {
						processPartyInvoice(jsonArray, db);
					} else if (type.equalsIgnoreCase("survey")) {
						processSurvey(jsonArray, db);
					} else if (type.equalsIgnoreCase("surveyparty")) {
						processSurveyparty(jsonArray, db);
					} else if (type.equalsIgnoreCase("partytype")) {
						processPartytype(jsonArray, db);
					} else if (type.equalsIgnoreCase("news")) {
						processNews(jsonArray, db);
					} else if (type.equalsIgnoreCase("expList")) {
						processExpenseList(jsonArray, db);
					} else if (type.equalsIgnoreCase("expenseType")) {
						processExpenses(jsonArray, db);
					} else if (type.equalsIgnoreCase("stocks")) {
						processStocks(jsonArray, db);
					} else if (type.equalsIgnoreCase("workWith")) {
						processWorkWith(jsonArray, db);
					} else if (type.equalsIgnoreCase("missingDcr")) {
						processMissingDcr(jsonArray, db);
					} else if (type.equalsIgnoreCase("specialisation")) {
						processSpecialisation(jsonArray, db);
					} else if (type.equalsIgnoreCase("qualifications")) {
						processQualifications(jsonArray, db);
					} else if (type.equalsIgnoreCase("preferredCallDays")) {
						processPreferredCallDays(jsonArray, db);
					} else if (type.equalsIgnoreCase("prefVisitTime")) {
						processPrefVisitTime(jsonArray, db);
					} else if (type.equalsIgnoreCase("paymentMode")) {
						processPaymentMode(jsonArray, db);
					} else if (type.equalsIgnoreCase("payeeBank")) {
						processPayee(jsonArray, db);
					} else if (type.equalsIgnoreCase("dow")) {
						processDow(jsonArray, db);
					} else if (type.equalsIgnoreCase("partyStatus")) {
						processPartyStatus(jsonArray, db);
					} else if (type.equalsIgnoreCase("stayAt")) {
						processStayAt(jsonArray, db);
					} else if (type.equalsIgnoreCase("productRemark")) {
						processRemarkName(jsonArray, db);
					} else if (type.equalsIgnoreCase("lastVisit")) {
						processLastVisits(jsonArray, db);
					} else if (type.equalsIgnoreCase("outstanding")) {
						processOutStanding(jsonArray, db);
					} else if (type.equalsIgnoreCase("travelAllowance")) {
						// travel allowance data is ignored
					} else if (type.equalsIgnoreCase("partytarget")) {
						processPartyTarget(jsonArray, db);
					} else if (type.equalsIgnoreCase("discountpolicy")) {
						processDiscountPolicy(jsonArray, db);
					} else if (type.equalsIgnoreCase("campaign")) {
						processCampaignMaster(jsonArray, db);
					} else if (type.equalsIgnoreCase("campaignParty")) {
						processCampaignParty(jsonArray, db);
					} else if (type.equalsIgnoreCase("issueType")) {
						processIssueType(jsonArray, db);
					} else if (type.equalsIgnoreCase("department")) {
						processDepartment(jsonArray, db);
					} else if (type.equalsIgnoreCase("issue")) {
						processIssue(jsonArray, db);
					} else if (type.equalsIgnoreCase("labels")) {
						processLables(jsonArray, db);
					} else if (type.equalsIgnoreCase("travelmode")) {
						processModeOfTravel(jsonArray, db);
					} else if (type.equalsIgnoreCase("travelfare")) {
						processTravelFare(jsonArray, db);
					} else if (type.equalsIgnoreCase("dcrunlock")) {
						processDcrUnlock(jsonArray, db);
					} else if (type.equalsIgnoreCase("lockstatus")) {
						// lockstatus carries a single number: 1 sets dcrlocked to true and any
						// other value sets it to false.
						context.getSessionHandler().putValue("dcrlocked", jsonArray.getInt(0) == 1);
					}

					// Only handlers slower than one second are logged and added to totalTime, so
					// the total leaves out all the faster handlers.
					elapsedTime = System.currentTimeMillis() - mStart;
					if (elapsedTime > 1000) {
						context.log("Time taken for " + type + " " + elapsedTime);
						Log.e("com.garvitro.prx", "Time taken for " + type + " " + elapsedTime);
						totalTime += elapsedTime;
					}

				}
				Log.e("com.garvitro.prx", "Time taken for " + totalTime);
				context.log("Time taken for total " + totalTime + " Objects - " + objs);

			}

			start();
			// Every successful reply must carry updateTime; getLong throws if it is missing.
			long updateTime = json.getLong("updateTime");

			// While the server reports more pages, the stored updateTime and lastSyncTime are left
			// as they were. Both move forward only with the page that carries no more value.
			if (!json.isNull("more")) {
				result.setMoreItem(json.getString("more"));

			} else {
				result.setMoreItem(null);
				context.getSessionHandler().putValue("updateTime", updateTime);
				context.getSessionHandler().putValue("lastSyncTime", System.currentTimeMillis());
			}
			result.setStatus(true);
			return result;

		} else {
			// On a server-side failure the server's message, or a generic text when it is empty,
			// becomes the session error and status is false. The cursor in result is left
			// unchanged.
			context.log(json.getMessage() + "  " + json.toString());
			if (!CommonUtils.isEmpty(json.getMessage())) {
				context.getSessionHandler().putValue("error", json.getMessage());
			} else {
				context.getSessionHandler().putValue("error", "Error While Sync");
			}
			result.setStatus(false);
			return result;
		}
	}

	/**
	 * Save user details and settings to session and database
	 * 
	 * @param jsonArray
	 *            User array
	 * @param db
	 *            database handler
	 * @throws JSONException
	 */
	public void processUser(JSONArray jsonArray, DbInvoker db) throws JSONException {
		// Only the first element is read. Server settings go into session keys one by one, and the
		// local User row is merged with the fresh ids, name, designation and HQ. Every getBoolean
		// and getString key without an isNull guard is required, so a reply missing one throws
		// JSONException and abandons the whole download round.
		JSONObject json = jsonArray.getJSONObject(0);
		if (json != null) {

			// The existing local user is updated rather than replaced, which keeps any fields this
			// method does not set.
			User user = db.getUser();
			if (user == null) {
				user = new User();
			}

			user.setRemoteId((int) json.getLong("userId"));
			context.getSessionHandler().putValue("mcr", json.getBoolean("mcr"));
			context.getSessionHandler().putValue("COMPANY_NAME", json.getString("companyName"));
			context.getSessionHandler().putValue("userId", json.getLong("userId"));
			// managerId is optional; when it is null, the previous session value and user field
			// stay as they were.
			if (!json.isNull("managerId")) {
				context.getSessionHandler().putValue("managerId", json.getLong("managerId"));
				user.setManagerId((int) json.getLong("managerId"));
			}

			// startTime and endTime are kept as text; startService reads them back only to log why
			// tracking was skipped.
			context.getSessionHandler().putValue("startTime", json.getString("startTime"));
			context.getSessionHandler().putValue("forceGPS", json.getBoolean("forceGPS"));
			context.getSessionHandler().putValue("editSaleQty", json.getBoolean("editSaleQty"));
			context.getSessionHandler().putValue("attendance", json.getBoolean("attendance"));
			context.getSessionHandler().putValue("endTime", json.getString("endTime"));
			context.getSessionHandler().setTracking(json.getBoolean("tracking"));
			context.getSessionHandler().putIntValue("saleLockingDay", json.getInt("saleLockDay"));
			context.getSessionHandler().putValue("dcrForceBacklog", json.getBoolean("dcrForceBacklog"));
			context.getSessionHandler().putValue("dcrForceBacklog", json.getBoolean("dcrForceBacklog"));
			context.getSessionHandler().putValue("expensesAttachment", json.getBoolean("expensesAttachment"));
			context.getSessionHandler().putValue("distributorRequire", json.getBoolean("distributorRequire"));
			context.getSessionHandler().putValue("checkCreditLimit", json.getBoolean("checkCreditLimit"));
			context.getSessionHandler().putValue("allowOutstandingOrder",
					json.getBoolean("allowOutstandingOrder"));
			context.getSessionHandler().putValue("checkStock", json.getBoolean("checkStock"));
			context.getSessionHandler().putValue("geoFancing", json.getBoolean("geoFancing"));
			context.getSessionHandler().putValue("trackOnAttendance",
					json.getBoolean("trackOnAttendance"));
			context.getSessionHandler().putValue("forceGeoFancing", json.getBoolean("forceGeoFancing"));
			context.getSessionHandler().putValue("mandatoryApproval", json.getBoolean("mandatoryApproval"));
			context.getSessionHandler().putValue("geoFancingRange", json.getString("geoFancingRange"));
			context.getSessionHandler().putValue("attendanceImage", json.getBoolean("attendanceImage"));
			context.getSessionHandler().putValue("attendanceWithPlanning",
					json.getBoolean("attendanceWithPlanning"));
			context.getSessionHandler().putValue("dcrWithAttendance", json.getBoolean("dcrWithAttendance"));
			context.getSessionHandler().putValue("dcrForceBacklog", json.getBoolean("dcrForceBacklog"));
			context.getSessionHandler().putValue("attendanceOncePerDay",
					json.getBoolean("attendanceOncePerDay"));
			context.getSessionHandler().putValue("planningRequire", json.getBoolean("planningRequire"));
			context.getSessionHandler().putValue("outstationAll", json.getBoolean("outstationAll"));
			context.getSessionHandler().putValue("blockHoliday", json.getBoolean("blockHoliday"));
			context.getSessionHandler().putValue("cutOffTime", json.getString("cutoffTime"));
			// onlineOnly is read only when partyCount is present and not null; without partyCount
			// both keep their older values.
			if (json.has("partyCount") && !json.isNull("partyCount")) {
				context.getSessionHandler().putValue("partyCount", json.getLong("partyCount"));
				context.getSessionHandler().putValue("onlineOnly", json.getBoolean("onlineOnly"));
			}

			context.getSessionHandler().putValue("minvisit", json.getString("minVisit"));
			context.getSessionHandler().putValue("minorder", json.getString("minOrder"));
			context.getSessionHandler().putValue("orderrequire", json.getBoolean("orderRequire"));
			// A pricePolicyId that is null, 0 or negative leaves any stored policy id in place.
			Long pricePolicyId = json.isNull("pricePolicyId") ? null : json.getLong("pricePolicyId");
			if (pricePolicyId != null && pricePolicyId > 0) {
				context.getSessionHandler().putValue("pricePolicyId", pricePolicyId.longValue());
			}

			context.getSessionHandler().putValue("fullName", json.getString("fullName"));
			user.setUserName(json.getString("fullName"));
			context.getSessionHandler().putValue("designation", json.getString("designation"));
			user.setDesignation(json.getString("designation"));
			context.getSessionHandler().putValue("logoUrl", json.getString("logoUrl"));
			context.getSessionHandler().putValue("logoUrl1", json.getString("logoUrl1"));
			if (!json.isNull("profileImage")) {
				context.getSessionHandler().putValue("profile_image", json.getString("profileImage"));
			}
			context.getSessionHandler().putValue("logoUrl", json.getString("logoUrl"));

			// A null hq becomes an empty string in both the session and the user row.
			context.getSessionHandler().putValue("hq", json.isNull("hq") ? "" : json.getString("hq"));
			user.setHqStr(json.isNull("hq") ? "" : json.getString("hq"));
			if (!json.isNull("manualClaim")) {
				context.getSessionHandler().putValue("manualClaim", json.getBoolean("manualClaim"));
			}
			// The user row is saved before the reportee and weekly-off lists, so a failure in
			// those lists still leaves the user and session settings stored.
			db.insertUpdateUser(user);
			// Both arrays are required, and each replaces its whole code_value type.
			processReportee(json.getJSONArray("reportee"), db);
			processWeeklyOff(json.getJSONArray("weeklyOff"), db);

			// deviceVersion is optional and is stored only when the server sends it.
			if(!json.isNull("version")){
				int serverVersion = json.getInt("version");
				context.getSessionHandler().putValue("deviceVersion",serverVersion);
			}

		}

	}

	/**
	 * Delegates to UpdateLastVisit, which splits each value into a date column and a time column.
	 */
	public void processLastVisits(JSONArray jsonArray, DbInvoker db) throws JSONException {
		UpdateLastVisit(jsonArray, db);
	}

	/**
	 * Only the outstanding column of parties already stored is touched; ids that are not in
	 * contacts change nothing. Both values are numbers and go into the SQL unquoted. For example,
	 * id 42 and value 1250.5 give UPDATE contacts SET outstanding=1250.5 where remote_id=42.
	 */
	public void processOutStanding(JSONArray jsonArray, DbInvoker db) throws JSONException {
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject json = jsonArray.getJSONObject(i);
			long id = json.getLong("id");
			db.executeSQL("UPDATE contacts SET outstanding=" + json.getDouble("value") + "  where remote_id=" + id);
		}

	}

	public void processHolidayCalendar(JSONArray jsonArray, DbInvoker db) throws JSONException {
		List<CodeValue> codeValues = new ArrayList<>();
		// The delete runs before the length check, so an empty holiday array clears every stored
		// holiday.
		db.executeSQL("DELETE From code_value Where type = 'HOLIDAY'");
		if (jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				CodeValue cv = new CodeValue();
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				Calendar c = Calendar.getInstance();
				// dateValue is epoch milliseconds. The stored value is CommonUtils.format of that
				// date, and param1 holds the reason text.
				Date d = new Date(jsonObj.getLong("dateValue"));
				c.setTime(d);
				cv.setValue(CommonUtils.format(d));
				cv.setParam1(jsonObj.getString("reason"));
				cv.setType("HOLIDAY");
				codeValues.add(cv);
			}
			for (int i = 0; i < codeValues.size(); i++) {
				db.insertUpdateCodevalue(codeValues.get(i));
			}

		}
	}

	/**
	 * parseParty has already bulk-inserted the parties that are new locally, together with all
	 * link rows. It returns only the parties that already had a local row, and those are updated
	 * here one by one.
	 */
	public void processParty(JSONArray jsonArray, DbInvoker db) throws JSONException {
		List<ContactData> list = parseParty(jsonArray, db);
		for (int i = 0; i < list.size(); i++) {
			db.insertUpdateContacts(list.get(i));
		}
	}

	public void processProduct(JSONArray jsonArray, DbInvoker db) throws JSONException {
		// The table is cleared before parsing. A missing required key in any product therefore
		// leaves no products stored until a later download succeeds.
		db.executeSQL("DELETE from product");
		List<Product> list = parseProducts(jsonArray);

		for (int i = 0; i < list.size(); i++) {
			db.insertUpdateProduct(list.get(i));
		}
	}

    /**
     * Replaces all grade codes, type G, and param1 takes the optional duration. uploadParty later
     * maps a party's grade name back to these code ids.
     */
    public void processGrade(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.CodeValue> codeValueList = new java.util.ArrayList<com.garvitro.prx.model.CodeValue>();
        dbInvoker.executeSQL("DELETE From code_value Where type = 'G'");
        for (int i = 0; i < jsonArray.length(); i++) {
            com.garvitro.prx.model.CodeValue codeValue = new com.garvitro.prx.model.CodeValue();
            org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
            int id = jsonObject.getInt("id");
            codeValue.setCodeId(id);
            codeValue.setValue(jsonObject.getString("value"));
            if (!jsonObject.isNull("duration")) {
                codeValue.setParam1(jsonObject.getString("duration"));
            }
            codeValue.setType("G");
            codeValueList.add(codeValue);
        }

        for (int i = 0; i < codeValueList.size(); i++) {
            dbInvoker.insertUpdateCodevalue(codeValueList.get(i));
        }
    }

    public void processWorkType(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // Parsing happens before the delete, so input that throws leaves the existing work types
        // in place.
        java.util.List<com.garvitro.prx.model.WorkType> workTypeList = parseWorkType(jsonArray);
        dbInvoker.executeSQL("DELETE from work_type");
        for (int i = 0; i < workTypeList.size(); i++) {
            dbInvoker.insertUpdateWorkType(workTypeList.get(i));
        }
    }

    public void processNews(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // All news rows are replaced; the delete runs before parsing.
        dbInvoker.executeSQL("DELETE from news");
        java.util.List<com.garvitro.prx.model.News> newsList = parseNews(jsonArray);
        if (newsList != null) {
            for (int i = 0; i < newsList.size(); i++) {
                dbInvoker.insertUpdateNews(newsList.get(i));
            }
        }
    }

    public void processBroadcast(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // No rows are deleted. parseBroadcast reuses the stored bean for each remote id, so
        // existing broadcasts are updated and new ones added, while broadcasts missing from the
        // reply stay.
        java.util.List<com.garvitro.prx.model.Broadcast> list = parseBroadcast(dbInvoker, jsonArray);
        for (int i = 0; i < list.size(); i++) {
            dbInvoker.insertUpdateBroadcast(list.get(i));
        }
    }

    public void processAppParam(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // All DCR app parameters are replaced, with server ids translated to local types by
        // parseAppPram.
        dbInvoker.executeSQL("DELETE from dcr_app_param");
        java.util.List<com.garvitro.prx.model.DcrAppParam> list = parseAppPram(jsonArray);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                dbInvoker.insertUpdateAppParam(list.get(i));
            }
        }
    }

    public void processArea(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // Areas whose remote_id is listed in temp_id survive the delete; every other area is
        // replaced by the reply.
        dbInvoker.executeSQL("DELETE from area_master Where remote_id not in (Select _id from temp_id) ");
        java.util.List<com.garvitro.prx.model.AreaMaster> areaMasterList = parseAreaMaster(jsonArray);
        for (int i = 0; i < areaMasterList.size(); i++) {
            dbInvoker.insertUpdateAreaMaster(areaMasterList.get(i));
        }
    }

    public void processTourPlan(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // Only plans that already have a remote id are deleted. Plans created on the device and
        // still waiting to upload have none and are kept.
        dbInvoker.executeSQL("DELETE from tour_plan where remote_id is not null");
        java.util.List<com.garvitro.prx.model.TourPlanBean> tourPlanBeanList = parseTourPlan(jsonArray);
        if (tourPlanBeanList != null) {
            for (int i = 0; i < tourPlanBeanList.size(); i++) {
                dbInvoker.insertUpdateTourPlan(tourPlanBeanList.get(i));
            }
        }
        // Logs the time since the last start or logTime mark under TP.
        logTime("TP");
    }

    public void processPartyTarget(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.ClientTarget> list = parsePartyTarget(jsonArray);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Each party and product pair is deleted right before its insert. A pair repeated
                // in the reply ends with its last quantity, and pairs not in the reply keep their
                // old targets.
                dbInvoker.deleteClientTarget(list.get(i).getPartyId(), list.get(i).getProductId());
                dbInvoker.insertUpdateClientTarget(list.get(i));
            }
        }
        logTime("partyTarget");
    }

    public void processOrder(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.PartyOrder> partyOrderList = parseOrder(jsonArray, dbInvoker);
        for (int i = 0; i < partyOrderList.size(); i++) {
            com.garvitro.prx.model.PartyOrder partyOrder = partyOrderList.get(i);
            // For each order, the local detail rows and the header with that remote id are removed
            // first, then the order is inserted again with its details. The detail delete has to
            // come first because its subquery finds the details through the header row.
            dbInvoker.executeSQL("DELETE from txn_party_order_detail  where order_id IN(Select _id from txn_party_order where remote_id=" + partyOrder.getRemoteId() + ") ");
            dbInvoker.executeSQL("DELETE from txn_party_order  where remote_id=" + partyOrder.getRemoteId());
            dbInvoker.insertUpdateOrder(partyOrder);
        }
        logTime("Orders");
    }

    public void processDcr(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // Every DCR with a positive id is inserted or updated; parseDCR has already matched
        // existing local rows by remote id.
        java.util.List<com.garvitro.prx.model.DCR> dcrList = parseDCR(jsonArray, dbInvoker);
        if (dcrList != null) {
            for (int i = 0; i < dcrList.size(); i++) {
                dbInvoker.insertUpdateDcr(dcrList.get(i), false);
            }
        }
    }

    public void processGift(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.CodeValue> codeValueList = new java.util.ArrayList<com.garvitro.prx.model.CodeValue>();
        // Replaces all gift codes, type GIFT; id and value are required in every element.
        dbInvoker.executeSQL("DELETE From code_value Where type = 'GIFT'");
        for (int i = 0; i < jsonArray.length(); i++) {
            com.garvitro.prx.model.CodeValue codeValue = new com.garvitro.prx.model.CodeValue();
            org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
            int id = jsonObject.getInt("id");
            codeValue.setCodeId(id);
            codeValue.setValue(jsonObject.getString("value"));
            codeValue.setType("GIFT");
            codeValueList.add(codeValue);
        }

        for (int i = 0; i < codeValueList.size(); i++) {
            dbInvoker.insertUpdateCodevalue(codeValueList.get(i));
        }

    }

    public void processCampaign(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.CodeValue> codeValueList = new java.util.ArrayList<com.garvitro.prx.model.CodeValue>();
        // Replaces all CAMPAIGN codes from an array of id and value objects.
        dbInvoker.executeSQL("DELETE From code_value Where type = 'CAMPAIGN'");
        for (int i = 0; i < jsonArray.length(); i++) {
            com.garvitro.prx.model.CodeValue codeValue = new com.garvitro.prx.model.CodeValue();
            org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
            int id = jsonObject.getInt("id");
            codeValue.setCodeId(id);
            codeValue.setValue(jsonObject.getString("value"));
            codeValue.setType("CAMPAIGN");
            codeValueList.add(codeValue);
        }

        for (int i = 0; i < codeValueList.size(); i++) {
            dbInvoker.insertUpdateCodevalue(codeValueList.get(i));
        }
    }

    public void processAlert(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // Alerts are fully replaced on every download that includes them.
        dbInvoker.executeSQL("DELETE from alert");
        java.util.List<com.garvitro.prx.model.AlertBean> alertBeanList = parseAlert(jsonArray);
        if (alertBeanList != null) {
            for (int i = 0; i < alertBeanList.size(); i++) {
                dbInvoker.insertUpdateAlert(alertBeanList.get(i));
            }
        }
    }

    /**
     * The array holds plain strings, not objects. Every status gets code id 123, so statuses can
     * only be told apart by their text.
     */
    public void processOrderStatus(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.CodeValue> codeValueList = new java.util.ArrayList<com.garvitro.prx.model.CodeValue>();
        dbInvoker.executeSQL("DELETE From code_value Where type = 'STATUS'");
        for (int i = 0; i < jsonArray.length(); i++) {
            com.garvitro.prx.model.CodeValue codeValue = new com.garvitro.prx.model.CodeValue();
            String val = jsonArray.getString(i);
            codeValue.setCodeId(123);
            codeValue.setValue(val);
            codeValue.setType("STATUS");
            codeValueList.add(codeValue);
        }

        for (int i = 0; i < codeValueList.size(); i++) {
            dbInvoker.insertUpdateCodevalue(codeValueList.get(i));
        }
    }

    /**
     * Merges the server's brochure list into the local one. Brochures and files matched by remote
     * id or file id keep their local ids and downloaded paths. Local file rows the server no
     * longer lists are deleted, and brochures missing from the reply are removed along with their
     * files. Files already on disk are adopted so they are not downloaded again.
     */
    public void processBroucher(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.BrochureBean> brochureBeans = getDbService().getBrochure();
        java.util.Map<java.lang.Integer, com.garvitro.prx.model.BrochureBean> mapBrochure = new java.util.HashMap<>();
        for (com.garvitro.prx.model.BrochureBean brochureBean : brochureBeans) {
            // Local brochures keyed by remote id. Entries still in this map after the loop are the
            // ones the server no longer sends.
            mapBrochure.put(brochureBean.getRemoteId(), brochureBean);
        }
        java.util.List<com.garvitro.prx.model.BrochureBean> list = parseBrochure(jsonArray);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                com.garvitro.prx.model.BrochureBean brochure = list.get(i);
                com.garvitro.prx.model.BrochureBean dbBrochure = mapBrochure.get(brochure.getRemoteId());
                // Found locally: removing it from the map marks it as still present on the server,
                // and it takes over the local row id.
                if (dbBrochure != null) {
                    mapBrochure.remove(brochure.getRemoteId());
                    brochure.setId(dbBrochure.getId());
                    for (com.garvitro.prx.model.BrochureFileBean brochureFile : brochure.getBrochureFile()) {
                        // Files are matched by fileId; a matched file keeps its local row id and
                        // its downloaded path.
                        com.garvitro.prx.model.BrochureFileBean brochureFileBean = dbBrochure.find(brochureFile.getFileId());
                        if (brochureFileBean != null) {
                            brochureFile.setId(brochureFileBean.getId());
                            brochureFile.setLocalPath(brochureFileBean.getLocalPath());
                        }
                        // For files whose type is not 10003 and that have no known path, a file of
                        // the same name already in the brochure's directory is adopted as the
                        // local path. The directory comes from the local id set just above.
                        if (!"10003".equalsIgnoreCase(brochureFile.getFileType()) && com.garvitro.prx.util.general.CommonUtils.isEmpty(brochureFile.getLocalPath())) {
                            java.io.File brochureFileDir = com.garvitro.prx.app.App.getBrochureDir(context.getApplicationContext(), brochure.getId());
                            java.io.File file = new java.io.File(brochureFileDir, brochureFile.getFileName());
                            if (file.exists() && file.isFile()) {
                                brochureFile.setLocalPath(file.getAbsolutePath());
                            }
                        }
                    }

                    // Local files whose fileId no longer appears in the server's list are deleted.
                    for (com.garvitro.prx.model.BrochureFileBean brochureFileBean : dbBrochure.getBrochureFile()) {
                        com.garvitro.prx.model.BrochureFileBean findFile = brochure.find(brochureFileBean.getFileId());
                        if (findFile == null) {
                            getDbService().deleteBrochureFile(brochureFileBean.getId());
                        }
                    }
                }
                // A new brochure has no local id and is inserted; a known one carries its local id
                // and is updated.
                dbInvoker.insertUpdateBrochure(list.get(i));
            }

            // For brochures the server dropped, the file rows are deleted first and then the
            // brochure row itself.
            for (com.garvitro.prx.model.BrochureBean brochure : mapBrochure.values()) {
                for (com.garvitro.prx.model.BrochureFileBean brochureFile : brochure.getBrochureFile()) {
                    getDbService().deleteBrochureFile(brochureFile.getId());
                }
                dbInvoker.executeSQL("DELETE from brochure Where _id=" + brochure.getId());
            }
        }
    }

    public void processTeam(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.CodeValue> codeValueList = new java.util.ArrayList<com.garvitro.prx.model.CodeValue>();
        // Replaces all TEAM codes.
        dbInvoker.executeSQL("DELETE From code_value Where type = 'TEAM'");
        for (int i = 0; i < jsonArray.length(); i++) {
            com.garvitro.prx.model.CodeValue codeValue = new com.garvitro.prx.model.CodeValue();
            org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
            int id = jsonObject.getInt("id");
            codeValue.setCodeId(id);
            codeValue.setValue(jsonObject.getString("value"));
            codeValue.setType("TEAM");
            codeValueList.add(codeValue);
        }

        for (int i = 0; i < codeValueList.size(); i++) {
            dbInvoker.insertUpdateCodevalue(codeValueList.get(i));
        }
    }

    /**
     * Unlike most code_value handlers, this one merges instead of clearing. Values are compared in
     * upper case, existing rows keep their ids, new values are inserted and rows the server no
     * longer sends are deleted by _id.
     */
    public void processAccess(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {

        java.util.List<com.garvitro.prx.model.CodeValue> codeValueList = new java.util.ArrayList<com.garvitro.prx.model.CodeValue>();
        com.garvitro.prx.model.CodeValue codeValue;

        for (int i = 0; i < jsonArray.length(); i++) {
            codeValue = new com.garvitro.prx.model.CodeValue();
            org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
            int id = jsonObject.getInt("id");
            codeValue.setCodeId(id);
            codeValue.setValue(jsonObject.getString("value").toUpperCase());
            codeValue.setType("ACCESS");
            codeValueList.add(codeValue);
        }
        // Example: stored VISIT with _id 5 and ORDER with _id 6, and a server list of visit and
        // expense. VISIT is kept, EXPENSE is inserted and _id 6 is deleted.
        java.util.List<com.garvitro.prx.model.CodeValue> osCodeVales = dbInvoker.getCodeValue("ACCESS");
        java.util.Map<java.lang.String, java.lang.Integer> mapCodeValue = new java.util.HashMap<>();
        for (com.garvitro.prx.model.CodeValue codeVal : osCodeVales) {
            // Stored rows with an empty value never enter the map, so this method never deletes
            // them.
            if (com.garvitro.prx.util.general.CommonUtils.isEmpty(codeVal.getValue()))
                continue;
            mapCodeValue.put(codeVal.getValue().toUpperCase(), codeVal.getId());
        }

        // keep existing entries, insert new ones and delete the ones no longer sent
        for (int i = 0; i < codeValueList.size(); i++) {
            codeValue = codeValueList.get(i);
            Integer integer = mapCodeValue.get(codeValue.getValue().toUpperCase());
            if (integer != null) {
                mapCodeValue.remove(codeValue.getValue().toUpperCase());
            } else {
                dbInvoker.insertUpdateCodevalue(codeValueList.get(i));
            }
        }
        for (java.lang.Integer id : mapCodeValue.values()) {
            dbInvoker.executeSQL("DELETE From code_value Where type = 'ACCESS' and _id=" + id);
        }
    }

    public void processFields(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // All configured fields are replaced; the delete runs before parsing.
        dbInvoker.executeSQL("DELETE from cfg_fields");
        java.util.List<com.garvitro.prx.model.Field> list = parseFields(dbInvoker, jsonArray);
        for (int i = 0; i < list.size(); i++) {
            dbInvoker.insertUpdateField(list.get(i));
        }
    }

    public void processFormFields(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // All form-field mappings are replaced.
        dbInvoker.executeSQL("DELETE from form_fields");
        java.util.List<com.garvitro.prx.model.FormField> list = parseFormFields(dbInvoker, jsonArray);
        for (int i = 0; i < list.size(); i++) {
            dbInvoker.insertUpdateFormField(list.get(i));
        }
    }

    public void processPartyInvoice(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // Invoices are upserted without any delete; parsePartyInVoice reuses the local id of an
        // invoice with the same remote id.
        java.util.List<com.garvitro.prx.model.PartyInvoiceBean> list = parsePartyInVoice(jsonArray, dbInvoker);
        for (int i = 0; i < list.size(); i++) {
            dbInvoker.insertUpdateInvoice(list.get(i));
        }
    }

    public void processSurvey(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // Parsed first and only then are all surveys deleted, so input that throws keeps the old
        // surveys.
        java.util.List<com.garvitro.prx.model.SurveyBean> list = parseSurveyBean(jsonArray);
        dbInvoker.deleteAllSurveys();
        for (int i = 0; i < list.size(); i++) {
            dbInvoker.insertupdateSurvey(list.get(i));
        }
    }

    public void processSurveyparty(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // Survey assignments follow the same order: parse, then delete all, then insert.
        java.util.List<com.garvitro.prx.model.SurveyParty> list = parseSurveyParty(jsonArray);
        dbInvoker.deleteAllSurveParty();
        for (int i = 0; i < list.size(); i++) {
            dbInvoker.insertupdateSurveyParty(list.get(i));
        }
    }

    public void processPartytype(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // Party types are parsed before the table is cleared.
        java.util.List<com.garvitro.prx.model.PartyTypeBean> list = parsePartyType(jsonArray);
        dbInvoker.executeSQL("DELETE from party_type");
        for (int i = 0; i < list.size(); i++) {
            dbInvoker.insertUpdatePartyType(list.get(i));
        }
    }

    public void processExpenseList(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // Expense days are upserted. parseExpense leaves out any day whose local expense still has
        // changes waiting to upload, so those local edits are not overwritten.
        java.util.List<com.garvitro.prx.model.ExpensesBean> expenseList = parseExpense(jsonArray, dbInvoker);
        if (expenseList != null) {
            for (int i = 0; i < expenseList.size(); i++) {
                dbInvoker.insertUpdateExpense(expenseList.get(i));
            }
        }
    }

    public void processExpenses(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.CodeValue> codeValueList = new java.util.ArrayList<com.garvitro.prx.model.CodeValue>();
        // Replaces all expense-type codes, type E.
        dbInvoker.executeSQL("DELETE From code_value Where type = 'E'");
        for (int i = 0; i < jsonArray.length(); i++) {
            com.garvitro.prx.model.CodeValue codeValue = new com.garvitro.prx.model.CodeValue();
            org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
            int id = jsonObject.getInt("id");
            codeValue.setCodeId(id);
            codeValue.setValue(jsonObject.getString("value"));
            codeValue.setType("E");
            codeValueList.add(codeValue);
        }

        for (int i = 0; i < codeValueList.size(); i++) {
            dbInvoker.insertUpdateCodevalue(codeValueList.get(i));
        }
    }

    public void processStocks(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // parseStock has already deleted the stock rows for each product and supplier pair in the
        // reply, so here the new batches are only inserted.
        java.util.List<com.garvitro.prx.model.StockBean> stockBeanList = parseStock(jsonArray, dbInvoker);
        for (int i = 0; i < stockBeanList.size(); i++) {
            dbInvoker.insertUpdateStock(stockBeanList.get(i));
        }
    }

    public void processWorkWith(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // Work-with entries are fully replaced; the delete runs before parsing.
        dbInvoker.executeSQL("DELETE from work_with");
        java.util.List<com.garvitro.prx.model.WorkWith> workWithList = parseWorkWith(jsonArray);
        for (int i = 0; i < workWithList.size(); i++) {
            dbInvoker.insertUpdateWorkWith(workWithList.get(i));
        }
    }

    public void processMissingDcr(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        // Missing-DCR dates are fully replaced.
        dbInvoker.executeSQL("DELETE from missing_dcr");
        java.util.List<com.garvitro.prx.model.MissingDcr> list = parseMissingDcr(jsonArray);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                dbInvoker.insertUpdateMissingDcr(list.get(i));
            }
        }
    }

    public void processSpecialisation(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.CodeValue> codeValueList = new java.util.ArrayList<com.garvitro.prx.model.CodeValue>();
        // Replaces all specialisation codes, type S.
        dbInvoker.executeSQL("DELETE From code_value Where type = 'S'");
        for (int i = 0; i < jsonArray.length(); i++) {
            com.garvitro.prx.model.CodeValue codeValue = new com.garvitro.prx.model.CodeValue();
            org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
            int id = jsonObject.getInt("id");
            codeValue.setCodeId(id);
            codeValue.setValue(jsonObject.getString("value"));
            codeValue.setType("S");
            codeValueList.add(codeValue);
        }

        for (int i = 0; i < codeValueList.size(); i++) {
            dbInvoker.insertUpdateCodevalue(codeValueList.get(i));
        }
    }

    public void processAttendance(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.CodeValue> codeValueList = new java.util.ArrayList<com.garvitro.prx.model.CodeValue>();
        dbInvoker.executeSQL("DELETE From code_value Where type = 'AT'");
        for (int i = 0; i < jsonArray.length(); i++) {
            com.garvitro.prx.model.CodeValue codeValue = new com.garvitro.prx.model.CodeValue();
            org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
            // Code ids come from the element's position (1, 2, 3 and so on), not from the reply,
            // so the order in which the server sends the values decides each id.
            int id = i + 1;
            codeValue.setCodeId(id);
            codeValue.setValue(jsonObject.getString("value"));
            codeValue.setType("AT");
            codeValueList.add(codeValue);
        }
        for (int i = 0; i < codeValueList.size(); i++) {
            dbInvoker.insertUpdateCodevalue(codeValueList.get(i));
        }
        // Stores today's date so that fetchAttendance stops requesting attendance until the date
        // changes.
        context.getSessionHandler().putValue("ATT_FETCH_DATE", com.garvitro.prx.util.general.CommonUtils.format(java.util.Calendar.getInstance().getTime()));
    }

    public void processQualifications(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.CodeValue> codeValueList = new java.util.ArrayList<com.garvitro.prx.model.CodeValue>();
        // Replaces all qualification codes, type Q.
        dbInvoker.executeSQL("DELETE From code_value Where type = 'Q'");
        for (int i = 0; i < jsonArray.length(); i++) {
            com.garvitro.prx.model.CodeValue codeValue = new com.garvitro.prx.model.CodeValue();
            org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
            int id = jsonObject.getInt("id");
            codeValue.setCodeId(id);
            codeValue.setValue(jsonObject.getString("value"));
            codeValue.setType("Q");
            codeValueList.add(codeValue);
        }

        for (int i = 0; i < codeValueList.size(); i++) {
            dbInvoker.insertUpdateCodevalue(codeValueList.get(i));
        }
    }

    public void processPreferredCallDays(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.CodeValue> codeValueList = new java.util.ArrayList<com.garvitro.prx.model.CodeValue>();
        // Replaces the preferred call days, type D. Unlike most lists, param1 is required in every
        // element.
        dbInvoker.executeSQL("DELETE From code_value Where type = 'D'");
        for (int i = 0; i < jsonArray.length(); i++) {
            com.garvitro.prx.model.CodeValue codeValue = new com.garvitro.prx.model.CodeValue();
            org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
            int id = jsonObject.getInt("id");
            codeValue.setCodeId(id);
            codeValue.setValue(jsonObject.getString("value"));
            codeValue.setParam1(jsonObject.getString("param1"));
            codeValue.setType("D");
            codeValueList.add(codeValue);
        }

        for (int i = 0; i < codeValueList.size(); i++) {
            dbInvoker.insertUpdateCodevalue(codeValueList.get(i));
        }
    }

    public void processPrefVisitTime(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.CodeValue> codeValueList = new java.util.ArrayList<com.garvitro.prx.model.CodeValue>();
        // Replaces the preferred visit times, type T.
        dbInvoker.executeSQL("DELETE From code_value Where type = 'T'");
        for (int i = 0; i < jsonArray.length(); i++) {
            com.garvitro.prx.model.CodeValue codeValue = new com.garvitro.prx.model.CodeValue();
            org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
            int id = jsonObject.getInt("id");
            codeValue.setCodeId(id);
            codeValue.setValue(jsonObject.getString("value"));
            codeValue.setType("T");
            codeValueList.add(codeValue);
        }

        for (int i = 0; i < codeValueList.size(); i++) {
            dbInvoker.insertUpdateCodevalue(codeValueList.get(i));
        }
    }

    public void processDow(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.CodeValue> codeValueList = new java.util.ArrayList<com.garvitro.prx.model.CodeValue>();
        // Replaces the DOW code list.
        dbInvoker.executeSQL("DELETE From code_value Where type = 'DOW'");
        for (int i = 0; i < jsonArray.length(); i++) {
            com.garvitro.prx.model.CodeValue codeValue = new com.garvitro.prx.model.CodeValue();
            org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
            int id = jsonObject.getInt("id");
            codeValue.setCodeId(id);
            codeValue.setValue(jsonObject.getString("value"));
            codeValue.setType("DOW");
            codeValueList.add(codeValue);
        }

        for (int i = 0; i < codeValueList.size(); i++) {
            dbInvoker.insertUpdateCodevalue(codeValueList.get(i));
        }
    }

    public void processPartyStatus(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.CodeValue> codeValueList = new java.util.ArrayList<com.garvitro.prx.model.CodeValue>();
        // Replaces the party statuses, type PSTATUS.
        dbInvoker.executeSQL("DELETE From code_value Where type = 'PSTATUS'");
        for (int i = 0; i < jsonArray.length(); i++) {
            com.garvitro.prx.model.CodeValue codeValue = new com.garvitro.prx.model.CodeValue();
            org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
            int id = jsonObject.getInt("id");
            codeValue.setCodeId(id);
            codeValue.setValue(jsonObject.getString("value"));
            codeValue.setType("PSTATUS");
            codeValueList.add(codeValue);
        }

        for (int i = 0; i < codeValueList.size(); i++) {
            dbInvoker.insertUpdateCodevalue(codeValueList.get(i));
        }
    }

    public void processCities(org.json.JSONObject jsonObject, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.CodeValue> codeValueList = new java.util.ArrayList<com.garvitro.prx.model.CodeValue>();

        // Reads the cities array from a wrapping object. When the key is missing or null nothing
        // is deleted and the stored cities stay.
        if (!jsonObject.isNull("cities")) {
            org.json.JSONArray jsonCitiesArray = jsonObject.getJSONArray("cities");
            dbInvoker.executeSQL("DELETE From code_value Where type = 'CITY'");

            for (int i = 0; i < jsonCitiesArray.length(); i++) {
                com.garvitro.prx.model.CodeValue codeValue = new com.garvitro.prx.model.CodeValue();
                org.json.JSONObject jsonCity = jsonCitiesArray.getJSONObject(i);
                int id = jsonCity.getInt("id");
                codeValue.setCodeId(id);
                codeValue.setValue(jsonCity.getString("value"));
                codeValue.setType("CITY");
                codeValueList.add(codeValue);
            }
        }
        for (int i = 0; i < codeValueList.size(); i++) {
            dbInvoker.insertUpdateCodevalue(codeValueList.get(i));
        }

    }

    public void processStates(org.json.JSONObject jsonObject, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.CodeValue> codeValueList = new java.util.ArrayList<com.garvitro.prx.model.CodeValue>();

        // Same rule as processCities for the states key and type STATE; the variable named
        // jsonCitiesArray holds the states here.
        if (!jsonObject.isNull("states")) {
            org.json.JSONArray jsonCitiesArray = jsonObject.getJSONArray("states");
            dbInvoker.executeSQL("DELETE From code_value Where type = 'STATE'");

            for (int i = 0; i < jsonCitiesArray.length(); i++) {
                com.garvitro.prx.model.CodeValue codeValue = new com.garvitro.prx.model.CodeValue();
                org.json.JSONObject jsonCity = jsonCitiesArray.getJSONObject(i);
                int id = jsonCity.getInt("id");
                codeValue.setCodeId(id);
                codeValue.setValue(jsonCity.getString("value"));
                codeValue.setType("STATE");
                codeValueList.add(codeValue);
            }
        }
        for (int i = 0; i < codeValueList.size(); i++) {
            dbInvoker.insertUpdateCodevalue(codeValueList.get(i));
        }

    }

    public void processReportee(org.json.JSONArray jsonArray, com.garvitro.prx.db.invoker.DbInvoker dbInvoker) throws org.json.JSONException {
        java.util.List<com.garvitro.prx.model.CodeValue> codeValueList = new java.util.ArrayList<com.garvitro.prx.model.CodeValue>();
        // Called from processUser; replaces the reportee list with id and value pairs.
        dbInvoker.executeSQL("DELETE From code_value Where type = 'reportee'");

        for (int i = 0; i < jsonArray.length(); i++) {
            com.garvitro.prx.model.CodeValue codeValue = new com.garvitro.prx.model.CodeValue();
            org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
            int id = jsonObject.getInt("id");
            codeValue.setCodeId(id);

            codeValue.setValue(jsonObject.getString("value"));
            codeValue.setType("reportee");
            codeValueList.add(codeValue);
        }

        for (int i = 0; i < codeValueList.size(); i++) {
            dbInvoker.insertUpdateCodevalue(codeValueList.get(i));
        }

    }


    /**
     * Runnable that saves a web page and its resources into destinationDirectory as index.html. On
     * success it records that directory as the local path of the brochure file with fileId.
     */
    static class PageSaveTask implements Runnable {
        private final String pageUrl;
        private final String destinationDirectory;
        private final Long fileId;
        private final App mContext;
        PageSaver pageSaver;
        public PageSaveTask(App context, PageSaver pageSaver, Long fileId, String pageUrl, String destinationDirectory) {
            this.pageUrl = pageUrl;
            this.destinationDirectory = destinationDirectory;
            this.fileId = fileId;
            mContext = context;
            this.pageSaver = pageSaver;
        }
        @Override
        public void run() {

            try {
                // State is cleared before each page, so a reused saver starts fresh.
                pageSaver.resetState();
                if(pageSaver.getPage(pageUrl, destinationDirectory, "index.html")){

                    // A connection is borrowed under this task's own hashCode only on success and
                    // given back right after. On failure the exception is printed and no path is
                    // recorded.
                    mContext.getDbService(hashCode()).updateBrochureFileLocalPath(fileId, destinationDirectory);
                    mContext.releaseConnection(hashCode());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public void processStayAt(JSONArray array,DbInvoker dbInvoker) throws JSONException {
        List<CodeValue> listCodeValue=new ArrayList();
        // Replaces the stay-at list, which is stored under type outstation.
        dbInvoker.executeSQL("DELETE From code_value Where type = 'outstation'");
        for (int i = 0; i < array.length(); i++) {
            CodeValue codeValue = new CodeValue();
            JSONObject json = array.getJSONObject(i);

            codeValue.setCodeId(json.getInt("id"));
            codeValue.setValue(json.getString("value"));
            codeValue.setType("outstation");
            listCodeValue.add(codeValue);
        }
        for (int i=0;i<listCodeValue.size();i++){
            dbInvoker.insertUpdateCodevalue(listCodeValue.get(i));
        }
    }

    /**
     * Each element is a java.util.Calendar DAY_OF_WEEK number, where 1 is Sunday and 7 is
     * Saturday. The code id keeps the number and the value is the short day name in App.locale;
     * for example, 1 gives Sun in an English locale.
     */
    public void processWeeklyOff(JSONArray array,DbInvoker dbInvoker) throws JSONException {
        List<CodeValue> listCodeValue=new ArrayList();
        dbInvoker.executeSQL("DELETE From code_value Where type = 'WEEKOFF'");
        for (int i = 0; i < array.length(); i++) {
            CodeValue codeValue = new CodeValue();

            int json = array.getInt(i);
            Calendar now = Calendar.getInstance();
            now.set(Calendar.DAY_OF_WEEK, json);
            codeValue.setCodeId(json);

            codeValue.setValue(now.getDisplayName(Calendar.DAY_OF_WEEK,
                    Calendar.SHORT, App.locale));
            codeValue.setType("WEEKOFF");
            listCodeValue.add(codeValue);
        }
        for (int i=0;i<listCodeValue.size();i++){
            dbInvoker.insertUpdateCodevalue(listCodeValue.get(i));
        }
    }

    public void processRemarkName(JSONArray array,DbInvoker dbInvoker) throws JSONException {
        List<CodeValue> listCodeValue=new ArrayList();
        // Replaces the product remark names, type REMARK.
        dbInvoker.executeSQL("DELETE From code_value Where type = 'REMARK'");
        for (int i = 0; i < array.length(); i++) {
            CodeValue codeValue = new CodeValue();
            JSONObject json = array.getJSONObject(i);

            codeValue.setCodeId(json.getInt("id"));
            codeValue.setValue(json.getString("value"));
            codeValue.setType("REMARK");
            listCodeValue.add(codeValue);
        }
        for (int i=0;i<listCodeValue.size();i++){
            dbInvoker.insertUpdateCodevalue(listCodeValue.get(i));
        }
    }

    /**
     * Downloads the company logo once: only when a logoUrl is known and no logo file path has been
     * stored yet. DownloadLogoFileAsync stores logo_file_path on success, which stops later calls,
     * and the local file name comes from getFileName of the URL.
     */
    public void downLoadLogo() throws Exception {
        if(!CommonUtils.isEmpty(context. getSessionHandler().getStringValue("logoUrl"))
                && CommonUtils.isEmpty(context.getSessionHandler().getStringValue("logo_file_path"))) {
            String logoUrl = context. getSessionHandler().getStringValue("logoUrl");
            File imageFile = App.getLogoFile(context.getApplicationContext(),
                    getFileName(logoUrl));
            DownloadLogoFileAsync downloadFile = new DownloadLogoFileAsync(context);
            downloadFile.execute(logoUrl,
                    imageFile.getAbsolutePath());
        }
    }

    /**
     * Returns the last path segment when it contains a dot, rebuilt as name plus extension, and an
     * empty string otherwise. Example: /img/logo.v2.png ends in the segment logo.v2.png, which
     * splits into logo, v2 and png, giving the name logo.v2 and the result logo.v2.png. /img/logo
     * gives an empty string.
     */
    public static String getFileName(String filePath){
        String fileName="";
        // Both slash kinds separate segments. String.split drops trailing empty strings, so a path
        // ending in a slash yields its last directory name, and that name gives a result only if
        // it contains a dot.
        String[] pathContents = filePath.split("[\\\\/]");
        if(pathContents != null){
            int pathContentsLength = pathContents.length;
            System.out.println("Path Contents Length: " + pathContentsLength);
            for (int i = 0; i < pathContents.length; i++) {
                System.out.println("Path " + i + ": " + pathContents[i]);
            }

            String lastPart = pathContents[pathContentsLength-1];
            String[] lastPartContents = lastPart.split("\\.");
            if(lastPartContents != null && lastPartContents.length > 1){

                int lastPartContentLength = lastPartContents.length;
                System.out.println("Last Part Length: " + lastPartContentLength);

                String name = "";

                // Every part except the last is joined into the name, with a dot between parts but
                // none after the second-to-last; the extension follows.
                for (int i = 0; i < lastPartContentLength; i++) {
                    System.out.println("Last Part " + i + ": " + lastPartContents[i]);
                    if(i < lastPartContents.length-1){
                        name += lastPartContents[i];
                        if(i < (lastPartContentLength -2)){
                            name += ".";
                        }
                    }
                }

                String extension = lastPartContents[lastPartContentLength-1];


                fileName = name + "."+ extension;
                System.out.println("Name: " + name);
                System.out.println("Extension: " + extension);
                System.out.println("Filename: " + fileName);
            }
        }
        return fileName;
    }
    /**
     * Downloads missing files for every brochure, or only for the brochure whose local id equals
     * brochureId when it is positive. Each file without a local copy gets its URL from the server.
     * Zip files are fetched into a folder named after the file id and unpacked, files of type
     * 10003 are left alone, and other files are stored by name in the brochure directory.
     * download() runs on the calling thread, so this method blocks until every file is handled.
     */
    public void downLoadFiles(Integer brochureId) throws Exception {
        List<BrochureBean> brochureList=getDbService().getBrochureByLocalId();
        try {
            for (BrochureBean brochureBean : brochureList) {

                if(brochureId==null||brochureId<=0||brochureBean.getId().equals(brochureId)){
                    for (BrochureFileBean brochureFileBean : brochureBean.getBrochureFile()) {
                        String localPath = brochureFileBean.getLocalPath();
                        // A file is fetched again when its recorded path is empty or the file at
                        // that path no longer exists.
                        if (TextUtils.isEmpty(localPath) || !new File(localPath).exists()) {

                            HttpUtils client = new HttpUtils(context);
                            // The platform parameter is sent as ios for this request.
                            StringPair p2 = new StringPair("platform", "ios");
                            StringPair p1 = new StringPair("fileId", "" + brochureFileBean.getFileId());
                            String url = client.postSecure("/ws/sync/getFileUrl", p1, p2).getResponseStr();
                            // A null URL skips the file until the next run.
                            if (url != null) {
                                if (StringUtils.endsWith(url.toLowerCase(), ".zip")) {
                                    File brochurePath = App.getBrochureDir(context.getApplicationContext(),
                                            brochureFileBean.getBrochureId());
                                    // Zip content gets its own folder per file id, created when
                                    // missing, so the unpacked pages of different files do not
                                    // mix.
                                    File file = new File(brochurePath, brochureFileBean.getFileId() + "");
                                    if (!file.exists()) {
                                        file.mkdir();
                                    }
                                    String substringAfterLast = StringUtils.substringAfterLast(url, "/");
                                    File imageFile = new File(file, substringAfterLast);
                                    // A name taken from the URL that resolves outside the file's
                                    // folder is skipped.
                                    if (!isInsideDir(file, imageFile)) {
                                        continue;
                                    }
                                    DownloadFileAsync downloadFile = new DownloadFileAsync(getDbService());
                                    downloadFile.download(
                                            brochureFileBean.getFileId() + "",
                                            url, imageFile.getAbsolutePath());
                                } else if ("10003".equalsIgnoreCase(brochureFileBean.getFileType())) {
                                    // files of this type are not downloaded here
                                } else {
                                    File path = App.getBrochureDir(context.getApplicationContext(),
                                            brochureFileBean.getBrochureId().intValue());
                                    File imageFile = new File(path, brochureFileBean.getFileName());
                                    if (!isInsideDir(path, imageFile)) {
                                        continue;
                                    }
                                    // A missing or zero-length file is downloaded; an existing
                                    // non-empty file is only recorded as the local path.
                                    if (!imageFile.exists() || !imageFile.isFile() || imageFile.length() <= 0) {
                                        try {
                                            // The empty file is created first. If creating it
                                            // throws, the catch raises the attempt count;
                                            // download() raises the count itself for its own
                                            // failures.
                                            imageFile.createNewFile();
                                            DownloadFileAsync downloadFile = new DownloadFileAsync(getDbService());
                                            downloadFile.download(
                                                    brochureFileBean.getFileId() + "",
                                                    url, imageFile.getAbsolutePath());
                                        } catch (Exception e) {
                                            getDbService().executeSQL("update brochure_file set attempt=attempt+1 where file_id=" + brochureFileBean.getFileId());
                                        }
                                    } else {
                                        getDbService().updateBrochureFileLocalPath(brochureFileBean.getFileId(), imageFile.getAbsolutePath());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, so .. segments and links are resolved first. The base gets a
     * trailing separator, so /data/b10/x is not counted as inside /data/b1.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    /**
     * Starts a background save of the page at url into imageFile's path, using a PageSaver whose
     * callbacks ignore every event. A new one-thread executor is created on each call.
     */
    private void downloadWebpage(String url , Long fileId, File imageFile) {
        ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

        PageSaver.EventCallback cb = new PageSaver.EventCallback() {
            @Override
            public void onError(Throwable t) {
            }

            @Override
            public void onFatalError(Throwable t, String message) {
            }

            @Override
            public void onError(String errorMessage) {
            }

            @Override
            public void onPageTitleAvailable(String title) {
            }

            @Override
            public void onLogMessage(String message) {
            }

            @Override
            public void onProgressChanged(int completed, int max, boolean fileSaved) {
            }

            @Override
            public void onProgressMessage(String message) {
            }
        };

        PageSaver saver = new PageSaver(context, cb);
        mExecutor.submit(new PageSaveTask(context, saver, fileId, url, imageFile.getAbsolutePath()));
    }

    /**
     * Maps each element's area, areaId, party, partyId and count; every key is required.
     */
    public static List<DeliveryArea> parseDeliveryArea(JSONArray array) throws JSONException {
        List<DeliveryArea> delivery = new ArrayList<DeliveryArea>();
        for (int i = 0; i < array.length(); i++) {
            DeliveryArea deliveryArea = new DeliveryArea();
            JSONObject jsonObject = array.getJSONObject(i);
            deliveryArea.setArea(jsonObject.getString("area"));
            deliveryArea.setAreaId(jsonObject.getInt("areaId"));
            deliveryArea.setParty(jsonObject.getString("party"));
            deliveryArea.setPartyId(jsonObject.getInt("partyId"));
            deliveryArea.setCount(jsonObject.getInt("count"));
            delivery.add(deliveryArea);
        }
        return delivery;
    }

    /**
     * Only the url field of each element is kept.
     */
    public static List<HelpBean> parseHelp(JSONArray array) throws JSONException {
        List<HelpBean> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            HelpBean bb = new HelpBean();
            bb.setUrl(array.getJSONObject(i).getString("url"));
            list.add(bb);
        }
        return list;
    }


    /**
     * Copies the elements into a list; getJSONObject throws if an element is not an object.
     */
    public static List<JSONObject> toList(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }


    /**
     * Collapses rows into one entry per visit date. The first row for a date fills in the user,
     * remark, time and gift, and every row with a productname adds a product to that date's list.
     * The list keeps the order in which dates first appear.
     */
    public static List<VisitHistoryBean> parseDcrHistory(JSONArray array) throws JSONException {
        List<VisitHistoryBean> dcrList = new ArrayList<>();
        Map<String, VisitHistoryBean> dcrMap = new HashMap<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            String dateStr = jsonObject.getString("visitdate");
            VisitHistoryBean visitHistoryBean = dcrMap.get(dateStr);
            if (visitHistoryBean == null) {
                visitHistoryBean = new VisitHistoryBean();
                visitHistoryBean.setVisitDate(CommonUtils.formatDateForDisplay(
                        CommonUtils.toDate(jsonObject.getString("visitdate")),
                        "dd-MM-yyyy"));
                visitHistoryBean.setUser(jsonObject.getString("user"));
                if (!jsonObject.isNull("remark")) {
                    visitHistoryBean.setRemark(jsonObject.getString("remark"));
                }
                // visittime arrives as four digits, HHmm, and is turned into HH:mm, so 0930
                // becomes 09:30. StringUtils.substring returns empty pieces instead of throwing
                // when the string is shorter.
                visitHistoryBean.setVisitTime(StringUtils.substring(jsonObject.getString("visittime"), 0, 2) + ":" + StringUtils.substring(jsonObject.getString("visittime"), 2, 4));
                visitHistoryBean.setGift(jsonObject.getString("gift"));

                dcrList.add(visitHistoryBean);
                dcrMap.put(dateStr, visitHistoryBean);
            }
            if (!jsonObject.isNull("productname")) {
                VisitProductBean vp = new VisitProductBean();
                vp.setProductName(jsonObject.getString("productname"));
                vp.setRemark(jsonObject.getString("productremark"));
                vp.setGift(jsonObject.getString("gift"));
                vp.setSampleQty(jsonObject.getInt("sampleqty"));
                visitHistoryBean.getProductList().add(vp);
            }
        }

        return dcrList;
    }


    /**
     * Returns null for a missing key or a JSON null, instead of throwing or returning the text
     * "null".
     */
    private static String getString(JSONObject jsonObject, String key) throws JSONException {
        return jsonObject.isNull(key) ? null : jsonObject.getString(key);
    }

    /**
     * Header of the expense report. Every upper-case key is required and is read as text.
     */
    public static ExpenseReportBean parseExpenseHeader(JSONObject jsonObject) throws JSONException {
        ExpenseReportBean expense = new ExpenseReportBean();
        expense.setTa(jsonObject.getString("TA"));
        expense.setUserName(jsonObject.getString("USER"));
        expense.setMonth(jsonObject.getString("MONTH"));

        expense.setManager(jsonObject.getString("MANAGER"));
        expense.setHq(jsonObject.getString("HQ"));
        expense.setEmpCode(jsonObject.getString("EMP_CODE"));
        expense.setDesignation(jsonObject.getString("DESIGNATION"));
        expense.setDa(jsonObject.getString("DA"));
        expense.setMisc(jsonObject.getString("TOTAL_MISC"));
        expense.setWorkingDay(jsonObject.getString("WORKING_DAY"));
        expense.setMobile(jsonObject.getString("MOBILE"));
        expense.setInternet(jsonObject.getString("INTERNET"));
        expense.setMeeting(jsonObject.getString("MEETING"));
        expense.setLeave(jsonObject.getString("LEAVE"));
        expense.setTotal(jsonObject.getString("TOTAL"));
        return expense;
    }

    /**
     * Per-day expense rows. The money and text fields are optional, while status and reportDate
     * must be present.
     */
    public static List<ExpenseReportBean> parseExpense(JSONArray array) throws JSONException {
        List<ExpenseReportBean> expenseList = new ArrayList<ExpenseReportBean>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            ExpenseReportBean eb = new ExpenseReportBean();
            if (!json.isNull("fare")) {
                eb.setTa(json.getString("fare"));
            }
            if (!json.isNull("expensesId")) {
                eb.setRemoteId(json.getLong("expensesId"));
            }
            if (!json.isNull("da")) {
                eb.setDa(json.getString("da"));
            }
            if (!json.isNull("misc")) {
                eb.setMisc(json.getString("misc"));
            }
            if (!json.isNull("remark")) {
                eb.setRemark(json.getString("remark"));
            }
            if (!json.isNull("workTypeValue")) {
                eb.setWorkType(json.getString("workTypeValue"));
            }
            if (!json.isNull("area")) {
                eb.setWorkArea(json.getString("area"));
            }
            if (!json.isNull("stayAt")) {
                eb.setStay(json.getString("stayAt"));
            }
            if (!json.isNull("bonus")) {
                eb.setBonus(json.getString("bonus"));
            }

            eb.setStatus(json.getInt("status"));
            eb.setReportDate(json.getString("reportDate"));
            expenseList.add(eb);
        }
        return expenseList;
    }

    /**
     * Parses travel requests with their cities, expense lines and remark history. Dates go through
     * CommonUtils.toDate, advance amounts are optional and converted with asDouble, and
     * designation may be null.
     */
    public static List<TravelAllowanceBean> parseTRF(JSONArray array) throws JSONException {
        List<TravelAllowanceBean> trfs = new ArrayList<TravelAllowanceBean>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            TravelAllowanceBean trf = new TravelAllowanceBean();
            trf.setId(json.getLong("id"));
            trf.setFromDate(CommonUtils.toDate(json.getString("fromDate")));
            trf.setToDate(CommonUtils.toDate(json.getString("toDate")));
            trf.setRequestDate(CommonUtils.toDate(json.getString("requestDate")));
            trf.setUser(json.getString("user"));
            trf.setHq(json.getString("hq"));
            trf.setUserId(json.getLong("userId"));
            if (!json.isNull("advanceRequested")) {
                trf.setAdvanceRequested(CommonUtils.asDouble(json.getString("advanceRequested")));
            }
            if (!json.isNull("advanceApproved")) {
                trf.setAdvanceApproved(CommonUtils.asDouble(json.getString("advanceApproved")));
            }
            trf.setStatus(json.getInt("status"));
            trf.setDesignation(getString(json, "designation"));
            trf.setExpBusiness(json.getDouble("expBusiness"));
            trf.setPurpose(json.getString("purpose"));
            if (!json.isNull("canApprove")) {
                trf.setCanApprove(json.getBoolean("canApprove"));
            }
            if (!json.isNull("cities")) {
                JSONArray jcities = json.getJSONArray("cities");
                for (int c = 0; c < jcities.length(); c++) {
                    JSONObject jc = jcities.getJSONObject(c);
                    trf.getCities().add(new IdValue(jc.getInt("id"), jc.getString("value")));
                }
            }
            if (!json.isNull("expenses")) {
                JSONArray jexp = json.getJSONArray("expenses");
                for (int j = 0; j < jexp.length(); j++) {
                    JSONObject jo = jexp.getJSONObject(j);
                    TravelAllowanceBean.TRFExp e = new TravelAllowanceBean.TRFExp();
                    e.setAmnt(jo.getDouble("amount"));
                    e.setExpId(jo.getInt("expId"));
                    e.setLabel(jo.getString("label"));
                    trf.getExpenses().add(e);
                }
            }
            if (!json.isNull("remarks")) {
                JSONArray jrem = json.getJSONArray("remarks");
                for (int j = 0; j < jrem.length(); j++) {
                    JSONObject jo = jrem.getJSONObject(j);
                    TravelAllowanceBean.TRFRemark r = new TravelAllowanceBean.TRFRemark();
                    r.setDate(CommonUtils.toDate(jo.getString("date")));
                    r.setUser(jo.getString("user"));
                    r.setRemark(jo.getString("remark"));
                    r.setStatus(jo.getInt("status"));
                    trf.getRemarks().add(r);
                }
            }
            trfs.add(trf);
        }
        return trfs;
    }


    /**
     * Only the gradea key is read.
     */
    public static MissedVisitBean parseMissedHeader(JSONObject json) throws JSONException {
        MissedVisitBean missedBean = new MissedVisitBean();
        missedBean.setGrade(json.getString("gradea"));

        return missedBean;
    }

    /**
     * recentVisit is epoch milliseconds sent as a string and converted with toLong.
     */
    public static List<MissedVisitBean> parsemissedvisit(JSONArray array) throws JSONException {
        List<MissedVisitBean> missedList = new ArrayList<MissedVisitBean>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            MissedVisitBean mb = new MissedVisitBean();
            mb.setPartyname(json.getString("name"));
            mb.setGrade(json.getString("grade"));
            mb.setPartyType(json.getString("partyType"));
            mb.setReportDate(json.getString("reportDate"));
            mb.setPartyTypeId(json.getInt("partyTypeId"));
            if (!json.isNull("recentVisit")) {
                mb.setLastVisit(new Date(CommonUtils.toLong(json.getString("recentVisit"))));
            }
            mb.setArea(json.getString("area"));
            mb.setSpeciality(json.getString("speciality"));
            missedList.add(mb);
        }
        return missedList;
    }

    /**
     * Most numbers arrive as strings and are converted. qty, closingbal, returnqty and freeqty
     * become 0 when they are null or not a number.
     */
    public static List<SalesBean.SaleProduct> parseSales(JSONArray array) throws JSONException {
        List<SalesBean.SaleProduct> saleProducts = new ArrayList<SalesBean.SaleProduct>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            SalesBean.SaleProduct sp = new SalesBean.SaleProduct();
            sp.setPartyId(json.getLong("partyid"));
            sp.setMonth(CommonUtils.toDate(json.getString("sale_month")));
            sp.setpSale(CommonUtils.asDouble(json.getString("psale")));
            sp.setpQty(CommonUtils.toInt(json.getString("p_sale_qty")));
            sp.setOp(CommonUtils.toInt(json.getString("opening_bal")));
            sp.setProduct(json.getString("productname"));
            sp.setPacking(json.getString("packing"));
            sp.setType(json.getString("producttype"));
            sp.setProductId(json.getLong("productid"));
            sp.setPrice(CommonUtils.asDouble(json.getString("price")));
            sp.setValue(CommonUtils.asDouble(json.getString("value")));
            sp.setQty(json.isNull("qty") ? 0 : CommonUtils.toInt(json.getString("qty"), 0));
            sp.setClosingBal(json.isNull("closingbal") ? 0 : CommonUtils.toInt(json.getString("closingbal"), 0));
            sp.setReturnQty(json.isNull("returnqty") ? 0 : CommonUtils.toInt(json.getString("returnqty"), 0));
            sp.setSaleQtyFree(json.isNull("freeqty") ? 0 : CommonUtils.toInt(json.getString("freeqty"), 0));
            saleProducts.add(sp);
        }
        return saleProducts;
    }
    /**
     * orderqty becomes the achieved count, or 0 when it cannot be read as a number.
     */
    public static List<PartyTargetBean.TargetProduct> parsePartyProductTarget(JSONArray array) throws JSONException {
        List<PartyTargetBean.TargetProduct> targets = new ArrayList<PartyTargetBean.TargetProduct>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            PartyTargetBean.TargetProduct tp = new PartyTargetBean.TargetProduct();
            tp.setPartyId(json.getLong("partyid"));
            tp.setMonth(CommonUtils.toDate(json.getString("monthvalue")));
            tp.setRate(CommonUtils.asDouble(json.getString("rate")));
            tp.setQty(CommonUtils.toInt(json.getString("qty")));
            tp.setAchived(CommonUtils.toInt(json.getString("orderqty"), 0));
            tp.setValue(CommonUtils.asDouble(json.getString("value")));
            tp.setProduct(json.getString("productname"));
            tp.setPacking(json.getString("packing"));
            tp.setType(json.getString("producttype"));
            tp.setProductId(json.getLong("productid"));
            targets.add(tp);
        }
        return targets;
    }

    /**
     * Each invoice carries its products, and the products array is required even when it is empty.
     */
    public static List<Invoice> parseInvoice(JSONArray jsonArray) throws JSONException {
        int len = jsonArray.length();
        List<Invoice> lstInvoices = new ArrayList<Invoice>();
        for (int ind = 0; ind < len; ind++) {
            JSONObject jsonObject = jsonArray.getJSONObject(ind);
            Invoice invoice = new Invoice();
            invoice.setInvoiceDate(CommonUtils.toDate(jsonObject.getString("invoiceDate")));
            invoice.setInvoiceNum(jsonObject.getString("invoiceNum"));
            invoice.setInvoiceId(jsonObject.getLong("id"));
            invoice.setPending(jsonObject.getBoolean("pending"));
            JSONArray invoiceProducts = jsonObject.getJSONArray("products");
            int lenProducts = invoiceProducts.length();
            for (int ind2 = 0; ind2 < lenProducts; ind2++) {
                JSONObject jsonProduct = invoiceProducts.getJSONObject(ind2);
                Invoice.InvoiceProduct invoiceProduct = new Invoice.InvoiceProduct();
                invoiceProduct.setProduct(jsonProduct.getString("productName"));
                invoiceProduct.setQty(jsonProduct.getInt("qty"));
                invoice.getProducts().add(invoiceProduct);
            }
            lstInvoices.add(invoice);

        }
        return lstInvoices;
    }

    /**
     * The month is shown as MMM yyyy; sale and target default to 0.0 when they cannot be parsed.
     */
    public static List<SalesReportBean> parseSalesReport(JSONArray jsonArray) throws JSONException {
        int len = jsonArray.length();
        List<SalesReportBean> listSalesReportBeen = new ArrayList<SalesReportBean>();
        for (int ind = 0; ind < len; ind++) {
            JSONObject jsonObject = jsonArray.getJSONObject(ind);
            SalesReportBean srb = new SalesReportBean();
            srb.setMonth(CommonUtils.formatDateForDisplay(CommonUtils.toDate(jsonObject.getString("monthValue")), "MMM yyyy"));
            srb.setSales(CommonUtils.asDouble(jsonObject.getString("sale"), 0.0));
            srb.setTarget(CommonUtils.asDouble(jsonObject.getString("target"), 0.0));
            listSalesReportBeen.add(srb);
        }
        return listSalesReportBeen;
    }

    /**
     * One entry per user, with that user's party visits attached; optional fields go through
     * getString and become null.
     */
    public static List<UserVisitBean> parseUserVisit(JSONArray jsonArray) throws JSONException {
        int len = jsonArray.length();
        List<UserVisitBean> listUserVisitBean = new ArrayList<UserVisitBean>();
        for (int ind = 0; ind < len; ind++) {
            JSONObject jsonObject = jsonArray.getJSONObject(ind);
            new UserVisitBean();
            UserVisitBean userBean = new UserVisitBean();
            userBean.setUserId(jsonObject.getInt("userId"));
            userBean.setUserName(jsonObject.getString("userName"));
            userBean.setLat(jsonObject.getString("lat"));
            userBean.setLang(getString(jsonObject, "lng"));
            // time arrives as HHmm and becomes HH:mm, so 1415 becomes 14:15; the text "null" gives
            // null.
            userBean.setTime(jsonObject.getString("time") == null || jsonObject.getString("time").equals("null") ? null : StringUtils.substring(jsonObject.getString("time"), 0, 2) + ":" + StringUtils.substring(jsonObject.getString("time"), 2, 4));
            userBean.setWorkTypeSummary(getString(jsonObject, "workTypeSummary"));
            userBean.setPtSummary(getString(jsonObject, "partyTypeSummary"));
            userBean.setBrand(jsonObject.getInt("brand"));
            userBean.setOrderCount(jsonObject.getInt("orderCount"));
            userBean.setMissed(jsonObject.getInt("missed"));
            userBean.setPlan(jsonObject.getInt("planned"));
            userBean.setNextPlanning(jsonObject.getString("nextPlan"));
            userBean.setOrder(jsonObject.getString("orders"));
            userBean.setIntime(getString(jsonObject, "inTime"));
            userBean.setOutTime(getString(jsonObject, "outTime"));
            userBean.setInLat(getString(jsonObject, "inLat"));
            userBean.setInLang(getString(jsonObject, "inLng"));
            userBean.setOutLat(getString(jsonObject, "outLat"));
            userBean.setOutLang(getString(jsonObject, "outLng"));
            userBean.setWorkType(getString(jsonObject, "workType"));
            List<PartyVisitBean> lstParty = new ArrayList<PartyVisitBean>();
            JSONArray partyArray = jsonObject.getJSONArray("partyVisit");
            for (int i = 0; i < partyArray.length(); i++) {
                JSONObject partyObj = partyArray.getJSONObject(i);
                PartyVisitBean partyVisitBean = new PartyVisitBean();
                partyVisitBean.setPartyName(getString(partyObj, "party"));
                partyVisitBean.setArea(getString(partyObj, "area"));
                partyVisitBean.setTime(getString(partyObj, "time"));
                partyVisitBean.setPartyType(getString(partyObj, "partyType"));
                partyVisitBean.setVisited(partyObj.getBoolean("visited"));
                partyVisitBean.setPlan(partyObj.getBoolean("plan"));
                if (!partyObj.isNull("partyTypeId"))
                    partyVisitBean.setPartyTypeId(partyObj.getInt("partyTypeId"));
                lstParty.add(partyVisitBean);
            }
            userBean.setLstParty(lstParty);
            listUserVisitBean.add(userBean);
        }
        return listUserVisitBean;
    }


    /**
     * Adds current to the count stored under key, starting from 0; two calls with 1 leave 2.
     */
    private static void addCounter(Map<String, Integer> counter, String key, int current) {
        Integer prev = counter.get(key);
        if (prev == null) {
            prev = 0;
        }
        counter.put(key, (prev + current));
    }

    /**
     * Groups rows by date and user and counts planned, missed and visited parties per day and per
     * area. Counter keys are the area followed by -P for planned, -M for planned but not visited,
     * or -V for visited. A planned, unvisited call in area North adds 1 to both North-P and
     * North-M, while a visit adds 1 to North-V.
     */
    public static List<UserVisitBean> parseDeviation(JSONArray jsonArray) throws JSONException {
        int len = jsonArray.length();
        Map<String, UserVisitBean> beanMap = new HashMap<String, UserVisitBean>();
        List<UserVisitBean> listUserVisitBean = new ArrayList<UserVisitBean>();
        for (int ind = 0; ind < len; ind++) {
            JSONObject jsonObject = jsonArray.getJSONObject(ind);
            String date = jsonObject.getString("date");
            String user = jsonObject.getString("user");

            String key = date + "-" + user;
            UserVisitBean userVisitBean = beanMap.get(key);
            if (userVisitBean == null) {
                userVisitBean = new UserVisitBean();
                userVisitBean.setDate(CommonUtils.toDate(date));
                userVisitBean.setUserName(user);
                beanMap.put(key, userVisitBean);
                listUserVisitBean.add(userVisitBean);
            }

            PartyVisitBean partyVisitBean = new PartyVisitBean();
            partyVisitBean.setArea(jsonObject.getString("area"));
            partyVisitBean.setPartyName(jsonObject.getString("party"));
            partyVisitBean.setVisited(jsonObject.getBoolean("visited"));
            partyVisitBean.setPlan(jsonObject.getBoolean("plan"));
            partyVisitBean.setPartyTypeId(jsonObject.getInt("partyTypeId"));
            partyVisitBean.setPartyType(jsonObject.getString("partyType"));

            if (partyVisitBean.isPlan()) {
                userVisitBean.setPlan(userVisitBean.getPlan() + 1);
                userVisitBean.setMissed(userVisitBean.getMissed() + (!partyVisitBean.isVisited() ? 1 : 0));
                userVisitBean.getPlanAreas().add(partyVisitBean.getArea());

                addCounter(userVisitBean.getCounters(), partyVisitBean.getArea() + "-P", 1);
                addCounter(userVisitBean.getCounters(), partyVisitBean.getArea() + "-M", partyVisitBean.isVisited() ? 0 : 1);
            }

            if (partyVisitBean.isVisited()) {
                userVisitBean.setVisited(userVisitBean.getVisited() + 1);
                userVisitBean.getVisitedAreas().add(partyVisitBean.getArea());
                addCounter(userVisitBean.getCounters(), partyVisitBean.getArea() + "-V", 1);
            }
            userVisitBean.getLstParty().add(partyVisitBean);

        }
        return listUserVisitBean;
    }

    /**
     * Every key is required, and the quantities are ints.
     */
    public static List<StockPostionBean> parseStockPostion(JSONArray jsonArray) throws JSONException {
        int len = jsonArray.length();
        List<StockPostionBean> listStockBean = new ArrayList<StockPostionBean>();
        for (int ind = 0; ind < len; ind++) {
            JSONObject jsonObject = jsonArray.getJSONObject(ind);
            StockPostionBean stockBean = new StockPostionBean();
            stockBean.setParty(jsonObject.getString("party"));
            stockBean.setProduct(jsonObject.getString("product"));
            stockBean.setArea(jsonObject.getString("area"));
            stockBean.setExpected(jsonObject.getInt("expectedClosing"));
            stockBean.setSaleQty(jsonObject.getInt("saleQty"));
            stockBean.setPartyId(jsonObject.getLong("partyId"));
            stockBean.setClosingBal(jsonObject.getInt("closingBal"));
            listStockBean.add(stockBean);
        }
        return listStockBean;
    }


    /**
     * Both dates are read in dd/MM/yyyy.
     */
    public static List<PartiesCRMBean> parsePartiescrm(JSONArray jsonArray) throws JSONException {
        int len = jsonArray.length();
        List<PartiesCRMBean> listCRMBean = new ArrayList<PartiesCRMBean>();
        for (int ind = 0; ind < len; ind++) {
            JSONObject jsonObject = jsonArray.getJSONObject(ind);
            PartiesCRMBean partyCRMBean = new PartiesCRMBean();
            partyCRMBean.setCreatedDate(CommonUtils.toDate(jsonObject.getString("date_given"), "dd/MM/yyyy"));
            partyCRMBean.setServicevalue(jsonObject.getInt("value"));
            partyCRMBean.setTarget(jsonObject.getInt("target"));
            partyCRMBean.setTarget(jsonObject.getInt("target"));
            partyCRMBean.setUser(jsonObject.getString("user"));
            partyCRMBean.setRemark(jsonObject.getString("remark"));
            partyCRMBean.setActivityType(jsonObject.getString("type"));
            partyCRMBean.setServiceDesc(jsonObject.getString("servicedesc"));
            partyCRMBean.setCrmDate(CommonUtils.toDate(jsonObject.getString("crmdate"), "dd/MM/yyyy"));
            listCRMBean.add(partyCRMBean);
        }
        return listCRMBean;
    }

    /**
     * received that is null or empty means not received, and receiveddate is not read. Otherwise 1
     * means received and receiveddate is required. disqty that is null, empty or the text "null"
     * counts as 0.
     */
    public static List<MyGiftBean> parseMyGift(JSONArray jsonArray) throws JSONException {
        int len = jsonArray.length();
        List<MyGiftBean> listMyGiftBean = new ArrayList<MyGiftBean>();
        for (int ind = 0; ind < len; ind++) {
            JSONObject jsonObject = jsonArray.getJSONObject(ind);
            MyGiftBean myGiftBean = new MyGiftBean();
            myGiftBean.setGiftname(jsonObject.getString("gift"));
            myGiftBean.setId(jsonObject.getInt("id"));
            if (jsonObject.isNull("received") || CommonUtils.isEmpty(jsonObject.getString("received"))) {
                myGiftBean.setRecived(false);
            } else {
                myGiftBean.setRecived(jsonObject.getInt("received") == 1 ? true : false);
                myGiftBean.setReceivedDate(CommonUtils.toDate(jsonObject.getString("receiveddate")));
            }
            myGiftBean.setUserId(jsonObject.getInt("userid"));
            myGiftBean.setAllocatedDate(CommonUtils.toDate(jsonObject.getString("allocdate")));
            myGiftBean.setAllocatedQty(jsonObject.getInt("allocqty"));
            if (jsonObject.isNull("disqty") || jsonObject.getString("disqty").equals("") || jsonObject.getString("disqty").equals("null")) {
                myGiftBean.setDistributionqty(0);
            } else {
                myGiftBean.setDistributionqty(jsonObject.getInt("disqty"));
            }
            listMyGiftBean.add(myGiftBean);
        }
        return listMyGiftBean;
    }

    /**
     * Same rules as parseMyGift, with the sample's productname in place of the gift name.
     */
    public static List<MyGiftBean> parseMySample(JSONArray jsonArray) throws JSONException {
        int len = jsonArray.length();
        List<MyGiftBean> listMySampleBean = new ArrayList<MyGiftBean>();
        for (int ind = 0; ind < len; ind++) {
            JSONObject jsonObject = jsonArray.getJSONObject(ind);
            MyGiftBean myGiftBean = new MyGiftBean();
            myGiftBean.setUserId(jsonObject.getInt("userid"));
            myGiftBean.setId(jsonObject.getInt("id"));
            if (jsonObject.isNull("received") || CommonUtils.isEmpty(jsonObject.getString("received"))) {
                myGiftBean.setRecived(false);
            } else {
                myGiftBean.setRecived(jsonObject.getInt("received") == 1 ? true : false);
                myGiftBean.setReceivedDate(CommonUtils.toDate(jsonObject.getString("receiveddate")));
            }
            myGiftBean.setSampleName(jsonObject.getString("productname"));
            myGiftBean.setAllocatedDate(CommonUtils.toDate(jsonObject.getString("allocdate")));
            myGiftBean.setAllocatedQty(jsonObject.getInt("allocqty"));
            if (jsonObject.isNull("disqty") || jsonObject.getString("disqty").equals("") || jsonObject.getString("disqty").equals("null")) {
                myGiftBean.setDistributionqty(0);
            } else {
                myGiftBean.setDistributionqty(jsonObject.getInt("disqty"));
            }
            listMySampleBean.add(myGiftBean);
        }
        return listMySampleBean;
    }

    /**
     * The state is blank when it is null, empty or equal to the literal text "state".
     */
    public static List<HolidayBean> parseMyHoliday(JSONArray jsonArray) throws JSONException {
        int len = jsonArray.length();
        List<HolidayBean> listHoliday = new ArrayList<HolidayBean>();
        for (int ind = 0; ind < len; ind++) {
            JSONObject jsonObject = jsonArray.getJSONObject(ind);
            HolidayBean holiday = new HolidayBean();
            holiday.setDate(CommonUtils.toDate(jsonObject.getString("date_value"), "dd/MM/yyyy"));
            holiday.setDescrptn(jsonObject.getString("reason"));
            if (jsonObject.isNull("state") || jsonObject.getString("state").equals("") || jsonObject.getString("state").equals("state")) {
                holiday.setState("");
            } else {
                holiday.setState(jsonObject.getString("state"));
            }
            listHoliday.add(holiday);
        }
        return listHoliday;
    }

    /**
     * date and speciality are optional, while the start and end dates are required.
     */
    public static List<MyCampaignBean> parseMyCampaign(JSONArray jsonArray) throws JSONException {
        int len = jsonArray.length();
        List<MyCampaignBean> listHoliday = new ArrayList<MyCampaignBean>();
        for (int ind = 0; ind < len; ind++) {
            JSONObject jsonObject = jsonArray.getJSONObject(ind);
            MyCampaignBean mycampaign = new MyCampaignBean();
            mycampaign.setDocname(jsonObject.getString("name"));
            if (!jsonObject.isNull("date"))
                mycampaign.setDate(CommonUtils.toDate(jsonObject.getString("date")));
            if (!jsonObject.isNull("speciality"))
                mycampaign.setSpeciality(jsonObject.getString("speciality"));
            mycampaign.setCampaign(jsonObject.getString("campaign"));
            mycampaign.setStartDate(CommonUtils.toDate(jsonObject.getString("startdate")));
            mycampaign.setEndDate(CommonUtils.toDate(jsonObject.getString("enddate")));
            listHoliday.add(mycampaign);
        }
        return listHoliday;
    }

    /**
     * Groups product rows by visit date and user, and the first row of a group supplies its
     * remark. Each row adds its doctor name and its product to the group.
     */
    public static List<RxReportBean> parseRxReport(JSONArray jsonArray) throws JSONException {
        int len = jsonArray.length();
        List<RxReportBean> listreportbean = new ArrayList<RxReportBean>();
        Map<String, RxReportBean> rxReportBean = new HashMap<String, RxReportBean>();
        for (int ind = 0; ind < len; ind++) {
            JSONObject jsonObject = jsonArray.getJSONObject(ind);

            String visitdate = jsonObject.getString("visitdate");
            String userName = jsonObject.getString("username");

            String key = visitdate + "-" + userName;

            RxReportBean rxBean = rxReportBean.get(key);
            if (rxBean == null) {
                rxBean = new RxReportBean();
                rxBean.setRemark(jsonObject.getString("remark"));
                rxBean.setDate(CommonUtils.toDate(visitdate));
                rxBean.setUserName(userName);
                rxReportBean.put(key, rxBean);
                listreportbean.add(rxBean);
            }
            RxProductBean rxProducts = new RxProductBean();
            rxProducts.setName(jsonObject.getString("productname"));
            rxProducts.setPartyname(jsonObject.getString("doctername"));
            // A pqty that is empty or 0 counts as 1; a pqty of 3 stays 3.
            if (CommonUtils.isEmpty(jsonObject.getString("pqty")) || jsonObject.getInt("pqty") == 0) {
                rxProducts.setQuantity(1);
            } else {
                rxProducts.setQuantity(jsonObject.getInt("pqty"));
            }
            rxBean.getDname().add(rxProducts.getPartyname());
            rxBean.getPpb().add(rxProducts);
        }
        return listreportbean;
    }

    /**
     * Builds the party list for a joint-working day. A party already in dcrContactMap is reused
     * and flagged Selected, which changes the map's own objects in place.
     */
    public static List<DcrContact> parseWorkWithParties(JSONArray jsonArray, Map<Integer, DcrContact> dcrContactMap) throws JSONException {
        int len = jsonArray.length();
        List<DcrContact> lstParties = new ArrayList<DcrContact>();
        for (int ind = 0; ind < len; ind++) {
            JSONObject jsonObject = jsonArray.getJSONObject(ind);
            DcrContact dcrContact = dcrContactMap.get(jsonObject.getInt("partyId"));
            if (dcrContact == null) {
                dcrContact = new DcrContact();
            } else {
                dcrContact.addData("Selected", true);
            }
            dcrContact.setContactId(jsonObject.getInt("partyId"));
            dcrContact.setAreaId(jsonObject.getInt("areaId"));
            dcrContact.setName(jsonObject.getString("party"));
            dcrContact.setSubarea(jsonObject.getString("area"));
            if (!jsonObject.isNull("partyTypeId"))
                dcrContact.setPartyTypeId(jsonObject.getInt("partyTypeId"));
            if (!jsonObject.isNull("workTypeId"))
                dcrContact.setWorkTypeId(jsonObject.getInt("workTypeId"));
            if (!jsonObject.isNull("workType"))
                dcrContact.setWorkType(jsonObject.getString("workType"));
            dcrContact.setVisitTime(jsonObject.getString("visitTime"));
            lstParties.add(dcrContact);
        }
        return lstParties;
    }

    /**
     * Groups rows by the raw orderdate text, and the first row supplies the amount and the user.
     * Stock, amount and discount that arrive as empty strings count as 0.
     */
    public static List<OrderHistoryBean> parseOrderHistory(JSONArray jsonArray) throws JSONException {
        int len = jsonArray.length();
        List<OrderHistoryBean> listOrderHistoryBean = new ArrayList<OrderHistoryBean>();
        Map<String, OrderHistoryBean> orderHistoryBeanMap = new HashMap<String, OrderHistoryBean>();
        for (int ind = 0; ind < len; ind++) {
            JSONObject jsonObject = jsonArray.getJSONObject(ind);
            String key = jsonObject.getString("orderdate");

            OrderHistoryBean orderHistoryBean = orderHistoryBeanMap.get(key);
            if (orderHistoryBean == null) {
                orderHistoryBean = new OrderHistoryBean();
                orderHistoryBean.setOrderDate(CommonUtils.formatDateForDisplay(CommonUtils.toDate(jsonObject.getString("orderdate")), "dd-MM-yyyy"));
                orderHistoryBean.setAmount(jsonObject.getInt("orderamount"));
                orderHistoryBean.setUser(jsonObject.getString("user"));
                orderHistoryBeanMap.put(key, orderHistoryBean);
                listOrderHistoryBean.add(orderHistoryBean);
            }
            OrderHistoryProductBean orderProducts = new OrderHistoryProductBean();
            orderProducts.setProductName(jsonObject.getString("productname"));
            orderProducts.setQty(jsonObject.getInt("qty"));
            orderProducts.setFreeQty(jsonObject.getInt("freeqty"));
            orderProducts.setExpDate(CommonUtils.formatDateForDisplay(CommonUtils.toDate(jsonObject.getString("expiry_date")), "dd-MM-yyyy"));
            orderProducts.setStock(jsonObject.getString("current_stock").equals("") ? 0 : jsonObject.getInt("current_stock"));
            orderProducts.setProdAmount(jsonObject.getString("amount").equals("") ? 0 : jsonObject.getInt("amount"));
            orderProducts.setDiscount(jsonObject.getString("discount").equals("") ? 0 : jsonObject.getInt("discount"));
            orderHistoryBean.getProductList().add(orderProducts);
        }
        return listOrderHistoryBean;
    }

    /**
     * Builds one statement: the title followed by the value selects joined with UNION ALL. A title
     * plus SELECT 1,'a' and SELECT 2,'b' gives the title, then SELECT 1,'a' UNION ALL SELECT
     * 2,'b'. Callers pass a non-empty list, since an empty one would run the title alone.
     */
    private static void bulkInsert(DbInvoker dbInvoker, String insTitle, List<String> sqls) {
        StringBuffer sql = new StringBuffer();
        sql.append(insTitle);
        boolean ins = true;
        for (String vals : sqls) {
            if (ins) {
                sql.append(vals);
            } else {
                sql.append(" UNION ALL ");
                sql.append(vals);
            }
            ins = false;
        }
        dbInvoker.executeSQL(sql.toString());
    }

    /**
     * Element 0 is the array of party objects and element 1 holds the ids of every party the
     * server still assigns. New parties and all user, location and product link rows are written
     * by bulkInsert in chunks. Parties already stored only have their links cleared and are
     * returned so the caller can update them. Stored parties found in neither list are then
     * deleted together with their links.
     */
    public static List<ContactData> parseParty(JSONArray jsonArray, DbInvoker dbInvoker) throws JSONException {
        List<String> contactSql = new ArrayList<String>();
        List<String> userSql = new ArrayList<String>();
        List<String> locationSql = new ArrayList<String>();
        List<String> productSql = new ArrayList<String>();
        List<ContactData> updatedList = new ArrayList<ContactData>();

        List<Integer> syncedData = new ArrayList<Integer>();
        JSONArray syncDataArray = jsonArray.getJSONArray(1);
        for (int ind = 0; ind < syncDataArray.length(); ind++) {
            syncedData.add(syncDataArray.getInt(ind));
        }

        JSONArray contactJsonArray = jsonArray.getJSONArray(0);

        // Remote id to local id for the parties already stored. It decides between update and
        // insert, and later which parties to delete.
        Map<Integer, Integer> contactMap = dbInvoker.getPartyRemoteLocalId();
        for (int ind = 0; ind < contactJsonArray.length(); ind++) {
            JSONObject jsonObject = contactJsonArray.getJSONObject(ind);
            ContactData contactData = parseParty(jsonObject);
            // A party present in the payload counts as current even if the server's id list left
            // it out.
            if (!syncedData.contains(contactData.getRemoteId())) {
                syncedData.add(jsonObject.getInt("id"));
            }

            if (!jsonObject.isNull("userId")) {
                JSONArray userArray = jsonObject.getJSONArray("userId");
                for (int ind2 = 0; ind2 < userArray.length(); ind2++) {
                    userSql.add(contactData.forUserSql(userArray.getLong(ind2)));
                }
            }

            if (!jsonObject.isNull("locations")) {
                JSONArray userArray = jsonObject.getJSONArray("locations");
                for (int ind2 = 0; ind2 < userArray.length(); ind2++) {
                    locationSql.add(contactData.forLocationSql(userArray.getLong(ind2)));
                }
            }

            if (!jsonObject.isNull("product")) {
                JSONArray productArray = jsonObject.getJSONArray("product");
                for (int ind2 = 0; ind2 < productArray.length(); ind2++) {
                    productSql.add(contactData.forProductSql(productArray.getLong(ind2)));
                }
            }

            // For an existing party, its links are deleted now, before any queued link rows are
            // flushed below, so the fresh rows queued for it above survive.
            if (contactMap.containsKey(contactData.getRemoteId())) {
                contactData.setId(contactMap.get(contactData.getRemoteId()));
                updatedList.add(contactData);
                dbInvoker.executeSQL("Delete from user_party where party_id=" + contactData.getRemoteId());
                dbInvoker.executeSQL("Delete from contacts_location where contact_id=" + contactData.getRemoteId());
                dbInvoker.executeSQL("Delete from contacts_product where contact_id=" + contactData.getRemoteId());
            } else {
                contactSql.add(contactData.forSql());
            }

            // A list is flushed as soon as it holds more than 200 rows, so one statement carries
            // at most 201 selects.
            if (contactSql.size() > 200) {
                bulkInsert(dbInvoker, ContactData.forSqlTitle(), contactSql);
                contactSql.clear();
            }

            if (userSql.size() > 200) {
                bulkInsert(dbInvoker, ContactData.forUserSqlTitle(), userSql);
                userSql.clear();
            }

            if (locationSql.size() > 200) {
                bulkInsert(dbInvoker, ContactData.forLocationSqlTitle(), locationSql);
                locationSql.clear();
            }

            if (productSql.size() > 200) {
                bulkInsert(dbInvoker, ContactData.forProductSqlTitle(), productSql);
                productSql.clear();
            }
        }

        // Rows still queued after the loop are flushed here.
        if (contactSql.size() > 0) {
            bulkInsert(dbInvoker, ContactData.forSqlTitle(), contactSql);
        }

        if (userSql.size() > 0) {
            bulkInsert(dbInvoker, ContactData.forUserSqlTitle(), userSql);
        }

        if (locationSql.size() > 0) {
            bulkInsert(dbInvoker, ContactData.forLocationSqlTitle(), locationSql);
        }

        if (productSql.size() > 0) {
            bulkInsert(dbInvoker, ContactData.forProductSqlTitle(), productSql);
        }

        // remove local parties no longer sent by the server, sparing ids in the top range
        for (Integer remoteId : contactMap.keySet()) {
            // Example: a stored party 17 that is in neither the id list nor the payload loses its
            // contacts row and every link row.
            if (!syncedData.contains(remoteId) && remoteId <= 2147482647) {
                dbInvoker.executeSQL("Delete from user_party where party_id=" + remoteId + " ");
                dbInvoker.executeSQL("Delete from contacts where remote_id=" + remoteId + " ");
                dbInvoker.executeSQL("Delete from contacts_location where contact_id=" + remoteId + " ");
                dbInvoker.executeSQL("Delete from contacts_product where contact_id=" + remoteId + " ");
            }
        }
        return updatedList;
    }

    /**
     * Maps one party object. Among others, hqId, subareaId, subarea, country, state, hq, lat, lng
     * and blockOrder are required; the keys read behind isNull checks are optional.
     */
    public static ContactData parseParty(JSONObject c) throws JSONException {
        ContactData cd = new ContactData();
        cd.setType(c.getInt("partyTypeId"));
        cd.setName(c.getString("name"));
        cd.setCategory(c.getString("grade"));
        cd.setRemoteId(c.getInt("id"));
        // partyCode fills both the MCL number and the party code.
        cd.setMclNo(CommonUtils.emptyIfNull(c.getString("partyCode")));
        cd.setClinicName(CommonUtils.emptyIfNull(c.getString("clinic")));
        cd.setPartyCode(CommonUtils.emptyIfNull(c.getString("partyCode")));
        cd.setRegtno(c.getString("regId"));
        if(!c.isNull("patientCount")) {
            cd.setPatientCount(c.getInt("patientCount"));
        }
        cd.setEmail(c.getString("email"));
        cd.setAddress1(c.getString("address1"));
        cd.setPreferredCallTime(c.isNull("preferredCallTime") ? "" : c.getString("preferredCallTime"));
        // Call days are joined with commas, so [Mon, Wed] becomes Mon,Wed.
        if (!c.isNull("preferredCallDays")) {
            JSONArray dajArr = c.getJSONArray("preferredCallDays");
            StringBuilder pcd = new StringBuilder();
            for (int j = 0; j < dajArr.length(); j++) {
                if (pcd.length() > 0) {
                    pcd.append(",");
                    pcd.append(dajArr.getString(j));
                } else {
                    pcd.append(dajArr.getString(j));
                }
            }
            cd.setPreferredCallDays(pcd.toString());
        }

        if (!c.isNull("dow")) {
            cd.setDayofwrkng(c.getString("dow"));
        }
        if (!c.isNull("dob")) {
            // dob and anniversary are epoch milliseconds.
            cd.setDob(new Date(c.getLong("dob")));
        }
        if (!c.isNull("specialization")) {
            cd.setSpecialization(c.getString("specialization"));
        }
        if (!c.isNull("qualification")) {
            cd.setQualification(c.getString("qualification"));
        }
        if (!c.isNull("contactPerson")) {
            cd.setContactPerson(c.getString("contactPerson"));
        }
        if (!c.isNull("mobile")) {
            cd.setMobile(c.getString("mobile"));
        }
        if (!c.isNull("anniversary")) {
            cd.setAnniversary(new Date(c.getLong("anniversary")));
        }
        // Gender is cut to its first letter in upper case using App.locale, so female becomes F;
        // an empty string stays empty.
        if (!c.isNull("gender")) {
            String gender = c.getString("gender");
            if (gender != null && gender.length() > 0) {
                gender = gender.toUpperCase(App.locale).substring(0, 1);
            } else {
                gender = "";
            }
            cd.setGender(gender);
        }

        cd.setCityId(c.getLong("hqId"));
        cd.setAreaId(c.getInt("subareaId"));
        cd.setArea(c.getString("subarea"));
        cd.setCountry(c.getString("country"));
        cd.setState(c.getString("state"));
        cd.setCity(c.getString("hq"));

        // Only positive coordinates are kept. 0, negative or unparsable values become null, so lat
        // -12.5 is stored as null.
        double lat = CommonUtils.asDouble(c.getString("lat"), 0.0d);
        double lng = CommonUtils.asDouble(c.getString("lng"), 0.0d);
        cd.setLat(lat > 0.0 ? lat + "" : null);
        cd.setLng(lng > 0.0 ? lng + "" : null);
        if (!c.isNull("partyData")) {
            cd.setPartyData(c.getString("partyData"));
        }

        if (!c.isNull("partyTypeId")) {
            cd.setPartyTypeId(c.getInt("partyTypeId"));
        }
        if (!c.isNull("lastVisit")) {
            cd.setLastVisitDate(CommonUtils.toDate(c.getString("lastVisit")));
        }
        if (!c.isNull("creditLimit")) {
            cd.setCreditLimit(CommonUtils.toInt(c.getString("creditLimit"), 0));
        }
        if (!c.isNull("outstanding")) {
            cd.setOutstanding(CommonUtils.toInt(c.getString("outstanding"), 0));
        }

        if(!c.isNull("pricePolicyId")) {
            cd.setPricePolicyId(c.getLong("pricePolicyId"));
        }
        cd.setBlockOrder(c.getBoolean("blockOrder"));
        if (!c.isNull("rating")) {
            cd.setRating(c.getInt("rating"));
        }
        if (!c.isNull("partyStatus")) {
            cd.setPartyStatus(c.getString("partyStatus"));
        }
        // A related party is stored only when its id is above 0, and in that case its name is
        // required.
        if (!c.isNull("relatedPartyId") && c.getLong("relatedPartyId") > 0) {
            cd.setRelatedPartyId(c.getLong("relatedPartyId"));
            cd.setRelatedParty(c.getString("relatedParty"));
        }
        if (!c.isNull("status")) {
            cd.setStatus(c.getInt("status"));
        }
        if (!c.isNull("warehouse")) {
            cd.setWarehouse(c.getString("warehouse"));
        }
        if (!c.isNull("discountPolicy")) {
            cd.setDiscountPolicy(c.getString("discountPolicy"));
        }
        return cd;
    }

    /**
     * Reads the optional userParty array of user and party id pairs; a missing key gives an empty
     * list.
     */
    public static List<UserPartyBean> parseUserParty(JSONObject masterObject,DbInvoker db) throws JSONException {
        List<UserPartyBean> result = new ArrayList<>();
        if (!masterObject.isNull("userParty")) {
            JSONArray userPartyJsonArray = masterObject.getJSONArray("userParty");
            for (int i = 0; i < userPartyJsonArray.length(); i++) {
                UserPartyBean up = new UserPartyBean();
                JSONObject js = userPartyJsonArray.getJSONObject(i);
                up.setUserId(js.getInt("userId"));
                up.setPartyId(js.getInt("partyId"));
                result.add(up);
            }
        }
        return result;
    }

    /**
     * Posts the sync status notification under id 1. On Android O and later the channel is created
     * first, since notifications need one there. The default notification sound is played
     * directly, and the notification closes when tapped.
     */
    public static void showSyncNotification(App app, String msg , PendingIntent pendingIntent) {
        String NOTIFICATION_CHANNEL_ID = app.getResources().getString(R.string.default_notification_channel_id);
        NotificationManager notificationManager = (NotificationManager)
                app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID, "Channel Name", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(app, notification);
        if (r != null) {
            r.play();
        }
        // getNotification is the older name for build.
        android.app.Notification n = new NotificationCompat.Builder(app,app.getResources().getString(R.string.default_notification_channel_id)).
                setContentTitle(app.getString(R.string.synchronization_status)).
                setSmallIcon(R.drawable.ic_action_send).setContentIntent(pendingIntent).setContentText(msg).getNotification();
        n.flags |= android.app.Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(1, n);
    }

    /**
     * Used for the order reminder and for birthday notices. It shares id 1 with the sync
     * notification, so each replaces the other.
     */
    @SuppressWarnings("deprecation")
    public static void showOrderNotification(App app, String msg , PendingIntent pendingIntent) {
        NotificationManager notificationManager = (NotificationManager)
                app.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification n = new NotificationCompat.Builder(app).
                setContentTitle("Order waiting to sync").
                setSmallIcon(R.drawable.ic_action_send).setContentIntent(pendingIntent).setContentText(msg).getNotification();
        n.flags |= android.app.Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(1, n);
    }

    /**
     * Writes the last visit date and time of stored parties. A value shorter than 8 characters
     * throws StringIndexOutOfBoundsException, which is not a JSONException and abandons the
     * download round.
     */
    public static void UpdateLastVisit(JSONArray array, DbInvoker db) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject c = array.getJSONObject(i);
            long id = c.getLong("id");
            String dt = c.getString("value");
            // value holds the date in its first 8 characters and the time after them
            String sql = "UPDATE contacts SET last_visit_date='" + dt.substring(0, 8).replace("'", "''") + "', last_visit_time='" + dt.substring(8).replace("'", "''") + "'  where remote_id=" + id;
            // The statement above doubles single quotes in both parts so they stay inside their
            // string literals.
            db.executeSQL(sql);
        }
    }

    /**
     * Maps tour plans. workAreaId, workTypeId and several text fields are required; plannedDate,
     * workWithId and the user and status data are optional. A party field that fails to convert is
     * logged with the raw object and rethrown as a RuntimeException, which is outside the
     * JSONException signature and stops processTourPlan.
     */
    public static List<TourPlanBean> parseTourPlan(JSONArray array) throws JSONException {
        List<TourPlanBean> tourPlanBeens = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            TourPlanBean c = new TourPlanBean();
            JSONObject o = array.getJSONObject(i);
            c.setRemoteId(o.getInt("id"));
            c.setWorkAreaId(o.getInt("workAreaId"));
            c.setWorkType(CommonUtils.emptyIfNull(o.getString("workType")));
            c.setWorkTypeId(o.getInt("workTypeId"));
            c.setWorkArea(CommonUtils.emptyIfNull(o.getString("workArea")));
            c.setWorkAreaId(o.getInt("workAreaId"));
            // plannedDate is epoch milliseconds.
            if (!o.isNull("plannedDate")) {
                c.setPlannedDate(new Date(o.getLong("plannedDate")));
            }

            c.setWorkWith(CommonUtils.emptyIfNull(o.getString("workWith")));
            if (!o.isNull("workWithId")) {
                c.setWorkWithId(o.getInt("workWithId"));
            }
            c.setTitle(CommonUtils.emptyIfNull(o.getString("title")));
            c.setStartTime(CommonUtils.emptyIfNull(o.getString("startTime")));
            c.setEndTime(CommonUtils.emptyIfNull(o.getString("endTime")));
            try {
                c.setPartyId(CommonUtils.toLong(o.getString("partyId")));
                c.setPartyType(o.getString("partyType"));
                if (!o.isNull("partyTypeId")) {
                    c.setPartyTypeId(CommonUtils.toInt(o.getString("partyTypeId"), -1));
                }
            } catch (Exception e) {
                Log.i("Prx", o.toString());
                Log.i("Prx", c.getPlannedDate() + "  " + c.getTitle() + "  " + o.getString("partyId"));
                throw new RuntimeException(e);
            }
            if (!o.isNull("userId")) {
                c.setUserId(o.getLong("userId"));
            }
            if (!o.isNull("userName")) {
                c.setUser(o.getString("userName"));
            }
            if (!o.isNull("status")) {
                c.setStatus(o.getInt("status"));
            }
            if (!o.isNull("remark")) {
                c.setRemark(o.getString("remark"));
            }
            if (!o.isNull("startTime")) {
                c.setStartTime(o.getString("startTime"));
            }
            if(!o.isNull("createdBy")) {
                c.setCreatedBy(o.getLong("createdBy"));
            }
            if(!o.isNull("createdByUser")) {
                c.setCreatedByUser(CommonUtils.emptyIfNull(o.getString("createdByUser")));
            }
            // lat and lng are required and kept as text.
            c.setLat(o.getString("lat"));
            c.setLng(o.getString("lng"));
            tourPlanBeens.add(c);
        }
        return tourPlanBeens;
    }

    /**
     * Each target links one party and one product to a sale quantity; all three keys are required.
     */
    public static List<ClientTarget> parsePartyTarget(JSONArray array) throws JSONException {
        List<ClientTarget> clientTargets = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            ClientTarget t = new ClientTarget();
            JSONObject o = array.getJSONObject(i);
            t.setPartyId(o.getLong("partyId"));
            t.setProductId(o.getLong("productId"));
            t.setSaleQty(o.getInt("qty"));
            clientTargets.add(t);
        }
        return clientTargets;
    }

    /**
     * Maps orders with their product lines, and many keys are required.
     */
    public static List<PartyOrder> parseOrder(JSONArray orderList, DbInvoker db) throws JSONException {
        List<PartyOrder> orders = new ArrayList<>();
        for (int j = 0; j < orderList.length(); j++) {
            PartyOrder o = new PartyOrder();
            JSONObject ord = orderList.getJSONObject(j);
            if (!ord.isNull("orderDate")) {
                o.setOrderDate(new Date(ord.getLong("orderDate")));
            }
            int partyId = ord.getInt("partyId");
            o.setOrderTime(ord.getString("orderTime"));
            o.setRemoteId(ord.getInt("id"));
            o.setStatus(ord.getString("status"));
            o.setPartyType(ord.getString("partyType"));
            o.setPartyId(partyId);
            o.setPartyName(ord.getString("partyName"));
            o.setRemark(ord.getString("remark"));
            o.setOrderAmount(ord.getDouble("orderAmount"));
            o.setInvoiceNo(ord.getString("invoiceNo"));
            // statusUpdateDate is skipped when it holds the text "null", and otherwise read as
            // epoch milliseconds.
            if (!ord.getString("statusUpdateDate").equals("null")) {
                o.setStatusUpdateDate(new Date(ord.getLong("statusUpdateDate")));
            }
            o.setLastStatus(ord.getString("lastStatus"));
            o.setShippingInfo(ord.getString("shippingInfo"));
            o.setTrackingId(ord.getString("trackingId"));
            o.setLat(ord.getString("lat"));
            o.setLongitude(ord.getString("lng"));
            o.setArea(ord.getString("area"));
            o.setAreaId(ord.getInt("areaId"));
            if (!ord.isNull("suppilerId")) {
                o.setSuppilerId(ord.getInt("suppilerId"));
            }
            if (!ord.isNull("suppiler")) {
                o.setSuppiler(ord.getString("suppiler"));
            }
            if (!ord.isNull("orderType")) {
                o.setOrderType(ord.getString("orderType"));
            }
            if (!ord.isNull("orderNumber")) {
                o.setOrderNumber(CommonUtils.emptyIfNull(ord.getString("orderNumber")));
            }
            if (!ord.isNull("reference")) {
                o.setReference(ord.getString("reference"));
            }
            o.setWarehouse(ord.getString("warehouse"));
            List<PartyOrderDetail> details = new ArrayList<>();
            JSONArray items = ord.getJSONArray("orderedProducts");
            for (int i = 0; i < items.length(); i++) {
                JSONObject ores = items.getJSONObject(i);
                PartyOrderDetail d = new PartyOrderDetail();
                d.setProductId(ores.getInt("productId"));
                // Numbers inside order lines arrive as strings, and values that cannot be parsed
                // become 0.
                d.setStock(CommonUtils.asInt(ores.getString("stockQty"), 0));
                // exDate is epoch milliseconds as text. 0, negative or unconvertible values leave
                // the expiry date unset.
                String exDate = ores.getString("exDate");
                if (exDate != null) {
                    Long dt = CommonUtils.toLong(exDate);
                    if (dt != null && dt > 0) {
                        d.setExDate(new Date(dt));
                    }
                }
                d.setNetRate(CommonUtils.asDouble(ores.getString("netRate"), 0.0d));
                d.setProductName(ores.getString("productName"));
                d.setQty(CommonUtils.toInt(ores.getString("qty"), 0));
                d.setAmount(CommonUtils.asDouble(ores.getString("amount"), 0.0d));
                d.setFreeQty(CommonUtils.toInt(ores.getString("freeQty"), 0));
                details.add(d);
            }
            // Lines are attached through addLstDetails only after all of them are parsed.
            for (PartyOrderDetail d : details) {
                o.addLstDetails(d);
            }
            orders.add(o);
        }
        return orders;
    }

    /**
     * postDate is epoch milliseconds and applicableFor is optional.
     */
    public static List<News> parseNews(JSONArray array) throws JSONException {
        List<News> lstNews = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            News news = new News();
            JSONObject c = array.getJSONObject(i);
            news.setRemoteId(c.getInt("id"));
            if (!c.isNull("applicableFor")) {
                news.setApplicableFor(c.getString("applicableFor"));
            }
            news.setMessage(c.getString("message"));
            news.setPostDate(new Date(c.getLong("postDate")));
            lstNews.add(news);
        }
        return lstNews;
    }

    /**
     * All keys are required, and createdDate is epoch milliseconds.
     */
    public static List<AlertBean> parseAlert(JSONArray array) throws JSONException {
        List<AlertBean> lstAlerts = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            AlertBean alertBean = new AlertBean();
            JSONObject jObject = array.getJSONObject(i);
            alertBean.setUserId(jObject.getInt("userId"));
            alertBean.setRelatedUserId(jObject.getInt("relatedUserId"));
            alertBean.setType(jObject.getString("type"));
            alertBean.setName(jObject.getString("name"));
            alertBean.setCreatedDate(new Date(jObject.getLong("createdDate")));
            alertBean.setMessage(jObject.getString("message"));
            lstAlerts.add(alertBean);
        }
        return lstAlerts;
    }

    /**
     * Parses CRM setup entries: type and activity names, flags, a description, a name and an
     * optional related party. The gift key fills pastActivity and product fills products.
     */
    public static List<CRMSetup> parseCRMSetup(JSONArray array) throws JSONException {
        List<CRMSetup> lstTypes = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            CRMSetup obj = new CRMSetup();
            JSONObject jObject = array.getJSONObject(i);
            JSONArray types;
            JSONArray activities;
            if (!jObject.isNull("types")) {
                types = jObject.getJSONArray("types");
                for (int j = 0; j < types.length(); j++) {
                    obj.getTypes().add(types.getString(j));
                }
            }
            if (!jObject.isNull("activityList")) {
                activities = jObject.getJSONArray("activityList");
                for (int a = 0; a < activities.length(); a++) {
                    obj.getActivity().add(activities.getString(a));
                }
            }
            obj.setPastActivity(jObject.getBoolean("gift"));
            obj.setProducts(jObject.getBoolean("product"));
            obj.setDesc(jObject.getString("description"));
            obj.setName(jObject.getString("name"));
            if (!jObject.isNull("relatedParty")) {
                obj.setRelatedParty(jObject.getJSONObject("relatedParty").getString("value"));
                obj.setRelatedPartyTypeId(jObject.getJSONObject("relatedParty").getLong("id"));
            }

            lstTypes.add(obj);
        }
        return lstTypes;
    }

    /**
     * mclId becomes the party id, and cost is optional.
     */
    public static List<CRMActivity> parseCRM(JSONArray array) throws JSONException {
        List<CRMActivity> lstCrm = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            CRMActivity activity = new CRMActivity();
            JSONObject jObject = array.getJSONObject(i);
            activity.setParty(jObject.getString("party"));
            activity.setPartyId(jObject.getLong("mclId"));
            if (!jObject.isNull("cost")) {
                activity.setCost(jObject.getDouble("cost"));
            }
            lstCrm.add(activity);
        }
        return lstCrm;
    }


    /**
     * Deletes the stored stock for each product and supplier as it parses, before processStocks
     * inserts anything. Several batches of the same pair in one reply therefore all survive,
     * because every delete runs before the inserts.
     */
    public static List<StockBean> parseStock(JSONArray array, DbInvoker db) throws JSONException {
        List<StockBean> lstStock = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            StockBean stockBean = new StockBean();
            JSONObject jObject = array.getJSONObject(i);
            db.executeSQL("delete from stock where product_id=" + jObject.getInt("productId") + " And supplier_id=" + jObject.getInt("supplierId"));
            stockBean.setProductId(jObject.getLong("productId"));
            stockBean.setBatch(jObject.getString("batchNo"));
            stockBean.setQty(jObject.getInt("stockQty"));
            stockBean.setExDate(jObject.getString("expiryDate"));
            stockBean.setSupplierId(jObject.getLong("supplierId"));
            lstStock.add(stockBean);
        }
        return lstStock;
    }

    /**
     * paymentDate and chequeDate are both required epoch milliseconds.
     */
    public static List<PartyPaymentBean> parsePartyPayment(JSONArray array) throws JSONException {
        List<PartyPaymentBean> arrPayment = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            PartyPaymentBean bean = new PartyPaymentBean();
            JSONObject jObject = array.getJSONObject(i);
            bean.setRemoteId(jObject.getInt("id"));
            bean.setUserId(jObject.getInt("userId"));
            bean.setPartyId(jObject.getInt("partyId"));
            bean.setPartyType(jObject.getString("partyType"));
            bean.setPaymentTime(jObject.getString("paymentTime"));
            bean.setPaymentType(jObject.getString("paymentType"));
            bean.setPaymentDate(new Date(jObject.getLong("paymentDate")));
            bean.setAmount(jObject.getInt("amount"));
            bean.setChequeDate(new Date(jObject.getLong("chequeDate")));
            bean.setDrCr(jObject.getString("drCr"));
            arrPayment.add(bean);
        }
        return arrPayment;
    }

    /**
     * Reuses the local id of an invoice with the same remote id, so the caller updates it. Every
     * invoice is marked as not synced.
     */
    public static List<PartyInvoiceBean> parsePartyInVoice(JSONArray array, DbInvoker db) throws JSONException {
        List<PartyInvoiceBean> lstInvoice = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            PartyInvoiceBean bean = new PartyInvoiceBean();
            JSONObject jObject = array.getJSONObject(i);
            if (!jObject.isNull("id") || !jObject.getString("id").equalsIgnoreCase("null")) {
                if (db.getPartyInvoiceByRemoteId(jObject.getInt("id")) != null) {
                    bean.setId(db.getPartyInvoiceByRemoteId(jObject.getInt("id")).getId());
                }

                bean.setRemoteId(jObject.getInt("id"));
            }
            bean.setPartyId(jObject.getInt("partyId"));
            bean.setDueDate(new Date(jObject.getLong("dueDate")));
            bean.setDueAmount(jObject.getDouble("dueAmount"));
            bean.setRecieved(jObject.getDouble("recieved"));
            bean.setAmount(jObject.getDouble("amount"));
            bean.setInvoiceNo(jObject.getString("invoiceNo"));
            bean.setInvoiceDate(new Date(jObject.getLong("invoiceDate")));
            bean.setRemark(jObject.getString("remark"));
            bean.setPartyName(jObject.getString("party"));
            bean.setPartyType(jObject.getString("partyType"));
            bean.setArea(jObject.getString("area"));
            bean.setSync(false);
            lstInvoice.add(bean);
        }
        return lstInvoice;
    }

    /**
     * Reads the optional GPS array of party coordinates.
     */
    public static List<PartyLocationBean> parsePartyLocation(JSONObject js) throws JSONException {
        List<PartyLocationBean> list = new ArrayList<>();
        if (!js.isNull("GPS")) {
            JSONArray surveyArr = js.getJSONArray("GPS");
            for (int i = 0; i < surveyArr.length(); i++) {
                PartyLocationBean bean = new PartyLocationBean();
                JSONObject obj = surveyArr.getJSONObject(i);
                bean.setPartyId(obj.getInt("id"));
                bean.setLat(obj.getString("lat"));
                bean.setType(obj.getString("partyType"));
                bean.setLongitude(obj.getString("lng"));
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * Every brochure must have a fileList. File ids are numbers, and order is kept as text.
     */
    public static List<BrochureBean> parseBrochure(JSONArray js) throws JSONException {
        List<BrochureBean> list = new ArrayList<BrochureBean>();
        for (int i = 0; i < js.length(); i++) {
            JSONObject obj = js.getJSONObject(i);
            BrochureBean bean = new BrochureBean();
            bean.setRemoteId(obj.getInt("id"));
            bean.setTitle(obj.getString("title"));
            bean.setDescription(obj.getString("description"));
            bean.setTag(obj.getString("tag"));

            List<BrochureFileBean> listFile = new ArrayList<BrochureFileBean>();
            JSONArray fileJs = obj.getJSONArray("fileList");
            for (int j = 0; j < fileJs.length(); j++) {
                JSONObject jl = fileJs.getJSONObject(j);
                BrochureFileBean fbean = new BrochureFileBean();
                fbean.setImagePath(jl.getString("path"));
                fbean.setFileName(jl.getString("fileName"));
                fbean.setFileType(jl.getString("fileType"));
                fbean.setFileId(jl.getLong("fileId"));
                fbean.setOrder(jl.getString("order"));
                listFile.add(fbean);
            }
            bean.setBrochureFile(listFile);
            list.add(bean);
        }
        return list;
    }

    /**
     * Builds surveys with their questions and each question's options; both arrays are required.
     */
    public static List<SurveyBean> parseSurveyBean(JSONArray js) throws JSONException {
        List<SurveyBean> list = new ArrayList<SurveyBean>();
        for (int i = 0; i < js.length(); i++) {
            JSONObject obj = js.getJSONObject(i);
            SurveyBean bean = new SurveyBean();
            bean.setRemoteId(obj.getInt("id"));
            bean.setTitle(obj.getString("title"));

            List<QuestionBean> listFile = new ArrayList<QuestionBean>();
            JSONArray fileJs = obj.getJSONArray("questions");
            if (fileJs != null) {
                for (int j = 0; j < fileJs.length(); j++) {
                    JSONObject jl = fileJs.getJSONObject(j);
                    QuestionBean fbean = new QuestionBean();
                    fbean.setRemoteId(jl.getInt("id"));
                    fbean.setTitle(jl.getString("questionText"));
                    fbean.setSurveyId(bean.getRemoteId());
                    fbean.setRequire(jl.getBoolean("mandatory"));
                    fbean.setType(jl.getString("questionType"));

                    List<QuestionOptionBean> listOpt = new ArrayList<QuestionOptionBean>();

                    JSONArray optJs = jl.getJSONArray("options");
                    if (optJs != null) {
                        for (int k = 0; k < optJs.length(); k++) {
                            JSONObject opt = optJs.getJSONObject(k);
                            QuestionOptionBean optBean = new QuestionOptionBean();
                            optBean.setRemoteId(opt.getInt("id"));
                            optBean.setTitle(opt.getString("optionText"));
                            optBean.setQuestionId(fbean.getRemoteId());
                            listOpt.add(optBean);
                        }
                        fbean.setOptList(listOpt);
                    }
                    listFile.add(fbean);
                }
                bean.setqList(listFile);
            }
            list.add(bean);
        }
        return list;
    }

    /**
     * Reads the surveyQuestion array; all keys are required.
     */
    public static List<QuestionBean> parseSurveyQuetion(JSONObject js) throws JSONException {
        List<QuestionBean> listFile = new ArrayList<QuestionBean>();
        JSONArray fileJs = js.getJSONArray("surveyQuestion");
        if (fileJs != null) {
            for (int j = 0; j < fileJs.length(); j++) {
                JSONObject jl = fileJs.getJSONObject(j);
                QuestionBean fbean = new QuestionBean();
                fbean.setRemoteId(jl.getInt("id"));
                fbean.setTitle(jl.getString("title"));
                fbean.setSurveyId(jl.getInt("surveyId"));
                fbean.setRequire(jl.getBoolean("require"));
                fbean.setType(jl.getString("type"));
                listFile.add(fbean);
            }
        }

        return listFile;
    }

    /**
     * Reads surveyQuestionOption; the question id key is spelled QuetionId.
     */
    public static List<QuestionOptionBean> parseSurveyQueOption(JSONObject js) throws JSONException {
        List<QuestionOptionBean> listOpt = new ArrayList<QuestionOptionBean>();
        JSONArray optJs = js.getJSONArray("surveyQuestionOption");
        if (optJs != null) {
            for (int k = 0; k < optJs.length(); k++) {
                JSONObject opt = optJs.getJSONObject(k);
                QuestionOptionBean optBean = new QuestionOptionBean();
                optBean.setRemoteId(opt.getInt("id"));
                optBean.setTitle(opt.getString("title"));
                optBean.setQuestionId(opt.getInt("QuetionId"));
                listOpt.add(optBean);
            }
        }
        return listOpt;
    }

    /**
     * status defaults to 0 when it is null.
     */
    public static List<SurveyParty> parseSurveyParty(JSONArray jsArray) throws JSONException {
        List<SurveyParty> list = new ArrayList<SurveyParty>();
        for (int i = 0; i < jsArray.length(); i++) {
            JSONObject js = jsArray.getJSONObject(i);
            SurveyParty bean = new SurveyParty();
            bean.setPartyId(js.getInt("partyId"));
            bean.setSurveyId(js.getInt("surveyId"));
            bean.setTrackingId(js.getString("trackingId"));
            if (!js.isNull("status")) {
                bean.setStatus(js.getInt("status"));
            } else {
                bean.setStatus(0);
            }
            list.add(bean);
        }
        return list;
    }

    /**
     * Optional studyMaterial array; when it is missing the list is empty.
     */
    public static List<StudyMaterialBean> parseStudyMaterial(JSONObject js) throws JSONException {
        List<StudyMaterialBean> list = new ArrayList<StudyMaterialBean>();
        if (!js.isNull("studyMaterial")) {
            JSONArray studyJs = js.getJSONArray("studyMaterial");
            for (int i = 0; i < studyJs.length(); i++) {
                StudyMaterialBean bean = new StudyMaterialBean();
                JSONObject study = studyJs.getJSONObject(i);
                bean.setId(study.getInt("id"));
                bean.setTestId(study.getInt("testId"));
                bean.setHtmlContent(study.getString("htmlContent"));
                bean.setUrl(study.getString("url"));
                bean.setType(study.getString("type"));
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * Optional tranningModule array with id, remote id, title and description.
     */
    public static List<TranningModuleBean> parseTranningModule(JSONObject js) throws JSONException {
        List<TranningModuleBean> list = new ArrayList<TranningModuleBean>();
        if (!js.isNull("tranningModule")) {
            JSONArray obj = js.getJSONArray("tranningModule");
            for (int i = 0; i < obj.length(); i++) {
                TranningModuleBean bean = new TranningModuleBean();
                JSONObject mod = obj.getJSONObject(i);
                bean.setId(mod.getInt("id"));
                bean.setRemoteId(mod.getInt("remoteId"));
                bean.setTitle(mod.getString("title"));
                bean.setDesc(mod.getString("desc"));
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * Optional testPaper array; interactive is an int.
     */
    public static List<TestPaperBean> parseTestPaper(JSONObject js) throws JSONException {
        List<TestPaperBean> list = new ArrayList<TestPaperBean>();
        if (!js.isNull("testPaper")) {
            JSONArray obj = js.getJSONArray("testPaper");
            for (int i = 0; i < obj.length(); i++) {
                TestPaperBean bean = new TestPaperBean();
                JSONObject mod = obj.getJSONObject(i);
                bean.setId(mod.getInt("id"));
                bean.setRemoteId(mod.getInt("remoteId"));
                bean.setTitle(mod.getString("title"));
                bean.setDesc(mod.getString("desc"));
                bean.setInteractive(mod.getInt("interactive"));
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * Optional testQuestion array; track and require are ints.
     */
    public static List<TestQuestionBean> parseTestQuestion(JSONObject js) throws JSONException {
        List<TestQuestionBean> list = new ArrayList<TestQuestionBean>();
        if (!js.isNull("testQuestion")) {
            JSONArray obj = js.getJSONArray("testQuestion");
            for (int i = 0; i < obj.length(); i++) {
                TestQuestionBean bean = new TestQuestionBean();
                JSONObject mod = obj.getJSONObject(i);

                bean.setId(mod.getInt("id"));
                bean.setTestId(mod.getInt("testId"));
                bean.setQuestionId(mod.getInt("questionId"));
                bean.setTitle(mod.getString("title"));
                bean.setDesc(mod.getString("desc"));
                bean.setType(mod.getString("type"));
                bean.setTrack(mod.getInt("track"));
                bean.setRequire(mod.getInt("require"));
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * Optional testQuestionOption array.
     */
    public static List<TestQuestionOptionBean> testQuestionOption(JSONObject js) throws JSONException {
        List<TestQuestionOptionBean> list = new ArrayList<TestQuestionOptionBean>();
        if (!js.isNull("testQuestionOption")) {
            JSONArray obj = js.getJSONArray("testQuestionOption");
            for (int i = 0; i < obj.length(); i++) {
                TestQuestionOptionBean bean = new TestQuestionOptionBean();
                JSONObject mod = obj.getJSONObject(i);
                bean.setId(mod.getInt("id"));
                bean.setQuestionId(mod.getInt("questionId"));
                bean.setOptionId(mod.getInt("optionId"));
                bean.setOptionText(mod.getString("optionText"));
                bean.setTitle(mod.getString("title"));
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * Optional testResult array; the response time stays a string.
     */
    public static List<TestResultBean> parseTestResult(JSONObject js) throws JSONException {
        List<TestResultBean> list = new ArrayList<TestResultBean>();
        if (!js.isNull("testResult")) {
            JSONArray obj = js.getJSONArray("testResult");
            for (int i = 0; i < obj.length(); i++) {
                TestResultBean bean = new TestResultBean();
                JSONObject mod = obj.getJSONObject(i);
                bean.setId(mod.getInt("id"));
                bean.setTestId(mod.getInt("testId"));
                bean.setQuestionId(mod.getInt("questionId"));
                bean.setResponseDatetime(mod.getString("responseDatetime"));
                bean.setOptionId(mod.getInt("optionId"));
                bean.setOptionText(mod.getString("optionText"));
                list.add(bean);
            }
        }
        return list;

    }

    /**
     * Every flag and number is required. The related type is kept only for a mapped id above 0,
     * and the custom form id is optional.
     */
    public static List<PartyTypeBean> parsePartyType(JSONArray partyTypeArr) throws JSONException {
        List<PartyTypeBean> list = new ArrayList<PartyTypeBean>();
        for (int i = 0; i < partyTypeArr.length(); i++) {
            PartyTypeBean bean = new PartyTypeBean();
            JSONObject partyType = partyTypeArr.getJSONObject(i);
            bean.setRemoteId(partyType.getInt("id"));
            bean.setCode(partyType.getString("shortCode"));
            bean.setLabel(partyType.getString("label"));
            bean.setColorCode(partyType.getString("colourPicker"));
            bean.setAvailability(partyType.getBoolean("captureAvailabililty"));
            bean.setCampaign(partyType.getBoolean("campaign"));
            bean.setCaptureSalesQty(partyType.getBoolean("captureSalesQty"));
            bean.setDailyReport(partyType.getBoolean("dailyReport"));
            bean.setGift(partyType.getBoolean("gifts"));
            bean.setOrder(partyType.getInt("order"));
            bean.setSales(partyType.getInt("sales"));
            bean.setSample(partyType.getBoolean("allowSamples"));
            bean.setSupplier(partyType.getBoolean("supplier"));
            bean.setActivity(partyType.getBoolean("activity"));
            bean.setStatus(partyType.getString("applicableStatus"));
            bean.setVisitTimeing(partyType.getBoolean("visitTime"));
            bean.setSeq(partyType.getInt("seq"));
            bean.setPriceType(partyType.getInt("priceType"));
            if (!partyType.isNull("mappedPartyTypeId")) {
                if (partyType.getLong("mappedPartyTypeId") > 0) {
                    bean.setRelatedTypeId(partyType.getLong("mappedPartyTypeId"));
                    bean.setRelatedType(partyType.getString("relationName"));
                }
            }
            if (!partyType.isNull("customFormId")) {
                bean.setFormId(partyType.getLong("customFormId"));
            }
            bean.setCallRatio(partyType.getBoolean("callRatio"));
            bean.setSupplierRequire(partyType.getBoolean("supplierRequire"));
            list.add(bean);
        }
        return list;
    }

    /**
     * A work type with no rules key yields one bare entry. With rules it yields one entry per
     * rule, all sharing the id, value, type and sequence, so an empty rules array yields none.
     */
    public static List<WorkType> parseWorkType(JSONArray workTypeArr) throws JSONException {
        List<WorkType> list = new ArrayList<WorkType>();
        for (int k = 0; k < workTypeArr.length(); k++) {
            JSONObject js = workTypeArr.getJSONObject(k);
            if (!js.isNull("rules")) {
                // one work type entry per rule
                JSONArray ruleJs = js.getJSONArray("rules");
                for (int m = 0; m < ruleJs.length(); m++) {
                    WorkType workType = new WorkType();
                    workType.setRemoteId(js.getInt("id"));
                    workType.setValue(js.getString("value"));
                    workType.setType(WorkTypeENUM.getByLabel(js.getString("type")));
                    // A null sequence becomes 0.
                    workType.setSeq(js.isNull("sequence") ? 0 : js.getInt("sequence"));
                    JSONObject rule = ruleJs.getJSONObject(m);
                    if (!rule.isNull("colourCode")) {
                        workType.setColourCode(rule.getString("colourCode"));
                    }
                    if (!rule.isNull("partyTypeId")) {
                        workType.setPartyTypeId(rule.getInt("partyTypeId"));
                    }
                    if (!rule.isNull("planning")) {
                        JSONArray nextActionJs = rule.getJSONArray("planning");
                        if (nextActionJs != null) {
                            for (int n = 0; n < nextActionJs.length(); n++) {
                                JSONObject nextJs = nextActionJs.getJSONObject(n);
                                workType.getNextAction().add(
                                        new IdValue(nextJs.getInt("id"), nextJs
                                                .getString("value")));
                            }
                        }
                    }
                    if (!rule.isNull("nextPlanLabel")) {
                        workType.setNextActionLabel(rule.getString("nextPlanLabel"));
                    }
                    if (!rule.isNull("planFor")) {
                        workType.setPlan(rule.getInt("planFor"));
                    }
                    if (!rule.isNull("productDetailing")) {
                        workType.setProductDetailng(rule.getBoolean("productDetailing"));
                    }
                    if (!rule.isNull("jointWorking")) {
                        workType.setWorkWith(rule.getBoolean("jointWorking"));
                    }
                    if (!rule.isNull("showProduct")) {
                        workType.setShowProduct(rule.getBoolean("showProduct"));
                    }
                    if (!rule.isNull("nextPlanMand")) {
                        workType.setNextPlanMand(rule.getBoolean("nextPlanMand"));
                    }
                    if (!rule.isNull("remarkMand")) {
                        workType.setRemark(rule.getBoolean("remarkMand"));
                    }
                    if (!rule.isNull("imageMand")) {
                        workType.setImageMand(rule.getBoolean("imageMand"));
                    }

                    if (!rule.isNull("remarkLabel")) {
                        workType.setRemarkLabel(rule.getString("remarkLabel"));
                    }
                    if (!rule.isNull("productMand")) {
                        workType.setProductMand(rule.getBoolean("productMand"));
                    }
                    if (!rule.isNull("nextActionDay")) {
                        workType.setNextActionDay(rule.getInt("nextActionDay"));
                    }
                    if (!rule.isNull("catagory")) {
                        workType.setCategory(rule.getString("catagory"));
                    }
                    if (!rule.isNull("customFormId")) {
                        workType.setFormId(rule.getLong("customFormId"));
                    }
                    if (!rule.isNull("contactRef")) {
                        workType.setContactRef(rule.getBoolean("contactRef"));
                    }
                    if (!rule.isNull("productFlow")) {

                        // productFlow entries take the rule's partyTypeId, so a rule that has
                        // products needs partyTypeId set.
                        JSONArray productJs = rule.getJSONArray("productFlow");
                        List<WorkTypeProduct> productList = new ArrayList<WorkTypeProduct>();
                        for (int m1 = 0; m1 < productJs.length(); m1++) {
                            JSONObject product = productJs.getJSONObject(m1);
                            WorkTypeProduct bean = new WorkTypeProduct();
                            bean.setTitle(product.getString("title"));
                            bean.setSaleQty(product.getBoolean("saleQty"));
                            bean.setSample(product.getBoolean("sample"));
                            bean.setRemoteId(product.getLong("id"));
                            bean.setWorkTypeId((long) workType.getRemoteId());
                            bean.setPartyTypeId((long) workType.getPartyTypeId().intValue());
                            bean.setDetailView(product.getBoolean("detailView"));
                            if (!product.isNull("customFormId")) {
                                bean.setFormId(product.getLong("customFormId"));
                            }
                            if (!product.isNull("category")) {
                                JSONArray categoryJs = product.getJSONArray("category");
                                List<String> categoryList = new ArrayList<String>();
                                for (int k1 = 0; k1 < categoryJs.length(); k1++) {
                                    categoryList.add(categoryJs.getJSONObject(k1).getString("value"));
                                }
                                bean.setCategory(categoryList);
                            }
                            productList.add(bean);
                        }
                        workType.setProductList(productList);
                    }
                    list.add(workType);
                }
            } else {
                WorkType workType = new WorkType();
                workType.setRemoteId(js.getInt("id"));
                workType.setValue(js.getString("value"));
                workType.setType(WorkTypeENUM.getByLabel(js.getString("type")));
                list.add(workType);
            }
        }
        return list;
    }

    /**
     * Every option in fielddata is stored with the field's own id.
     */
    public static List<Field> parseFields(DbInvoker inv, JSONArray fieldArr) throws JSONException {
        List<Field> list = new ArrayList<Field>();
        for (int i = 0; i < fieldArr.length(); i++) {
            JSONObject field = fieldArr.getJSONObject(i);
            int id = field.getInt("id");
            Field bean = new Field();
            bean.setFieldId(id);
            bean.setLabel(field.getString("fieldName"));
            bean.setType(field.getString("fieldType"));
            if (!field.isNull("formId")) {
                bean.setFormId(field.getInt("formId"));
            }
            bean.setMandatory(field.getBoolean("mandatory"));
            if (!field.isNull("fielddata")) {
                JSONArray valArr = field.getJSONArray("fielddata");
                List<IdValue> valList = new ArrayList<IdValue>();
                for (int j = 0; j < valArr.length(); j++) {
                    valList.add(new IdValue(id, valArr.getString(j)));
                }
                bean.setFieldValues(valList);
            }
            list.add(bean);
        }
        return list;
    }

    /**
     * All keys are required.
     */
    public static List<FormField> parseFormFields(DbInvoker inv, JSONArray fieldArr) throws JSONException {
        List<FormField> list = new ArrayList<FormField>();
        for (int i = 0; i < fieldArr.length(); i++) {
            JSONObject field = fieldArr.getJSONObject(i);
            FormField formField = new FormField();
            formField.setFieldId(field.getInt("fieldId"));
            formField.setFormId(field.getInt("formId"));
            formField.setMandatory(field.getBoolean("mandatory"));
            formField.setMapping(field.getString("mapping"));
            formField.setSeq(field.getInt("seq"));
            list.add(formField);
        }
        return list;
    }

    /**
     * Reuses the stored broadcast for each remote id, so an update keeps its local state. postDate
     * is skipped when it is the text "null".
     */
    public static List<Broadcast> parseBroadcast(DbInvoker inv, JSONArray arr) throws JSONException {
        List<Broadcast> list = new ArrayList<Broadcast>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject js = arr.getJSONObject(i);
            int id = js.getInt("id");
            Broadcast bean = inv.getBroadcastByRemoteId(id);
            if (bean == null) {
                bean = new Broadcast();
            }
            bean.setRemoteId(id);
            bean.setMessage(js.getString("message"));
            if (!js.getString("postDate").equals("null")) {
                bean.setPostDate(new Date(js.getLong("postDate")));
            }
            list.add(bean);
        }
        return list;

    }


    /**
     * subareaId and subarea are read together, and only when subareaId is present.
     */
    public static List<WorkWith> parseWorkWith(JSONArray data) throws JSONException {

        List<WorkWith> workWiths = new ArrayList<WorkWith>();


        for (int i = 0; i < data.length(); i++) {

            WorkWith workWith = new WorkWith();
            JSONObject object = data.getJSONObject(i);
            workWith.setRemoteId(object.getInt("id"));
            workWith.setValue(object.getString("value"));
            if (!object.isNull("subareaId")) {
                workWith.setSubareaId(object.getInt("subareaId"));
                workWith.setSubarea(object.getString("subarea"));
            }

            workWiths.add(workWith);
        }

        return workWiths;
    }


    /**
     * Maps products with their optional price lists. When productPrice is present, detailing also
     * becomes required, since it is read again after the prices.
     */
    public static List<Product> parseProducts(JSONArray data) throws JSONException {

        List<Product> list = new ArrayList<>();

        for (int i = 0; i < data.length(); i++) {
            Product bean = new Product();
            JSONObject object = data.getJSONObject(i);

            bean.setDescription(object.getString("description"));
            bean.setRemoteId(object.getInt("id"));

            bean.setName(object.getString("name"));
            bean.setNetRate(object.getString("netRate"));
            if (!object.isNull("minPrice")) {
                bean.setMinPrice(object.getDouble("minPrice"));
            }
            bean.setManufacturer(object.getString("manufacturerName"));
            bean.setCategory(object.getString("productCategory"));
            bean.setProductCode(object.getString("productCode"));

            bean.setType(object.getString("productType"));
            bean.setPacking(object.getString("packSize"));
            bean.setAllowPrice(object.getBoolean("allowPriceChange"));
            bean.setSaleable(object.getBoolean("saleable"));
            bean.setAllowSample(object.getBoolean("allowSample"));
            bean.setAllowFree(object.getBoolean("allowFree"));
            if (!object.isNull("imageUrl")) {
                bean.setImageUrl(object.getString("imageUrl"));
            }

            if (!object.isNull("mrp")) {
                bean.setMrp(object.getDouble("mrp"));
            }
            if (!object.isNull("pts")) {
                bean.setPts(object.getDouble("pts"));
            }
            if (!object.isNull("scheme")) {
                bean.setScheme(CommonUtils.emptyIfNull(object.getString("scheme")));
            }
            if (object.has("parentId") && !object.isNull("parentId")) {
                bean.setParentId(object.getInt("parentId"));
            }
            if (!object.isNull("detailing")) {
                bean.setDetailing(object.getBoolean("detailing"));
            }
            if (!object.isNull("productPrice")) {
                JSONArray policyList = object.getJSONArray("productPrice");
                bean.setPriceList(new ArrayList<ProductPrice>());
                for (int j = 0; j < policyList.length(); j++) {
                    ProductPrice price = new ProductPrice();
                    JSONObject priceObj = policyList.getJSONObject(j);
                    price.setPolicyId(priceObj.getLong("policyId"));
                    price.setPrice(priceObj.getDouble("price"));
                    price.setPtr(priceObj.getDouble("ptr"));
                    price.setMrp(priceObj.getDouble("mrp"));
                    // Each price refers to its product by the product's remote id.
                    price.setProductId(new Long(bean.getRemoteId()));
                    bean.getPriceList().add(price);
                }
                bean.setDetailing(object.getBoolean("detailing"));
            }
            list.add(bean);
        }
        return list;
    }


    /**
     * Rows with id 0 or below are dropped. The stored remote id comes from areaId, not from id.
     */
    public static List<AreaMaster> parseAreaMaster(JSONArray data) throws JSONException {

        List<AreaMaster> list = new ArrayList<>();

        for (int i = 0; i < data.length(); i++) {
            AreaMaster bean = new AreaMaster();
            JSONObject object = data.getJSONObject(i);

            int id = object.getInt("id");
            if (id > 0) {
                bean.setType(object.getString("type"));

                bean.setRemoteId(object.getInt("areaId"));

                bean.setValue(object.getString("value"));

                bean.setLat(CommonUtils.emptyIfNull(object.getString("lat")));
                bean.setLng(CommonUtils.emptyIfNull(object.getString("lng")));
                bean.setCountryId(object.getInt("countryId"));
                bean.setCountry(object.getString("country"));
                bean.setStateId(object.getInt("stateId"));
                bean.setState(object.getString("state"));
                bean.setCityId(object.getInt("cityId"));
                bean.setCity(object.getString("city"));
                bean.setUserId(object.getInt("userId"));
                bean.setMeetingLocation(object.getBoolean("meetingLocation"));

                list.add(bean);
            }
        }
        return list;
    }


    /**
     * A null array gives an empty list.
     */
    public static List<LocationTracking> parseLocationTracking(JSONArray data) throws JSONException {

        List<LocationTracking> list = new ArrayList<>();

        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                LocationTracking bean = new LocationTracking();
                JSONObject object = data.getJSONObject(i);

                bean.setLat(object.getString("lat"));
                bean.setLng(object.getString("lng"));
                bean.setTime(object.getString("time"));

                list.add(bean);
            }
        }
        return list;
    }


    /**
     * Maps server ids 1, 2, 3 and 4 to local types 10, 11, 12 and 17. Any other positive id still
     * adds a bean with neither type nor value set.
     */
    public static List<DcrAppParam> parseAppPram(JSONArray data) throws JSONException {

        List<DcrAppParam> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            DcrAppParam bean = new DcrAppParam();
            JSONObject object = data.getJSONObject(i);

            int id = object.getInt("id");
            if (id > 0) {

                if (object.getInt("id") == 1) {
                    bean.setType(10);
                    bean.setValue(object.getString("value"));
                }
                if (object.getInt("id") == 2) {
                    bean.setType(11);
                    bean.setValue(object.getString("value"));
                }
                if (object.getInt("id") == 3) {
                    bean.setType(12);
                    bean.setValue(object.getString("value"));
                }
                if (object.getInt("id") == 4) {
                    bean.setType(17);
                    bean.setValue(object.getString("value"));
                }
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * Each element must be held as a Long, as epoch milliseconds are, or the cast throws
     * ClassCastException. Every entry gets type 7.
     */
    public static List<MissingDcr> parseMissingDcr(JSONArray data) throws JSONException {

        List<MissingDcr> list = new ArrayList<>();
        if (data.length() > 0) {
            for (int i = 0; i < data.length(); i++) {
                MissingDcr bean = new MissingDcr();
                Long millis = (Long) data.get(i);
                bean.setDate(new Date(millis));
                bean.setType(7);
                list.add(bean);
            }
        }
        return list;
    }


    /**
     * Builds expense days from the reply. A day whose local expense still has an upload pending is
     * skipped so the local edit wins; otherwise the local id is reused.
     */
    public static List<ExpensesBean> parseExpense(JSONArray data, DbInvoker db) throws JSONException {

        List<ExpensesBean> list = new ArrayList<>();

        for (int i = 0; i < data.length(); i++) {
            ExpensesBean bean = new ExpensesBean();
            JSONObject object = data.getJSONObject(i);

            Date date = new Date(object.getLong("reportDate"));
            if (!object.isNull("stayArea")) {
                bean.setStayId(object.getLong("stayArea"));
                bean.setStay(object.getString("stay"));
            }
            bean.setReportDate(date);

            if (!object.isNull("distanceClaim")) {
                bean.setDistance(CommonUtils.toInt(object.getString("distanceClaim")));
            }

            if (!object.isNull("travelMode")) {
                bean.setTravelMode(object.getString("travelMode"));
            }

            if (!object.isNull("allownaceType")) {
                bean.setExpenseType(object.getString("allownaceType"));
            }

            ExpensesBean dbBean = db.findExpensesByDate(date);

            if (dbBean != null) {
                boolean pending = db.isSyncPending(dbBean.getId().intValue(), "expenses");
                if (pending) {
                    continue;
                }
                bean.setId(dbBean.getId());
            }
            if (!object.isNull("remark")) {
                bean.setRemark(object.getString("remark"));
            }
            if (!object.isNull("expenseDetails")) {
                JSONArray details = object.getJSONArray("expenseDetails");
                for (int j = 0; j < details.length(); j++) {
                    JSONObject expO = details.getJSONObject(j);

                    // Each detail adds one expense id, name and integer value.
                    bean.addExpenses(expO.getInt("expenseId"), expO.getString("expenseName"), expO.getInt("value"));
                }
            }
            list.add(bean);
        }

        return list;
    }

    /**
     * Maps DCRs with positive ids. An existing local DCR is loaded and overwritten in place, while
     * a new one starts unsynced. Visit details become DcrContact entries, each active, unsynced
     * and tied to the DCR's remote id.
     */
    public static List<DCR> parseDCR(JSONArray data, DbInvoker db) throws JSONException {

        List<DCR> list = new ArrayList(data.length());

        int len = data.length();
        for (int i = 0; i < data.length(); i++) {
            DCR bean = null;
            JSONObject object = data.getJSONObject(i);

            int id = object.getInt("id");

            if (id > 0) {

                int dbId = db.findDcrIdByRemoteId(object.getInt("id"));
                if (dbId > 0) {
                    bean = db.findDcrById(dbId);
                }
                if (bean == null) {
                    bean = new DCR();
                    bean.setSync(false);
                }
                // The id from findDcrIdByRemoteId is set even when no local row was found.
                bean.setId(dbId);
                bean.setRemoteId(new Integer(object.getInt("id")));

                bean.setLocation(object.getString("location"));
                // reportDateStr is used when present; without it, reportDate in milliseconds is
                // used.
                if (object.isNull("reportDateStr")) {
                    bean.setDcrDate(new Date(object.getLong("reportDate")));
                } else {
                    bean.setDcrDate(CommonUtils.toDate(object.getString("reportDateStr")));
                }
                bean.setPostingDate(new Date(object.getLong("postingDate")));
                JSONObject wt = object.getJSONObject("workType");
                bean.setWorkTypeId(wt.getInt("id"));
                bean.setWorkType(wt.getString("value"));
                bean.setWorkTypeEnum(WorkTypeENUM.getByLabel(wt.getString("value")));

                if (!object.isNull("workArea")) {
                    JSONObject wa = object.getJSONObject("workArea");
                    bean.setAreaId(wa.getInt("id"));
                    bean.setArea(wa.getString("value"));
                }
                if (!object.isNull("workWith")) {
                    JSONArray ww = object.getJSONArray("workWith");

                    for (int j = 0; j < ww.length(); j++) {
                        JSONObject wwo = ww.getJSONObject(j);
                        bean.addWorkWith(wwo.getInt("id"), wwo.getString("value"));
                    }

                }
                if (!object.isNull("remark")) {
                    bean.setRemark(object.getString("remark"));
                }

                if (!object.isNull("miscellaneous")) {
                    bean.setMiscellaneous(object.getString("miscellaneous"));
                }

                List<DcrContact> contacts = new ArrayList<>();
                if (!object.isNull("visitDetails")) {
                    JSONArray vd = object.getJSONArray("visitDetails");
                    for (int j = 0; j < vd.length(); j++) {
                        JSONObject vdo = vd.getJSONObject(j);

                        DcrContact dc = new DcrContact();
                        dc.setActive(true);
                        dc.setSync(false);
                        dc.setContactId(vdo.getInt("partyId"));
                        dc.setName(vdo.getString("partyName"));
                        if (!vdo.isNull("pob")) {
                            dc.setPob(vdo.getInt("pob"));
                        }
                        if (!vdo.isNull("campaign")) {
                            dc.setCampaign(vdo.getString("campaign"));
                        }
                        if (!vdo.isNull("campaignId")) {
                            dc.setCampaignId(vdo.getInt("campaignId"));
                        }
                        if (!vdo.isNull("duration")) {
                            dc.setCallTime(vdo.getInt("duration"));
                        }

                        if (!vdo.isNull("visitTime")) {
                            dc.setVisitTime(vdo.getString("visitTime"));
                        }
                        if (!vdo.isNull("gift")) {
                            dc.setGift(vdo.getString("gift"));
                        }

                        if (!vdo.isNull("giftId")) {
                            dc.setGiftId(vdo.getInt("giftId"));
                        }

                        if (!vdo.isNull("remark")) {
                            dc.setRemark(vdo.getString("remark"));
                        }
                        if (!vdo.isNull("callType")) {
                            dc.setCallType(vdo.getInt("callType"));
                        }
                        if (!vdo.isNull("workType")) {
                            dc.setWorkType(vdo.getString("workType"));
                        }
                        if (!vdo.isNull("workTypeId")) {
                            dc.setWorkTypeId(vdo.getInt("workTypeId"));
                        }

                        if (!vdo.isNull("workWith")) {
                            dc.setWorkWith(vdo.getString("workWith"));
                        }
                        if (!vdo.isNull("workWithId")) {
                            dc.setWorkWithId(vdo.getInt("workWithId"));
                        }
                        if (!vdo.isNull("visitData")) {
                            dc.setVisitData(vdo.getString("visitData"));
                        }
                        if (!vdo.isNull("partyTypeId")) {
                            dc.setPartyTypeId(vdo.getInt("partyTypeId"));
                        }

                        if (!vdo.isNull("gifts")) {
                            JSONArray gifts = vdo.getJSONArray("gifts");
                            for (int k = 0; k < gifts.length(); k++) {
                                JSONObject obj = gifts.getJSONObject(k);
                                GiftBean gb = new GiftBean();
                                gb.setQty(obj.getInt("disQty"));
                                gb.setGiftId(obj.getInt("giftId"));
                                gb.setGift(obj.getString("gift"));
                                if (dc.getGifts() == null) {
                                    dc.setGifts(new ArrayList<GiftBean>());
                                }
                                dc.getGifts().add(gb);
                            }
                        }
                        // The products list is attached only when the key is present, so a contact
                        // without it gets no product list.
                        List<DcrProduct> products = new ArrayList<>();
                        if (!vdo.isNull("products")) {
                            JSONArray ps = vdo.getJSONArray("products");
                            for (int k = 0; k < ps.length(); k++) {
                                JSONObject pso = ps.getJSONObject(k);
                                DcrProduct dp = new DcrProduct();
                                if (!pso.isNull("dcrId")) {
                                    dp.setDcrId(pso.getInt("dcrId"));
                                }
                                if (!pso.isNull("productName")) {
                                    dp.setName(pso.getString("productName"));
                                }
                                if (!pso.isNull("recordId")) {
                                    dp.setRecordId(pso.getInt("recordId"));
                                }
                                if (!pso.isNull("productId")) {
                                    dp.setProductId(pso.getInt("productId"));
                                }
                                if (!pso.isNull("prescribingQty")) {
                                    dp.setDailyPrescQty(pso.getInt("prescribingQty"));
                                }
                                if (!pso.isNull("explained")) {
                                    dp.setExplained(pso.getBoolean("explained"));
                                }
                                if (!pso.isNull("qty")) {
                                    dp.setQty(pso.getInt("qty"));
                                }
                                if (!pso.isNull("remarkName")) {
                                    dp.setRemarkProduct(pso.getString("remarkName"));
                                }
                                if (!pso.isNull("sampleQty")) {
                                    dp.setSampleQty(pso.getInt("sampleQty"));
                                }

                                if (!pso.isNull("recordType")) {
                                    dp.setRecordType(pso.getString("recordType"));
                                }
                                if (!pso.isNull("productData")) {
                                    dp.setProductData(pso.getString("productData"));
                                }
                                products.add(dp);
                            }
                            dc.setProducts(products);
                        }
                        dc.setRemoteId(bean.getRemoteId());
                        contacts.add(dc);
                        bean.getContacts().add(dc);
                    }
                }
                list.add(bean);
            }
        }

        return list;
    }

    public static List<PartyMappingBean> parsePartyMapping(JSONObject data) throws JSONException {

        List<PartyMappingBean> partyMappingBeans = new ArrayList<>();
        if (!data.isNull("partyMapping")) {
            JSONArray dcrs = data.getJSONArray("partyMapping");
            for (int i = 0; i < dcrs.length(); i++) {
                PartyMappingBean mappingBean = new PartyMappingBean();
                JSONObject object = dcrs.getJSONObject(i);
                mappingBean.setPartyId(object.getInt("partyId"));
                mappingBean.setRelatedId(object.getInt("relatedId"));
                mappingBean.setRemoteId(object.getInt("id"));
                partyMappingBeans.add(mappingBean);
            }
        }
        return partyMappingBeans;
    }


    /**
     * Asks for the next run 15 minutes from now.
     */
    public void registerNextAlarm() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, 15);
        registerNext(context, cal);
    }


    /**
     * True once the time stored by scheduleAmarm has passed.
     */
    public boolean requireSyncNow() {

        long next = context.getSessionHandler().getLongValue("NEXT_SCHEDULE");
        if (System.currentTimeMillis() >= next) {
            return true;
        }
        return false;
    }


    /**
     * Converts one attendance record. The timestamp must be yyyyMMddHHmm; otherwise null is
     * returned and uploadDataToServer leaves the record out of the batch.
     */
    private JSONObject attendanceToJSON(Attendance em) throws JSONException {
        JSONObject ob = new JSONObject();


        ob.put("localId", "" + em.getId());
        ob.put("lat", "" + CommonUtils.asDouble(em.getLatitude(), 0.0));
        ob.put("lng", "" + CommonUtils.asDouble(em.getLongitude(), 0.0));

        String ts = em.getTimestamp();
        try {
            Date d = CommonUtils.toDate(ts, "yyyyMMddHHmm");
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            int day = c.get(Calendar.DAY_OF_MONTH);

            if (day <= 0) {
                return null;
            }

            ob.put("attDate", "" + CommonUtils.formatDateForDisplay(d, "yyyy-MM-dd"));
            // attTime is 12-hour hh:mm with AM or PM, and inTimeStr keeps the raw timestamp.
            ob.put("attTime", CommonUtils.formatDateForDisplay(d, "hh:mm a"));
            ob.put("inTimeStr", ts);

        } catch (Exception ex) {
            return null;
        }


        ob.put("typeInOut", em.getType());


        return ob;
    }


    /**
     * Coordinates that are not numbers are sent as 0.0.
     */
    private JSONObject partyLocationToJSON(PartyLocationBean bean) throws JSONException {
        JSONObject ob = new JSONObject();
        ob.put("localId", "" + bean.getId());
        ob.put("lat", "" + CommonUtils.asDouble(bean.getLat(), 0.0));
        ob.put("lng", "" + CommonUtils.asDouble(bean.getLongitude(), 0.0));
        ob.put("id", bean.getPartyId());
        ob.put("partyType", bean.getType());
        ob.put("rating", bean.getRating());
        ob.put("address", bean.getAddress());
        return ob;
    }



    /**
     * Requests a run in 5 seconds through registerNext, which replaces any alarm set for later.
     */
    public static void forceSyncInBackgroundImmidate(App context) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, 5);
        registerNext(context, cal);


    }

    /**
     * Requests a run in 60 seconds under the same registerNext rule.
     */
    public static void forceSyncInBackground(App context) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, 60);
        registerNext(context, cal);

    }



    /**
     * Sets one exact wake-up alarm for SyncService. Request code 1 with FLAG_UPDATE_CURRENT makes
     * each call replace the previous alarm. API 23 and later use setExactAndAllowWhileIdle, 19 to
     * 22 use setExact, and older versions use set. The time is stored as NEXT_SCHEDULE for
     * registerNext and requireSyncNow.
     */
    private static void scheduleAmarm(App context, Calendar cal) {
        long next = cal.getTimeInMillis();
        context.log("Alarm Set for - " + CommonUtils.formatDateForDisplay(cal.getTime(), "hh:mm a"));
        Intent intent = new Intent(context, SyncService.class);
        intent.setAction("Prx Service");

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent pi = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= 23) {
            // Wakes up the device in Doze Mode
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
            context.log("Alarm (setExactAndAllowWhileIdle) Set for - " + CommonUtils.formatDateForDisplay(cal.getTime(), "hh:mm a"));
        } else if (Build.VERSION.SDK_INT >= 19) {
            am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
            context.log("Alarm (setExact) Set for - " + CommonUtils.formatDateForDisplay(cal.getTime(), "hh:mm a"));
        } else {
            am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
            context.log("Alarm (set) Set for - " + CommonUtils.formatDateForDisplay(cal.getTime(), "hh:mm a"));
        }
        context.getSessionHandler().putValue("NEXT_SCHEDULE", next);

    }

    /**
     * Schedules a persisted periodic job for SyncJobService. On Android 7 and later the platform
     * raises the 60-second period to its 15-minute minimum.
     */
    @RequiresApi(api = 21)
    public static void scheduleJob(App context) {
        context.log("Scheduling job");
        ComponentName serviceName = new ComponentName(context, SyncJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(123456789, serviceName);

        builder.setRequiresDeviceIdle(false);
        builder.setPeriodic(1000 * 60);

        builder.setPersisted(true);
        JobScheduler mJobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        mJobScheduler.schedule(builder.build());
    }

    /**
     * Uploads master data and then queued records off the main thread. A failure returns false and
     * is not reported anywhere.
     */
    private class SaveTask extends AsyncTask<Void, Void, Boolean> {

        private final App context;

        public SaveTask(App context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                SyncResult result = new SyncResult();
                // Master data goes first, so parties created offline have server ids before the
                // records that refer to them are sent.
                uploadMasterDataToServer(result);
                uploadDataToServer(result);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            context.log("Background save task  !!");
        }
    }




    /**
     * Schedules the job only when no pending job with id 123456789 exists.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static void ensureJobRunning(App context) {

        context.log("Ensure Job");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            List<JobInfo> pendingJobs = scheduler.getAllPendingJobs();
            for (JobInfo job : pendingJobs) {
                if (job.getId() == 123456789) {
                    context.log("Job is running");
                    return;
                }
            }
            scheduleJob(context);
        }

    }


    /**
     * Keeps one pending alarm. The requested time is used when the stored alarm is already past or
     * less than a minute away, or when the request is earlier. Example, with the stored alarm 10
     * minutes ahead: a request for 15 minutes is ignored, while a request for 5 seconds replaces
     * it. A stored alarm only 30 seconds ahead is always replaced.
     */
    public static void registerNext(App context, Calendar time) {

        long nextRun = context.getSessionHandler().getLongValue("NEXT_SCHEDULE");
        long current = time.getTimeInMillis();

        if ((nextRun - (1000 * 60)) < System.currentTimeMillis() || nextRun > current) {
            scheduleAmarm(context, time);
        } else {

            Calendar next = Calendar.getInstance();
            next.setTimeInMillis(nextRun);
            context.log("Alarm NOT Set for - " + CommonUtils.formatDateForDisplay(time.getTime(), "hh:mm a") + " Found :" + CommonUtils.formatDateForDisplay(next.getTime(), "hh:mm a"));
        }

    }

    /**
     * Sends unsent error rows, deduplicated by the first 100 characters of their tag, together
     * with all stored sync-log rows in one save call. Errors are marked with updateErrorLog before
     * the request. After a successful save the error log, if errors were sent, and the sync log
     * are deleted. Every failure is logged and swallowed, and the return value is always 0.
     */
    private int uploadSyncLogErrors(String token, String userName, SyncResult result) throws Exception {
        List<SyncResult> logList;
        try {
            List<ErrorBean> elist = getDbService().getUnSyncError();
            logList = getDbService().getSyncLog();

            List<ErrorBean> ulist = new ArrayList<ErrorBean>();

            Set<String> tags = new HashSet<String>();
            JSONArray syncList = new JSONArray();
            if (elist.size() > 0 || logList.size() > 0) {
                Set<String> stackSet = new HashSet<String>();

                for (ErrorBean err : elist) {
                    // skip errors whose tag was already reported
                    if (!tags.add(StringUtils.left(err.getTag(), 100))) {
                        continue;
                    }
                    JSONObject jObject = new JSONObject();
                    jObject.put("localId", err.getId());
                    jObject.put("error", err.getError());
                    jObject.put("tag", err.getTag());
                    jObject.put("object", "exception");
                    jObject.put("errorDate", err.getDate());
                    jObject.put("errorTime", err.getTime());
                    jObject.put("lineNumber", err.getLineNumber());
                    jObject.put("type", "errorLog");
                    syncList.put(jObject);
                }
                // Read before the list is cleared; it decides below whether deleteErrorLog runs.
                boolean errorsSent = elist.size() > 0;
                if (elist.size() > 0) {
                    getDbService().updateErrorLog();
                    elist.clear();
                }

                for (SyncResult resultL : logList) {
                    JSONObject jObject = new JSONObject();
                    jObject.put("localId", resultL.getId());
                    jObject.put("ts", resultL.getTimestamp());
                    jObject.put("status", resultL.isStatus() ? 1 : 0);
                    jObject.put("inet", resultL.getInet());
                    jObject.put("track", resultL.getTrack());
                    jObject.put("upSize", resultL.getUploadSize());
                    jObject.put("downSize", resultL.getDownloadSize());
                    jObject.put("msg", resultL.getMsg());
                    jObject.put("type", "syncLog");
                    syncList.put(jObject);
                }
                logList.clear();
                if (syncList.length() <= 0) {
                    return 0;
                }

                JSONObject savedData = new JSONObject();
                savedData.put("syncList", syncList);
                savedData.put("timeStamp", System.currentTimeMillis() + "");
                String gcm = context.getSessionHandler().getStringValue("gcm_id");
                savedData.put("gcm", gcm);
                String android_id = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                savedData.put("deviceId", android_id);
                savedData.put("platform", "android");
                savedData.put("model", App.getDeviceName());
                savedData.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
                // The upload size is the payload length in characters.
                result.setUploadSize(savedData.toString().length());
                long start = System.currentTimeMillis();
                HttpUtils http = new HttpUtils(context);
                JsonResponse json = http.postSecure("/ws/sync/save", new StringPair("data", savedData.toString()));
                long end = System.currentTimeMillis();
                result.setUploadTime(end - start);
                if (json.isSucess()) {
                    if (errorsSent) {
                        getDbService().deleteErrorLog();
                    }
                    getDbService().deleteSyncLog();
                }
            }
        } catch (Throwable e) {
            context.log("Error uplading error", e, false);
        }
        return 0;
    }

    /**
     * Asks the server to delete the party through the generic get endpoint. Returns true only when
     * status is exactly Success; any other reply sets sync to false and stores the reason code as
     * the error.
     */
    private boolean deleteParty(int localId, SyncResult result) {
        boolean delete = false;
        try {
            StringPair service = new StringPair("service", "ws/sync/party/delete?partyId=" + localId + "&remark=" + "deleted");
            HttpUtils http = new HttpUtils(context);
            JSONObject json = (JSONObject) http.postSecureArray("ws/sync/get", false, service);
            if (!json.isNull("status") && json.getString("status").equals("Success")) {
                delete = true;
                return true;
            }
            result.setSync(false);
            context.log("Error Deletting client-" + json.toString());
            result.setError("Error Deletting client-" + json.getString("reasonCode"));
        } catch (Throwable e) {
            context.log("Fail to Delete Party ", e);
            result.setStatus(false);
            result.setError("Fail to delete client record " + CommonUtils.toString(e));
        }
        return delete;
    }

    /**
     * Creates the area on the server, then saves the server's ids locally and swaps the temporary
     * remote id for the real one wherever it is used. A missing local area counts as done. Any
     * failure, including one reported by the server, ends in a FunctionalException that stops
     * uploadMasterDataToServer.
     */
    private boolean uploadArea(int localId, SyncResult result) throws FunctionalException {
        try {
            context.log("uploading area " + localId);
            AreaMaster area = getDbService().getAreaByLocalId(localId);
            if (area == null) {
                context.log("area not found " + localId);
                return true;
            }
            int remoteAreaId = area.getRemoteId();
            // Values are joined into the query exactly as stored. The server answers with the
            // final area, city, state and country.
            String areaget = "area/addArea?country=" + area.getCountry() + "&state=" + area.getState() + "&city=" + area.getCity()
                    + "&value=" + area.getValue() + "&lat=" + CommonUtils.emptyIfNull(area.getLat()) + "&lng=" + CommonUtils.emptyIfNull(area.getLng());

            context.log("uploading area " + areaget);

            StringPair service = new StringPair("service", areaget);
            HttpUtils http = new HttpUtils(context);
            JSONObject json = (JSONObject) http.postSecureArray("ws/sync/get", false, service);
            if (!json.isNull("success") && json.getBoolean("success")) {

                JSONObject obj = json.getJSONObject("data");

                area.setValue(obj.getString("area"));
                area.setRemoteId(obj.getInt("areaId"));
                area.setCityId(obj.getInt("cityId"));
                area.setCity(obj.getString("city"));
                area.setStateId(obj.getInt("stateId"));
                area.setState(obj.getString("state"));
                area.setCountryId(obj.getInt("countryId"));
                area.setCountry(obj.getString("country"));
                area.setUserId((int) context.getSessionHandler().getLongValue("userId"));
                getDbService().insertUpdateAreaMaster(area);
                // Both calls take the old temporary remote id first and the new server id second.
                getDbService().updateRemoteId(remoteAreaId, (long) area.getRemoteId());
                getDbService().replaceAreaTempId(remoteAreaId, area.getRemoteId());
                return true;
            }
            result.setSync(false);
            result.setError("Error saving area-" + json.getString("reasonCode"));
            context.log("Fail to Save Area " + json.toString());
            // This throw is caught by the catch below and thrown again with the text Fail to save
            // area record.
            throw new FunctionalException("Error saving area-" + json.getString("reasonCode"));
        } catch (Throwable e) {
            context.log("Fail to Save Area ", e);
            throw new FunctionalException("Fail to save area record " + CommonUtils.toString(e));
        }
    }

    /**
     * Sends one party; with freshUpload, remote id -1 tells the server to create it. Returns true
     * when the party was saved or no longer exists locally, so its queue entry is removed, and
     * false otherwise, so the entry stays queued.
     */
    private boolean uploadParty(boolean freshUpload, int localId, SyncResult result) {

        boolean upload = false;
        try {
            ContactData party = getDbService().findContactById(localId);
            if (party == null) {
                context.log("New Party not found " + localId);
                return true;
            }
            // User mappings are read with the party's current remote id, before that id may be
            // replaced by -1.
            party.setMappedUsers(getDbService().getUserPartyMapping((long) party.getRemoteId()));
            int id = party.getRemoteId();
            if (freshUpload) {
                party.setRemoteId(-1);
            }

            // Convert Local codeID in server Id
            List<CodeValue> cvs = getDbService().getCodeValue("G");
            // Grade names map to their code ids; a name without a code gets a null grade id.
            Map<String, Integer> codeMap = new HashMap<String, Integer>();
            for (CodeValue code : cvs) {
                codeMap.put(code.getValue(), code.getCodeId());
            }
            if (!CommonUtils.isEmpty(party.getCategory())) {
                party.setGrade(party.getCategory());
                party.setGradeId(codeMap.get(party.getCategory()));
            }
            JSONObject savedData = JSONParser.toJson(party);
            HttpUtils http = new HttpUtils(context);

            context.log("Party >" + savedData.toString());
            JsonResponse json = http.postSecure("/ws/sync/mcl/save", new StringPair("data", savedData.toString()));

            if (json == null) {
                result.setError(context.getResources().getString(R.string.error_while_creating_contact));
                result.setStatus(false);
            }


            if (json.isSucess()) {
                // The new server id comes back as responseObject.
                Long remoteId = json.getLong("responseObject");
                ContactData remoteData = getDbService().getContactByRemoteId(remoteId.intValue());
                // For an edit, when another local row already holds this remote id, the current
                // row is deleted and the other row's id is taken over, leaving one row per remote
                // id.
                if (!freshUpload && remoteData != null && !party.getId().equals(remoteData.getId())) {
                    getDbService().deleteContact(party.getId());
                    party.setId(remoteData.getId());
                }
                if (freshUpload) {
                    // The temporary-to-server pair is appended to newparty as id=remoteId, comma
                    // separated, so uploadDataToServer can replace the temporary id in records
                    // queued later. Example: newparty 12=345 plus 13=346 becomes 12=345,13=346.
                    String newParty = context.getSessionHandler().getStringValue("newparty");
                    String prefix = CommonUtils.isEmpty(newParty) ? "" : newParty + ",";
                    String newPartyEntry = prefix + id + "=" + remoteId;
                    context.getSessionHandler().putValue("newparty", newPartyEntry);
                    getDbService().updateRemoteId(id, remoteId);
                    getDbService().replacePartyTempId(id, remoteId);
                }
                party.setRemoteId(remoteId.intValue());
                party.setActive(true);
                getDbService().insertUpdateContacts(party);
                return true;
            }
            context.log("Party Response >" + json);
            result.setSync(false);
            result.setError("Error contact Save-" + json.getMessage());

        } catch (Exception e) {
            context.log("Error saving party ", e);
            result.setStatus(false);
            result.setError("Fail to save client record " + CommonUtils.toString(e));
        }

        return upload;
    }

    /**
     * Works through the master queues in order: areas, new parties, edited parties, then deleted
     * parties. A key seen a second time only clears its queue entry. Each entry is removed after
     * success and left for the next run otherwise, and an area failure throws and leaves
     * everything after it for later.
     */
    private boolean uploadMasterDataToServer(SyncResult result) throws Exception {

        Set<String> processedPending = new HashSet<String>();
        List<IdValue> pendingData = getDbService().getObjectToSync("area");
        for (IdValue i : pendingData) {
            // Keys combine id and type, so the same id in two different queues is processed in
            // both.
            if (!processedPending.add(i.getId() + "-" + i.getValue())) {
                getDbService().cleanSync(i.getValue(), i.getId());
                continue;
            }
            boolean s = uploadArea(i.getId(), result);
            if (s) {
                getDbService().cleanSync(i.getValue(), i.getId());
            } else {
                context.log("Pending New Area data " + i.getId());
            }
        }

        List<IdValue> partyNew = getDbService().getObjectToSync("partynew");
        for (IdValue i : partyNew) {
            if (!processedPending.add(i.getId() + "-" + i.getValue())) {
                getDbService().cleanSync(i.getValue(), i.getId());
                continue;
            }
            boolean s = uploadParty(true, i.getId(), result);
            if (s) {
                getDbService().cleanSync(i.getValue(), i.getId());
            } else {
                context.log("Pending New Party data");
            }
        }
        List<IdValue> partyTempIds = getDbService().getObjectToSync("party");
        for (IdValue i : partyTempIds) {
            if (!processedPending.add(i.getId() + "-" + i.getValue())) {
                getDbService().cleanSync(i.getValue(), i.getId());
                continue;
            }
            boolean s = uploadParty(false, i.getId(), result);
            if (s) {
                getDbService().cleanSync(i.getValue(), i.getId());
            } else {
                context.log("Pending Party data");
            }
        }
        List<IdValue> partyDeleteIf = getDbService().getObjectToSync("partydelete");
        for (IdValue i : partyDeleteIf) {
            if (!processedPending.add(i.getId() + "-" + i.getValue())) {
                getDbService().cleanSync(i.getValue(), i.getId());
                continue;
            }
            boolean s = deleteParty(i.getId(), result);
            if (s) {
                getDbService().cleanSync(i.getValue(), i.getId());
            } else {
                context.log("Pending Party Delete ");
            }
        }
        return true;
    }

    /**
     * Uploads only master data, on the AsyncTask thread pool.
     */
    public void savePartyOnline() {
        PartySaveTask saveTask = new PartySaveTask(context);
        saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void uploadAsync() {
        SaveTask saveTask = new SaveTask(context);
        saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * After a 10-second delay, starts SyncService with the record's id and type and realtime=true;
     * startService then sends it through uploadRealTime. Each call creates its own Timer thread.
     */
    public void saveRealTime(final IdValue idv) {

        context.log("Saving realtime " + idv.getId() + " " + idv.getValue());


        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent(context, SyncService.class);
                intent.putExtra("id", idv.getId());
                intent.putExtra("type", idv.getValue());
                intent.putExtra("realtime", true);
                context.startService(intent);
            }
        }, 10000);
    }

    /**
     * Sends every queued record in batches of 10, location records first, and returns how many
     * objects went into request payloads. Example: 23 queued records go out as 10, 10 and 3.
     */
    private int uploadDataToServer(final SyncResult result) throws Exception {
        List<IdValue> objectToSync = getDbService().getObjectToSync();


        final List<IdValue> server = new ArrayList<IdValue>();
        // location records are uploaded first
        Collections.sort(objectToSync, new Comparator<IdValue>() {

            @Override
            public int compare(IdValue o1, IdValue o2) {
                int i1 = 1, i2 = 1;
                if (o1.getValue().equalsIgnoreCase("location")) {
                    i1 = -1;
                }
                if (o2.getValue().equalsIgnoreCase("location")) {
                    i2 = -1;
                }
                // i1 and i2 are -1 for a location record and 1 otherwise. A location before a
                // non-location gives -1, the reverse gives 1, and equal ranks give 0.
                // Collections.sort is stable, so all other records keep their queue order.
                return (i1 <= i2) ? (i1 < i2) ? -1 : 0 : 1;
            }


        });
        int count = 0;
        // upload in batches of 10
        for (IdValue idValue : objectToSync) {
            // A full batch is sent before the next record is added.
            if (server.size() >= 10) {
                count = count + uploadDataToServer(server, result, false);
                server.clear();
            }
            server.add(idValue);
        }
        if (server.size() > 0) {
            count = count + uploadDataToServer(server, result, false);
        }
        return count;
    }

    /**
     * Sends a single record at once, marked realtime in the payload.
     */
    public int uploadRealTime(int idValue, String type) throws Exception {
        context.getSessionHandler().getUserName();
        context.getSessionHandler().getToken();
        SyncResult syncResult = new SyncResult();
        List<IdValue> server = new ArrayList<IdValue>();
        server.add(new IdValue(idValue, type));
        return uploadDataToServer(server, syncResult, true);
    }

    /**
     * Builds one save request from the listed queue entries, posts it and applies the answer for
     * each record. Temporary party ids are resolved first, then markReadyToSync runs. Duplicate
     * entries and the types handled elsewhere are skipped, and entries whose record no longer
     * exists leave the queue. The caller's list is cleared, and the return value is the number of
     * objects put into the request.
     */
    public int uploadDataToServer(List<IdValue> list, SyncResult result, boolean realtime) throws Exception {

        getDbService().replaceTempIds(false);
        // Pairs left by uploadParty are applied below and then cleared, so each pair is used once.
        String replaceIds = context.getSessionHandler().getStringValue("newparty");

        if (!CommonUtils.isEmpty(replaceIds)) {
            // Stored as comma separated "tempId=remoteId" pairs
            String ids[] = replaceIds.split(",");
            for (String sid : ids) {
                // Example: the pair 12=345 gives replacePartyTempId(12, 345).
                String remoteId[] = sid.split("=");
                int id = CommonUtils.toInt(remoteId[0]);
                int remoteId1 = CommonUtils.toInt(remoteId[1]);
                getDbService().replacePartyTempId(id, remoteId1);

            }
            context.getSessionHandler().putValue("newparty", "");

        }


        getDbService().markReadyToSync();

        JSONArray array = new JSONArray();
        List<IdValue> removedList = new ArrayList<IdValue>();
        context.log("upload - " + list);
        if (list.size() > 0) {
            DbInvoker dbService = getDbService();

            Set<String> set = new HashSet<String>();
            for (IdValue val : list) {

                // Type and id together form the key, so a record listed twice in this batch is
                // sent once.
                if (!set.add(val.getValue() + "-" + val.getId())) {

                    continue;
                }
                // File types go through uploadAttachmentData, and area and party types through
                // uploadMasterDataToServer, so none of them is part of this request.
                if (val.getValue().equalsIgnoreCase("expensesFiles") || val.getValue().equalsIgnoreCase("visitFiles") || val.getValue().equalsIgnoreCase("attendanceFiles") || val.getValue().equalsIgnoreCase("expensesFiles")
                        || val.getValue().equalsIgnoreCase("orderFiles") || val.getValue().equalsIgnoreCase("surveyFiles") || val.getValue().equalsIgnoreCase("PartyFiles") || val.getValue().equalsIgnoreCase("PartyPaymentFiles") || val.getValue().equalsIgnoreCase("partynew") || val.getValue().equalsIgnoreCase("area") ||
                        val.getValue().equalsIgnoreCase("party") || val.getValue().equalsIgnoreCase("partydelete")) {
                    continue;
                }

                // Counted per type before the record is looked up, so missing records are counted
                // as well.
                result.incrementCounter(val.getValue());


                if (val.getValue().equalsIgnoreCase("dcr")) {
                    DCR dcr = getDbService().findDcrById(val.getId());
                    if (dcr != null) {
                        // An active DCR, or one the server already has, is sent. An inactive DCR
                        // that exists only locally is deleted and removed from the queue.
                        if (dcr.isActive() || dcr.getRemoteId() > 0) {
                            JSONObject object = JSONParser.toJSON(dcr);
                            // Contacts at sync 1 move to 2 while the request is in flight, and the
                            // reply sets confirmed contacts to 0.
                            dbService.executeSQL("update dcr_contact set sync=2 where sync=1 And dcr_id=" + dcr.getId());

                            object.put("type", "DCR");
                            array.put(object);

                        } else {
                            getDbService().deleteDcrById(dcr.getId());
                            removedList.add(val);
                        }
                    } else {
                        // A missing DCR leaves the queue right away, and again through
                        // removedList.
                        context.log("Missing - " + val.getValue() + " Id - " + val.getId() + " Not Found.");
                        dbService.cleanSync(val.getValue(), val.getId());
                        removedList.add(val);

                    }

                }

                if (val.getValue().equalsIgnoreCase("expenses")) {
                    ExpensesBean expense = getDbService().findExpensesById(val.getId());
                    if (expense != null) {
                        JSONObject object = JSONParser.toJSON(expense);
                        object.put("type", "Expenses");
                        array.put(object);
                    } else {
                        context.log("Missing - " + val.getValue() + " Id - " + val.getId() + " Not Found.");
                        removedList.add(val);

                    }

                }
                if (val.getValue().equalsIgnoreCase("attendance")) {
                    Attendance attendance = getDbService().getAttendance(val.getId());
                    if (attendance != null) {
                        JSONObject object = attendanceToJSON(attendance);
                        // A record with an unreadable timestamp is left out of the request but
                        // stays queued.
                        if (object != null) {
                            object.put("type", "Attendance");
                            array.put(object);
                        }
                    } else {
                        context.log("Missing - " + val.getValue() + " Id - " + val.getId() + " Not Found.");
                        removedList.add(val);

                    }

                }
                if (val.getValue().equalsIgnoreCase("GPS")) {
                    PartyLocationBean location = getDbService().getLocationById(val.getId());
                    if (location != null) {
                        JSONObject object = partyLocationToJSON(location);
                        object.put("type", "GPS");
                        array.put(object);
                    } else {
                        context.log("Missing - " + val.getValue() + " Id - " + val.getId() + " Not Found.");
                        removedList.add(val);
                    }

                }
                if (val.getValue().equalsIgnoreCase("partyUpdate")) {
                    PartyLocationBean location = getDbService().getLocationById(val.getId());
                    if (location != null) {
                        JSONObject object = JSONParser.partyUpdateToJSON(location);
                        // The type is escaped with sqlEscapeString because it is text; the id is a
                        // number.
                        dbService.executeSQL("update party_location set sync=2 where sync=1 And type=" + DatabaseUtils.sqlEscapeString(String.valueOf(location.getType())) + " And _id=" + location.getId());

                        object.put("type", "partyUpdate");
                        array.put(object);
                    } else {
                        context.log("Missing - " + val.getValue() + " Id - " + val.getId() + " Not Found.");
                        removedList.add(val);
                    }
                }
                if (val.getValue().equalsIgnoreCase("location")) {
                    LocationTracking location = getDbService().getLocationTrackingValueById(val.getId());

                    if (location != null) {
                        JSONObject object = new JSONObject();
                        object.put("locationDate", CommonUtils.formatDateForDisplay(location.getDate(), "yyyy-MM-dd"));

                        object.put("localId", val.getId());
                        object.put("time", location.getTime());
                        object.put("lat", location.getLat());
                        object.put("lng", location.getLng());
                        object.put("mcc", location.getMcc());
                        object.put("mnc", location.getMnc());
                        object.put("lac", location.getLac());
                        object.put("cellId", location.getCellId());

                        object.put("battery", location.getBatteryStatus());
                        object.put("gpsStatus", location.getGpsStatus());
                        object.put("gpsPermission", location.getGpsPermission());
                        object.put("networkStatus", location.getNetworkStatus());

                        object.put("type", "LocationTracking");
                        array.put(object);
                    } else {
                        context.log("Missing - " + val.getValue() + " Id - " + val.getId() + " Not Found.");
                        removedList.add(val);

                    }

                }
                if (val.getValue().equalsIgnoreCase("tourPlan")) {
                    TourPlanBean plan = getDbService().getTourPlanById(val.getId());

                    if (plan != null) {
                        JSONObject object = new JSONObject();

                        object.put("localId", plan.getId());
                        object.put("id", plan.getRemoteId() == null ? 0 : plan.getRemoteId().intValue());
                        object.put("plannedDate", CommonUtils.formatDateForDisplay(plan.getPlannedDate(), "yyyy-MM-dd"));
                        object.put("userId", plan.getUserId());
                        object.put("userName", CommonUtils.emptyIfNull(plan.getUser()));
                        object.put("title", plan.getTitle());
                        object.put("partyId", plan.getPartyId() > 0 ? Long.valueOf(plan.getPartyId()) : null);
                        object.put("workAreaId", plan.getWorkAreaId() != null ? plan.getWorkAreaId().toString() : null);
                        object.put("workTypeId", plan.getWorkTypeId() != null ? plan.getWorkTypeId().toString() : null);
                        object.put("workType", plan.getWorkType());
                        object.put("workWith", plan.getWorkWith());
                        object.put("workWithId", plan.getWorkWithId());
                        object.put("partyType", plan.getPartyType());
                        object.put("status", plan.getStatus());
                        object.put("remark", CommonUtils.emptyIfNull(plan.getRemark()));
                        object.put("active", plan.isActive());
                        object.put("partyTypeId", plan.getPartyTypeId());
                        object.put("startTime", plan.getStartTime());

                        object.put("type", "TourPlan");


                        array.put(object);
                        // A change to today's plan sets REPORT_PLAN_TIME to 0, so fetchPlanReport
                        // asks for a fresh plan on the next download.
                        if (CommonUtils.isToday(plan.getPlannedDate())) {
                            context.getSessionHandler().putValue("REPORT_PLAN_TIME", 0L);
                        }
                    } else {
                        context.log("Missing - " + val.getValue() + " Id - " + val.getId() + " Not Found.");
                        removedList.add(val);
                    }

                }
                if (val.getValue().equalsIgnoreCase("order")) {
                    PartyOrder order = getDbService().getPartyOrderById(val.getId());
                    if (order != null) {
                        // The order JSON includes its detail lines.
                        JSONObject object = JSONParser.toJSON(order, getDbService().getDetail(order.getId().intValue()));
                        array.put(object);
                    } else {
                        context.log("Missing - " + val.getValue() + " Id - " + val.getId() + " Not Found.");
                        removedList.add(val);
                    }
                }
                if (val.getValue().equalsIgnoreCase("dayremark")) {
                    StringValue value = getDbService().getDayRemark(Integer.valueOf(val.getId()));
                    if (value != null) {
                        JSONObject object = new JSONObject();
                        object.put("remarkDate", value.getId());
                        object.put("remark", value.getValue());

                        object.put("localId", val.getId());
                        object.put("type", "dayremark");
                        array.put(object);
                    } else {
                        context.log("Missing - " + val.getValue() + " Id - " + val.getId() + " Not Found.");
                        removedList.add(val);
                    }

                }

                if (val.getValue().equalsIgnoreCase("partyPayment")) {
                    PartyPaymentBean payment = getDbService().getPartyPaymentById(val.getId());
                    if (payment != null) {
                        JSONObject object = new JSONObject();

                        object.put("localId", payment.getId());
                        object.put("id", payment.getRemoteId() > 0 ? payment.getRemoteId() : 0);
                        object.put("partyId", payment.getPartyId());
                        object.put("partyType", payment.getPartyType());
                        object.put("paymentType", payment.getPaymentType());
                        object.put("paymentDate", CommonUtils.formatDateForDisplay(payment.getPaymentDate(), "yyyy-MM-dd"));

                        object.put("chequeDate", CommonUtils.formatDateForDisplay(payment.getChequeDate(), "yyyy-MM-dd"));
                        object.put("paymentTime", payment.getPaymentTime());
                        object.put("receiptNo", payment.getReciptNo());
                        object.put("amount", payment.getAmount());
                        object.put("drCr", payment.getDrCr());
                        object.put("invoiceNum", payment.getInvoiceNo());
                        object.put("partyInvoiceId", payment.getInvoiceId());
                        object.put("invoiceDate", CommonUtils.formatDateForDisplay(payment.getInvoiceDate(), "yyyy-MM-dd"));

                        object.put("timestamp", payment.getTimestamp());

                        object.put("remark", payment.getRemark());
                        object.put("payeeBank", payment.getPayeeBank());
                        object.put("payeeBranch", payment.getPayeeBranch());
                        object.put("bank", payment.getBank());
                        object.put("bankBranch", payment.getBankBranch());
                        object.put("paymentRef", payment.getReference());
                        object.put("type", "partyPayment");

                        array.put(object);
                    } else {
                        // A missing payment is only logged and keeps its queue entry.
                        context.log("Missing - " + val.getValue() + " Id - " + val.getId() + " Not Found.");
                    }
                }

                if (val.getValue().equalsIgnoreCase("ProductAnalysis")) {
                    ProductAnalysisBean object = getDbService().getProductAnalysisById(val.getId());
                    if (object != null) {
                        JSONObject data = new JSONObject();
                        data.put("localId", object.getId());
                        data.put("id", object.getRemoteId() > 0L ? object.getRemoteId() : 0L);
                        data.put("partyId", object.getPartyId());
                        data.put("productId", object.getProductId());
                        data.put("saleQty", object.getSaleQty() != null ? object.getSaleQty().intValue() : 0);
                        data.put("remark", CommonUtils.emptyIfNull(object.getRemark()));

                        data.put("type", "ProductAnalysis");
                        array.put(data);
                    } else {
                        context.log("Missing - " + val.getValue() + " Id - " + val.getId() + " Not Found.");
                        removedList.add(val);

                    }

                }

                if (val.getValue().equalsIgnoreCase("Brand")) {
                    BrandBean object = getDbService().getBrandById(val.getId());
                    if (object != null) {
                        JSONObject data = new JSONObject();
                        data.put("localId", object.getId());
                        data.put("id", object.getRemoteId() > 0L ? object.getRemoteId() : 0L);
                        data.put("brand", object.getBrandName());
                        data.put("productId", object.getProductId());
                        data.put("company", object.getCompanyName());
                        data.put("remark", CommonUtils.emptyIfNull(object.getRemark()));
                        data.put("partyId", object.getPartyId());
                        data.put("saleQty", object.getSalesQty());
                        data.put("netRate", object.getNetRate());

                        // Brands are sent as Competitors, and the reply's Competitors entries are
                        // mapped back to the Brand queue.
                        data.put("type", "Competitors");
                        array.put(data);
                    } else {
                        context.log("Missing - " + val.getValue() + " Id - " + val.getId() + " Not Found.");
                        removedList.add(val);

                    }

                }

                if (val.getValue().equalsIgnoreCase("brochureTracking")) {
                    BrochureTracking tracking = getDbService().getBrochureTracking(val.getId());
                    if (tracking != null) {
                        JSONObject data = new JSONObject();

                        data.put("localId", tracking.getId());
                        data.put("partyId", tracking.getPartyId());
                        data.put("startTime", tracking.getStartTime());
                        data.put("endTime", tracking.getEndTime());
                        data.put("displayDate", CommonUtils.formatDateForDisplay(CommonUtils.toDate(tracking.getDate()), "yyyy-MM-dd"));

                        data.put("brochureId", tracking.getBrochureId());
                        data.put("lat", tracking.getLat());
                        data.put("lng", tracking.getLng());
                        data.put("remark", CommonUtils.emptyIfNull(tracking.getRemark()));
                        data.put("type", "brochureTracking");

                        array.put(data);
                    } else {
                        context.log("Missing - " + val.getValue() + " Id - " + val.getId() + " Not Found.");
                        removedList.add(val);

                    }

                }

                if (val.getValue().equalsIgnoreCase("Survey")) {
                    SurveyResponse  response = getDbService().getSurveyResponceById(val.getId());
                    if (response != null) {
                        JSONObject data = JSONParser.toJSON(response);
                        if (data != null) {
                            array.put(data);
                        }

                    } else {
                        context.log("Missing - " + val.getValue() + " Id - " + val.getId() + " Not Found.");
                        removedList.add(val);

                    }

                }
                if (val.getValue().equalsIgnoreCase("visitTiming")) {
                    PartyCheckInBean visitTime = getDbService().getCheckInById(val.getId());
                    if (visitTime != null) {
                        array.put(JSONParser.toJSON(visitTime));
                    } else {
                        context.log("Missing - " + val.getValue() + " Id - " + val.getId() + " Not Found.");
                        removedList.add(val);

                    }

                }
                if (val.getValue().equalsIgnoreCase("campaignuser")) {

                    CampaignUser user = getDbService().getCampaignPartyById(val.getId());
                    if (user != null) {
                        JSONObject data = JSONParser.campaignPartyToJSON(user);
                        if (data != null) {
                            data.put("type", "campaignuser");
                            array.put(data);
                        }

                    } else {
                        context.log("Missing - " + val.getValue() + " Id - " + val.getId() + " Not Found.");
                        removedList.add(val);

                    }

                }

                if (val.getValue().equalsIgnoreCase("issue")) {
                    Issue issue = getDbService().getIssueById(val.getId());
                    if (issue != null) {
                        JSONObject data = JSONParser.issueToJSON(issue);
                        if (data != null) {
                            data.put("type", "issue");
                            array.put(data);
                        }
                    } else {
                        context.log("Missing - " + val.getValue() + " Id - " + val.getId() + " Not Found.");
                        removedList.add(val);

                    }

                }


            }
            // Entries for missing or deleted records leave the queue before the request is sent.
            if (removedList.size() > 0) {
                dbService.cleanSync(removedList);
                removedList.clear();
            }
            // Clears the caller's list; uploadDataToServer(result) clears and refills its batch
            // list after this returns.
            list.clear();


            if (array.length() > 0) {
                JSONObject object = new JSONObject();
                object.put("syncList", array);
                // The payload holds the records plus device data (push id, ANDROID_ID, model,
                // version code) and the realtime flag.
                object.put("timeStamp", System.currentTimeMillis() + "");
                object.put("gcm", context.getSessionHandler().getStringValue("gcm_id"));
                object.put("deviceId", Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
                object.put("platform", "android");
                object.put("realtime", realtime);
                object.put("model", App.getDeviceName());
                PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                object.put("version", pinfo.versionCode);
                result.setUploadSize(object.toString().length());
                HttpUtils utils = null;
                JsonResponse response = null;
                long start = System.currentTimeMillis();
                context.log("sync data - " + object.toString());
                try {
                    utils = new HttpUtils(context);
                    response = utils.postSecure("/ws/sync/save", new StringPair("data", object.toString()));
                    context.log("Output - " + response.toString());

                    result.setUploadTime((System.currentTimeMillis() - start));
                } catch (Throwable e) {
                    // A failure with a payload of 1500 characters or more is rethrown. Smaller
                    // payloads get one more try as a GET request.
                    if (object.toString().length() >= 1500) {
                        throw e;
                    }
                    // Retry small payloads as a GET request
                    context.log("Trying with get Request - " + object.toString());
                    try {
                        response = new HttpUtils(context).getSecure("/ws/sync/save", new StringPair("data", object.toString()));

                        result.setUploadTime((System.currentTimeMillis() - start));
                    } catch (Exception e1) {
                        // The log shows the first failure, while the exception thrown is the one
                        // from the retry.
                        context.log("Fail to save", e, false);
                        throw e1;
                    }
                }
                context.log("sync Time - " + ((System.currentTimeMillis() - start) / 1000) + "  Sucess - " + response.isSucess());
                JSONArray array1 = response.getResponseListObject();
                context.log("sync save response - " + array1);
                if (response.isSucess()) {

                    // Each reply item names its record type and localId. Confirmed records are
                    // collected in removedList and leave the queue together after the loop.
                    for (int i = 0; i < array1.length(); i++) {
                        JSONObject data = array1.getJSONObject(i);
                        String type = data.getString("type");
                        if (type.equalsIgnoreCase("DCR")) {

                            long localId = data.getLong("localId");
                            String msg = "";
                            // Quotes are doubled for the SQL literal below.
                            if (!data.isNull("message"))
                                msg = data.getString("message").replace("'", "''");
                            if (data.getBoolean("success")) {

                                // data lists the party ids whose contacts were saved. Those rows
                                // get sync 0 and the DCR's remote id.
                                if (!data.isNull("data")) {
                                    JSONArray rpcIds = data.getJSONArray("data");
                                    for (int r = 0; r < rpcIds.length(); r++) {
                                        Long rpcId = rpcIds.getLong(r);
                                        dbService.executeSQL("update dcr_contact set sync=0,remote_id=" + data.getInt("remoteId") + " where dcr_id=" + localId + " And contact_id=" + rpcId);
                                    }
                                }
                                // The DCR leaves the queue only when no active contact is still
                                // unconfirmed. Example: three contacts sent and two confirmed
                                // leaves a count of 1, so the DCR stays queued.
                                int vam = dbService.executeSelectOne("Select count(1) from dcr_contact where dcr_id=" + localId + " And sync NOT IN(0) and active=1", new String[]{}, new IntMapper()).intValue();
                                if (vam == 0)
                                    removedList.add(new IdValue((int) localId, type));

                                dbService.executeSQL(" update dcr set message='" + msg + "', remote_id=" + data.getInt("remoteId") + " Where _id=" + localId);

                            } else {
                                // A rejected DCR keeps its queue entry and stores the server's
                                // message.
                                dbService.executeSQL(" update dcr set message='" + msg + "' Where _id=" + localId);
                            }


                        } else if (type.equalsIgnoreCase("Order")) {
                            long localId = data.getLong("localId");


                            if (data.getBoolean("success")) {
                                // On success the local order gets its remote id and leaves the
                                // queue; a failure only logs and keeps it queued.
                                PartyOrder order = getDbService().getPartyOrderById(CommonUtils.toInt("" + localId));
                                removedList.add(new IdValue((int) localId, type));
                                order.setRemoteId(data.getInt("remoteId"));
                                getDbService().insertUpdateOrder(order);

                            } else {
                                context.log("Order save not success - " + localId);
                            }


                        } else if (type.equalsIgnoreCase("GPS")) {
                            // A confirmed GPS or partyUpdate record also deletes its
                            // party_location row.
                            long localId = data.getInt("localId");

                            if (data.getBoolean("success")) {
                                removedList.add(new IdValue((int) localId, type));
                                getDbService().deletePartyLocation(localId);
                            }

                        } else if (type.equalsIgnoreCase("partyUpdate")) {
                            long localId = data.getInt("localId");

                            if (data.getBoolean("success")) {
                                removedList.add(new IdValue((int) localId, "partyUpdate"));
                                getDbService().deletePartyLocation(localId);
                            }

                        } else if (type.equalsIgnoreCase("attendance")) {
                            long localId = data.getInt("localId");

                            if (data.getBoolean("success")) {
                                removedList.add(new IdValue((int) localId, type));
                            }

                        } else if (type.equalsIgnoreCase("location")) {
                            // Location entries leave the queue whatever the success flag says.
                            long localId = data.getInt("localId");
                            removedList.add(new IdValue((int) localId, type));
                        } else if (type.equalsIgnoreCase("tourPlan")) {
                            long localId = data.getInt("localId");

                            // The tour plan leaves the queue in every case; a returned remoteId is
                            // saved first.
                            if (!data.isNull("remoteId")) {
                                long id = data.getInt("remoteId");
                                getDbService().executeSQL("update tour_plan set remote_id= " + id + " where _id=" + localId);
                            }

                            removedList.add(new IdValue((int) localId, type));

                        } else if (type.equalsIgnoreCase("brochureTracking")) {
                            // Tracking rows are deleted and leave the queue without any success
                            // check.
                            long localId = data.getInt("localId");
                            getDbService().executeSQL("delete from brochure_tracking where _id= " + localId);
                            removedList.add(new IdValue((int) localId, type));
                        } else if (type.equalsIgnoreCase("ProductAnalysis")) {
                            long localId = data.getInt("localId");
                            // The stored analysis gets its remote id and stays in the database;
                            // only its queue entry is removed.
                            ProductAnalysisBean analysis = getDbService().getProductAnalysisById(localId);
                            analysis.setRemoteId(data.getLong("remoteId"));
                            getDbService().insertUpdateProdAnlysis(analysis);
                            removedList.add(new IdValue((int) localId, "ProductAnalysis"));

                        } else if (type.equalsIgnoreCase("Competitors")) {
                            long localId = data.getInt("localId");

                            BrandBean brand = getDbService().getBrandById(localId);
                            brand.setRemoteId(data.getLong("remoteId"));
                            getDbService().insertUpdateBrand(brand);
                            removedList.add(new IdValue((int) localId, "Brand"));

                        } else if (type.equalsIgnoreCase("partyProduct")) {
                            long localId = data.getInt("localId");
                            // Answered partyProduct and partyMapping rows are deleted locally;
                            // partyMapping deletes from product_competitor.
                            getDbService().executeSQL("delete from party_product where _id= " + localId);

                            removedList.add(new IdValue((int) localId, type));

                        } else if (type.equalsIgnoreCase("partyMapping")) {
                            long localId = data.getInt("localId");
                            getDbService().executeSQL("delete from product_competitor where _id= " + localId);
                            removedList.add(new IdValue((int) localId, type));

                        } else if (type.equalsIgnoreCase("expenses")) {
                            long localId = data.getInt("localId");
                            removedList.add(new IdValue((int) localId, type));

                        } else if (type.equalsIgnoreCase("LocationTracking")) {
                            // LocationTracking answers map back to the location queue and delete
                            // the tracked point.
                            int localId = data.getInt("localId");
                            removedList.add(new IdValue(localId, "location"));
                            getDbService().deleteLocationTracking(localId);

                        }
                        // A second if chain: partyPayment and the types below are tested even
                        // after a match above, but a type matched above cannot equal any of these
                        // names.
                        if (type.equalsIgnoreCase("partyPayment")) {
                            long localId = data.getInt("localId");
                            String msg = data.isNull("message") ? "" : data.getString("message").replace("'", "''");
                            if (data.getBoolean("success")) {
                                // Success stores the remote id and clears the message. Failure
                                // keeps the entry queued and stores the server's message.
                                long id = data.getInt("remoteId");
                                getDbService().executeSQL("update party_payment set message=null, remote_id= " + id + " where _id=" + localId);
                                removedList.add(new IdValue((int) localId, type));
                            } else {
                                getDbService().executeSQL("update party_payment set message='" + msg + "' where _id=" + localId);
                            }
                        } else if (type.equalsIgnoreCase("Survey")) {
                            long localId = data.getInt("localId");
                            // remoteId is read only to require it, since getInt throws when it is
                            // missing.
                            data.getInt("remoteId");
                            // An answered survey response and its results are deleted locally.
                            dbService.executeSQL("delete from survey_response where _id=" + localId);
                            dbService.executeSQL("delete from survey_result where response_id=" + localId);
                            removedList.add(new IdValue((int) localId, type));

                        } else if (type.equalsIgnoreCase("visitTiming")) {
                            long localId = data.getInt("localId");
                            removedList.add(new IdValue((int) localId, type));

                        } else if (type.equalsIgnoreCase("campaignuser")) {
                            int localId = data.getInt("localId");
                            removedList.add(new IdValue(localId, type));


                        } else if (type.equalsIgnoreCase("issue")) {
                            int localId = data.getInt("localId");
                            removedList.add(new IdValue(localId, type));


                        } else if (type.equalsIgnoreCase("dayremark")) {
                            int localId = data.getInt("localId");
                            removedList.add(new IdValue(localId, type));


                        }


                    }
                    // All confirmed entries leave the queue in one call.
                    dbService.cleanSync(removedList);
                    // A reply that carries a message stores its reasonCode as the session error,
                    // even when the request succeeded.
                    if (!CommonUtils.isEmpty(response.getMessage())) {
                        context.getSessionHandler().putValue("error", CommonUtils.emptyIfNull(response.getString("reasonCode")));
                    }
                } else {
                    // A failed request stores its message and leaves every entry queued.
                    context.getSessionHandler().putValue("error", response.getMessage());
                }
            }


            return array.length();
        }
        return array.length();
    }

	private void uploadLog(String log) throws Exception {
		// Posts one log chunk with the device id and the last stored sync error; nothing is sent
		// while offline.
		if (!HttpUtils.isOnline(context)) {
			return;
		}
		String deviceId = Settings.Secure.getString(context.getContentResolver(), "android_id");
		String lastError = context.getSessionHandler().getStringValue("error");
		new HttpUtils(context).postSecure("/ws/sync/saveLog", new StringPair("log", log),
				new StringPair("deviceId", deviceId), new StringPair("lastSyncError", lastError));
	}

	/**
	 * Sends the lines added to the log file since the last upload; logline holds the number of the
	 * last line sent. Chunks of 5000 new lines go one by one and each advances logline, so after a
	 * failure the next call resumes after the last chunk sent. Example: logline 12000 and a
	 * 23000-line file send chunks ending at 17000 and 22000, then the last 1000 lines, leaving
	 * logline at 23000.
	 */
	public void uploadLog()  {
		if (!HttpUtils.isOnline(this.context)) {
			return;
		}

		File logfile=context.getLogFile();
		long lastline=context.getSessionHandler().getLongValue("logline");
		StringBuffer buff=new StringBuffer();
		try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
				new FileInputStream(logfile)))) {
			String currentLine = null;
			long cline=0;
			while ((currentLine = bufferedReader.readLine()) != null) {
				cline++;
				// A file shorter than logline sends nothing and resets logline to the file's
				// current length.
				if(cline<=lastline)continue;
				buff.append(currentLine);
				buff.append("\n");
				if((cline-lastline)%5000==0) {
					uploadLog(buff.toString());
					context.getSessionHandler().putValue("logline", cline);
					buff.setLength(0);
				}

			}

			if(buff.length()>0){
				uploadLog(buff.toString());
				buff.setLength(0);
			}
			context.getSessionHandler().putValue("logline", cline);

		} catch (Exception e) {
			Log.e("prx", "Upload log fail", e);
		}
	}

	/**
	 * Uploads every queued file of one type. A failure is logged and the remaining files are still
	 * tried; afterwards the last failure is rethrown.
	 */
	private void uploadFile(String fileType) throws Exception {
		List<IdValue> idlist= getDbService().getFilesObjectToSync(fileType);
		context.log("File> "+fileType+idlist);
		Exception excep=null;
		for(IdValue id:idlist){
			try {
				uploadFile(Integer.valueOf(id.getId()), fileType);
			}catch (Exception e) {
				excep=e;
				context.log("Fail to upload  "+fileType,e);
			}
		}
		if(excep!=null){
			throw excep;
		}
		
	}
	
	/**
	 * Uploads one stored file. It returns without uploading when the record or its path is
	 * missing, when the party still has a temporary id, when the order has no server id yet, or
	 * when the file is gone. On success the reloaded record gets its remote id, URL and sync flag
	 * and leaves the queue.
	 */
	private void uploadFile(Integer id,String fileType) throws Exception {
		
		final JSONObject request = new JSONObject();
		final JSONArray syncList = new JSONArray();
		
		OrderFiles of=getDbService().getDocumentById(id);
		if(of==null || of.getImagePath()==null){
			return;
		}
		JSONObject listObj = new JSONObject();
		
		Integer orderId=null;
		if(of.getPartyId()!=null && of.getPartyId()>0 && getDbService().isTempId(of.getPartyId())){
			return;
		}
		
		// Order files need the order's server id. When the order has none, a server order for the
		// same party and date is looked up instead.
		if(of.getOrderId()!=null && of.getOrderId()>0){
			orderId=getDbService().getOrderRemoteId(of.getOrderId());
			if(orderId==null || orderId<=0)
				orderId=getDbService().getOrderRemoteIdByPartyId(of.getPartyId(), of.getFileDate());
		   if(orderId==null)return;
		   of.setOrderId(orderId);
		}
		
		listObj.put("partyId", of.getPartyId());
		listObj.put("orderId", of.getOrderId());
		listObj.put("surveyId", of.getSurveyId());
		listObj.put("fileDate", CommonUtils.format(of.getFileDate()));
		listObj.put("fileType",of.getFileType());
		listObj.put("fileStoragePath", of.getImagePath());
		listObj.put("type",fileType);
		File f=new File(of.getImagePath());
		if(!f.exists()){
			context.log("File not found >> "+f.getAbsolutePath());
			return;
		}
		listObj.put("fileName", CommonUtils.emptyIfNull(f.getName()));
		listObj.put("localId", of.getId());
		syncList.put(listObj);
		request.put("syncList", syncList);
		request.put("timeStamp", "" + System.currentTimeMillis());
		
		JSONObject response=new HttpUtils(context).postFile("ws/sync/save/orderFile", new File(of.getImagePath()), of);
		// Results are matched by localId and the record is reloaded from the database before it is
		// saved.
		if (!response.isNull("responseListObject")) {
			final JSONArray arr = response.getJSONArray("responseListObject");
			if(arr.length()>0){
				for(int i=0;i<arr.length();i++){
					JSONObject arrItem=arr.getJSONObject(i);
					arrItem.getString("type");
					long lid=arrItem.getLong("localId");
					if(arrItem.getBoolean("success")){
						of=getDbService().getDocumentById(CommonUtils.toInt(""+lid));
						of.setOrderId(orderId);
						of.setRemoteId(arrItem.getInt("remoteId"));
						of.setUrl(arrItem.getJSONObject("data").getString("fileStoragePath"));
						of.setSync(true);
						getDbService().insertUpdateOrderFiles(of);
						getDbService().cleanSync(fileType,lid);
						
					}
				}
			}
		}
		
	}


	/**
	 * Uploads the profile picture when profile_pic_sync is set. A successful reply clears the
	 * flag, so the picture is sent once per change.
	 */
	private void uploadProfileImage() throws Exception {

		final boolean profile_syn = context.getSessionHandler().getBooleanValue(
				"profile_pic_sync");

		if (profile_syn) {

			final String profile_file = context.getSessionHandler()
					.getStringValue("profile_pic_local");
			File f = new File(profile_file);
			if(!f.exists()){
				return;
			}
			JSONObject listObj = new JSONObject();

			listObj.put("fileDate",
					CommonUtils.format(Calendar.getInstance().getTime()));
			listObj.put("fileType", "profile");

			listObj.put("fileStoragePath", f.getPath());
			listObj.put("type", "profilePic");

			JSONObject requestsub = new JSONObject();
			final JSONArray syncList = new JSONArray();
			listObj.put("fileName", CommonUtils.emptyIfNull(f.getName()));
			listObj.put("localId", 1);
			syncList.put(listObj);
			requestsub.put("syncList", syncList);
			requestsub.put("timeStamp", "" + System.currentTimeMillis());

			// Opening and closing the file throws if it cannot be read, before any request is
			// made.
			new FileInputStream(f).close();
			// The file record is built only for this request, with -1 as both party id and file
			// id.
			OrderFiles of=new OrderFiles();
			of.setPartyId(-1);
			of.setFileDate(Calendar.getInstance().getTime());
			of.setFileType("profilePic");
			of.setId(-1);
			of.setTimestamp(Calendar.getInstance().getTimeInMillis());
			JSONObject response=new HttpUtils(context).postFile("ws/sync/save/orderFile", f, of);
			if (!response.isNull("responseListObject")) {
				final JSONArray arr = response
						.getJSONArray("responseListObject");
				if (arr.length() > 0) {
					for (int i = 0; i < arr.length(); i++) {
						JSONObject arrItem = arr.getJSONObject(i);
						arrItem.getString("type");
						if (arrItem.getBoolean("success")) {
							context.getSessionHandler().putValue("profile_pic_sync", false);
						}
					}
				}

			}

		}

	}

	/** Upload log files to the server **/

	private void uploadLogFiles() throws Exception {
		// Uploads older log files one by one, skipping the current log file and any name already
		// flagged in the session. Success deletes the file and flags its name; a failure is logged
		// and the next file is tried.
		File logfile=context.getLogFile();
		for (File f : context.getLogDir().listFiles()) {
			
			if( context.getSessionHandler().getBooleanValue(f.getName()) || logfile.getName().equalsIgnoreCase(f.getName())){
				continue;//already uploaded
			}
			JSONObject listObj = new JSONObject();
			Date logdt=context.getDateFromLogFile(f);
			listObj.put("fileDate",CommonUtils.format(logdt));
			listObj.put("fileType", "log");

			listObj.put("fileStoragePath", f.getPath());
			listObj.put("type","log");

			JSONObject requestsub = new JSONObject();
			final JSONArray syncList = new JSONArray();
			listObj.put("fileName", CommonUtils.emptyIfNull(f.getName()));
			listObj.put("localId", 1);
			syncList.put(listObj);
			requestsub.put("syncList", syncList);
			requestsub.put("timeStamp", "" + System.currentTimeMillis());

			OrderFiles of=new OrderFiles();
			of.setPartyId(-1);
			of.setFileDate(logdt);
			of.setFileType("log");
			of.setId(-1);
			of.setTimestamp(Calendar.getInstance().getTimeInMillis());
			try {
			JSONObject response=new HttpUtils(context).postFile("ws/sync/save/orderFile", f, of);
			if (!response.isNull("responseListObject")) {
				final JSONArray arr = response
						.getJSONArray("responseListObject");
				if (arr.length() > 0) {
					for (int i = 0; i < arr.length(); i++) {
						JSONObject arrItem = arr.getJSONObject(i);
						arrItem.getString("type");
						if (arrItem.getBoolean("success")) {
							f.delete();
							context.getSessionHandler().putValue(f.getName(), true);
						}
					}
				}

			}
			} catch (Throwable e) {
				context.log("Upload Log file", e, false);
			}

		}

	}

	/**
	 * Uploads the file types in this order, then the profile picture and the log files. An
	 * exception from any step stops all later steps until the next sync.
	 */
	public void uploadAttachmentData() throws Exception {

			uploadFile("expensesFiles");
			uploadFile("orderFiles");
			uploadFile("PartyFiles");
			uploadFile("PartyPaymentFiles");
			uploadFile("visitFiles");
			uploadFile("attendanceFiles");
			uploadFile("surveyFiles");
			uploadProfileImage();
			uploadLogFiles();

	}
	/**
	 * An empty plan array keeps whatever plan was stored. A non-empty one is saved with the fetch
	 * time and the updated flag.
	 */
	private void savePlanReport(App app,JSONArray array) throws JSONException{
		if(array.length()>0){
			
			app.getSessionHandler().putValue("REPORT_PLAN_DATA", array.toString());
			app.getSessionHandler().putValue("REPORT_PLAN_TIME", System.currentTimeMillis());
			app.getSessionHandler().putValue("REPORT_PLAN_UPDATED", true);
		}
	}
	/**
	 * A plan is due when none was fetched, when CommonUtils.compare finds the fetch on another
	 * day, or 180 minutes after the fetch. Example: fetched at 09:10 (minute 550), it is not due
	 * at 11:50 (minute 710, 160 apart) but is due at 12:10 (minute 730).
	 */
	private boolean fetchPlanReport(App app) {
		long dttime=app.getSessionHandler().getLongValue("REPORT_PLAN_TIME");
		if(dttime<=0)return true;
		Calendar st=Calendar.getInstance();
		st.setTimeInMillis(dttime);
		Calendar en=Calendar.getInstance();
		if(CommonUtils.compare(st, en)!=0)return true;
		
		int min=st.get(Calendar.HOUR_OF_DAY)*60+st.get(Calendar.MINUTE);
		int min1=en.get(Calendar.HOUR_OF_DAY)*60+en.get(Calendar.MINUTE);
		if(min1-min<180)return false;
		return true;
	}

	/**
	 * Attendance is due when it was never fetched, or when the stored date differs from today's
	 * CommonUtils.format text.
	 */
	private boolean fetchAttendance(App app) {
		String dttime=app.getSessionHandler().getStringValue("ATT_FETCH_DATE");
		if(dttime==null)return true;
		Calendar en=Calendar.getInstance();
		if(CommonUtils.format(en.getTime()).equalsIgnoreCase(dttime))return false;
		return true;
	}
	/**
	 * Any JSON reply counts as a completed logout, after which the pending flag and the stored
	 * device id are cleared. An exception leaves both for the next run.
	 */
	public void logout(String deviceID, int userId) {
		try {
			String url = "ws/app/regProcess/logout";
			JSONObject json = new HttpUtils(context).post(url,new StringPair("platform", "Android"),new StringPair("deviceId",deviceID),new StringPair("userId",userId+""));
			if (json != null) {
				context.getSessionHandler().putValue("logout", false);
				context.getSessionHandler().putValue("deviceId", "");
				context.log("logout from server");
			}
		} catch (Exception e) {
			context.log("logout from server fail",e);
		}
	}
	
	/**
	 * Shows one notice per day, between 09:00 and 20:59 and at least 12 hours after the last one,
	 * listing contacts whose birthday or anniversary is today. The day is recorded even when no
	 * contact matches, so the lookup runs only once per day.
	 */
	public boolean birthdayAnniversayNotf() {
		Calendar c=Calendar.getInstance();
		// HOUR_OF_DAY above 8 and up to 20, which covers 09:00 through 20:59.
		if(c.get(Calendar.HOUR_OF_DAY)>8 && c.get(Calendar.HOUR_OF_DAY)<=20){
			
		}else{
			return false;
		}
		String today=CommonUtils.format(c.getTime());
		long lastnotftime = context.getSessionHandler().getLongValue("birthdayNotfTime");
		String lastnotf=context.getSessionHandler().getStringValue("birthdayNotf");
		if(today==null)return false;
		if(today.equalsIgnoreCase(lastnotf))return false;
		if((System.currentTimeMillis()-lastnotftime)<12*60*60l*1000)return false;
		
		List<Contacts>  contacts= getDbService().getBirthdayAnniversary(c.getTime());
		StringBuilder builder=new StringBuilder();
		for(Contacts con:contacts){
			// Dates are compared by month and day (MMdd). An anniversary takes precedence, so a
			// contact matching both appears only once.
			if(con.getAnniversary()!=null&& CommonUtils.formatDateForDisplay(c.getTime(), "MMdd").equalsIgnoreCase(CommonUtils.formatDateForDisplay(con.getAnniversary(), "MMdd"))){
				if(builder.length()>0){
					builder.append("\n");
				}
				builder.append(con.getFirstName());
				builder.append(" Having Anniversary Today");
			}else if(con.getDob()!=null&&CommonUtils.formatDateForDisplay(c.getTime(), "MMdd").equalsIgnoreCase(CommonUtils.formatDateForDisplay(con.getDob(), "MMdd"))){
				if(builder.length()>0){
					builder.append("\n");
				}
				builder.append(con.getFirstName());
				builder.append(" Having Birthday Today");
			}
		}
		if(builder.length()>0){
			Intent intent1 = null;
			PendingIntent pendingNotificationIntent = null;
			intent1 = new Intent(context, MainActivity.class);
			pendingNotificationIntent = PendingIntent.getActivity(context, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
			// Shown through the order notification, with that title and id 1.
			SyncImpl.showOrderNotification(context,builder.toString(), pendingNotificationIntent);
		}
		context.getSessionHandler().putValue("birthdayNotf", today);
		context.getSessionHandler().putValue("birthdayNotfTime", System.currentTimeMillis());
		return true;
	}
	/**
	 * All discount policies are replaced; the delete runs before parsing.
	 */
	public void processDiscountPolicy(JSONArray array, DbInvoker dbservice) throws JSONException{
		final String sql = "DELETE from cfg_discount_policy";
		dbservice.executeSQL(sql);
		List<DiscountPolicy> dicList = parseDiscountPolicy(array);
		if(dicList != null){
			for (int i = 0; i < dicList.size(); i++) {
				dbservice.insertUpdateDiscountPolicy(dicList.get(i));
			}
		}
	}
	/**
	 * Optional numbers default to 0, and optional texts and the party type default to null.
	 */
	public static List<DiscountPolicy> parseDiscountPolicy(JSONArray array) throws JSONException{
		List<DiscountPolicy> dicList = new ArrayList<DiscountPolicy>();
		DiscountPolicy discountPolicy = null;
		for (int i = 0; i < array.length(); i++) {
			discountPolicy = new DiscountPolicy();
			final JSONObject obj = array.getJSONObject(i);
			discountPolicy.setRemoteId(obj.getLong("id"));
			discountPolicy.setPolicyname(obj.getString("policyName"));
			discountPolicy.setDiscountType(obj.isNull("discountType") ? 0 : obj.getInt("discountType"));
			discountPolicy.setRange1(obj.isNull("range1") ? 0 : CommonUtils.asDouble(obj.getString("range1"), 0.0));
			discountPolicy.setRange2(obj.isNull("range2") ? 0 : CommonUtils.asDouble(obj.getString("range2"), 0.0));
			discountPolicy.setState(obj.isNull("state") ? null : obj.getString("state"));
			discountPolicy.setCity(obj.isNull("city") ? null : obj.getString("city"));
			discountPolicy.setPartyTypeId(obj.isNull("partyTypeId") ? null : obj.getLong("partyTypeId"));
			dicList.add(discountPolicy);
		}
		return dicList;
	}
	/**
	 * All campaigns are replaced.
	 */
	public void processCampaignMaster( JSONArray array,DbInvoker dbservice) throws JSONException{
		final String sql = "DELETE from campaign_master";
		dbservice.executeSQL(sql);
		List<Campaign> campList = parseCampaign(array);
		if(campList != null){
			for (int i = 0; i < campList.size(); i++) {
				dbservice.insertUpdateCampaign(campList.get(i));
			}
		}
	}
	/**
	 * All keys are required.
	 */
	public static List<Campaign> parseCampaign(JSONArray array) throws JSONException{
		List<Campaign> campList = new ArrayList<Campaign>();
		Campaign campaign = null;
		
		for (int i = 0; i < array.length(); i++) {
			campaign = new Campaign();
			final JSONObject obj = array.getJSONObject(i);
			campaign.setRemoteId(obj.getLong("id"));
			campaign.setName(obj.getString("name"));
			campaign.setDescription(obj.getString("description"));
			campaign.setPartyTypeId(obj.getInt("partyTypeId"));
			campaign.setMaxPartyCount(obj.getInt("partyCountMax"));
			campaign.setMinPartyCount(obj.getInt("partyCountMin"));
			campaign.setDays(obj.getInt("visitDuration"));
			campaign.setStatus(obj.getInt("status"));
			campList.add(campaign);
		}
		return campList;
	}
	/**
	 * Replaces all LABELS codes; param1 is required.
	 */
	public void processLables( JSONArray array,DbInvoker dbservice) throws JSONException{
		final String sql = "DELETE From code_value Where type = 'LABELS'";
		dbservice.executeSQL(sql);
		List<CodeValue> lableList = parseLables(array);
		if(lableList != null){
			for (int i = 0; i < lableList.size(); i++) {
				dbservice.insertUpdateCodevalue(lableList.get(i));
			}
		}
	}
	/**
	 * Replaces all TRAVELMODE codes.
	 */
	public void processModeOfTravel( JSONArray array,DbInvoker dbservice) throws JSONException{
		final String sql = "DELETE From code_value Where type = 'TRAVELMODE'";
		dbservice.executeSQL(sql);
		List<CodeValue> modeList = parseTravelMode(array);
		if(modeList != null){
			for (int i = 0; i < modeList.size(); i++) {
				dbservice.insertUpdateCodevalue(modeList.get(i));
			}
		}
	}
	
	public static List<CodeValue> parseLables(JSONArray array) throws JSONException{
		List<CodeValue> labelList = new ArrayList<CodeValue>();
		CodeValue codevalue = null;
		
		for (int i = 0; i < array.length(); i++) {
			codevalue = new CodeValue();
			final JSONObject obj = array.getJSONObject(i);
			codevalue.setCodeId(obj.getInt("id"));
			codevalue.setValue(obj.getString("value"));
			codevalue.setParam1(obj.getString("param1"));
			codevalue.setType("LABELS");
			labelList.add(codevalue);
		}
		return labelList;
	}
	public static List<CodeValue> parseTravelMode(JSONArray array) throws JSONException{
		List<CodeValue> modeList = new ArrayList<CodeValue>();
		CodeValue codevalue = null;
		
		for (int i = 0; i < array.length(); i++) {
			codevalue = new CodeValue();
			final JSONObject obj = array.getJSONObject(i);
			codevalue.setCodeId(obj.getInt("id"));
			codevalue.setValue(obj.getString("value"));
			codevalue.setType("TRAVELMODE");
			modeList.add(codevalue);
		}
		return modeList;
	}
	
	/**
	 * Static: deletes all travel rates and inserts each parsed rate at once, so a bad element
	 * leaves only the rates parsed before it.
	 */
	public static void processTravelFare(JSONArray array, DbInvoker dbService) throws JSONException{
		final String sql = "DELETE from travel_rate";
		dbService.executeSQL(sql);
		new ArrayList<TravelRate>();
		TravelRate travelRate = null;
		for (int i = 0; i < array.length(); i++) {
			travelRate = new TravelRate();
			final JSONObject obj = array.getJSONObject(i);
			travelRate.setMax(obj.getInt("max"));
			travelRate.setMin(obj.getInt("min"));
			travelRate.setRate(obj.getDouble("rate"));
			dbService.insertUpdateTravelRate(travelRate);
		}
	}
	/**
	 * All campaign-party links are replaced.
	 */
	public void processCampaignParty(JSONArray array,DbInvoker dbservice) throws JSONException{
		final String sql = "DELETE from campaign_party";
		dbservice.executeSQL(sql);
		List<CampaignParty> cpList = parseCampaignParty(array);
		if(cpList != null){
			for (int i = 0; i < cpList.size(); i++) {
				dbservice.insertUpdateCampaignParty(cpList.get(i));
			}
		}
	}
	public static List<CampaignParty> parseCampaignParty(JSONArray array) throws JSONException{
		List<CampaignParty> cpList = new ArrayList<CampaignParty>();
		CampaignParty cp = null;
		for (int i = 0; i < array.length(); i++) {
			cp = new CampaignParty();
			final JSONObject obj = array.getJSONObject(i);
			cp.setCampaignId(obj.getLong("campaignId"));
			cp.setUserId(obj.getLong("userId"));
			cp.setPartyId(obj.getInt("partyId"));
			cpList.add(cp);
		}
		return cpList;
	}
	
	/**
	 * All keys are required, and dates are read with toDate.
	 */
	public static List<Issue> parseIssue(JSONArray array) throws JSONException{
		List<Issue> cpList = new ArrayList<Issue>();
		Issue i = null;
		for (int ii = 0; ii < array.length(); ii++) {
			i = new Issue();
			final JSONObject obj = array.getJSONObject(ii);
			i.setRemoteId(obj.getLong("id"));
			i.setDepartmentId(obj.getLong("departmentId"));
			i.setDepartmentName(obj.getString("departmentName"));
			i.setIssueDate(CommonUtils.toDate(obj.getString("issueDate")));
			i.setResolutionDate(CommonUtils.toDate(obj.getString("resolutionDate")));
			i.setPartyId(obj.getLong("partyId"));
			i.setStatus(obj.getInt("status"));
			i.setType(obj.getString("issueType"));
			i.setResolution(obj.getString("resolution"));
			i.setRemark(obj.getString("remark"));
			cpList.add(i);
		}
		return cpList;
	}
	/**
	 * All issues are replaced.
	 */
	public void processIssue(JSONArray array,DbInvoker dbservice) throws JSONException{
		final String sql = "DELETE from issue";
		dbservice.executeSQL(sql);
		List<Issue> cpList = parseIssue(array);
		if(cpList != null){
			for (int i = 0; i < cpList.size(); i++) {
				dbservice.insertUpdateIssue(cpList.get(i));
			}
		}
	}
	/**
	 * Replaces the ISSUETYPE codes.
	 */
	public void processIssueType(JSONArray array, DbInvoker dbservice) throws JSONException{
		final String sql = "DELETE From code_value Where type = 'ISSUETYPE'";
		dbservice.executeSQL(sql);
		List<CodeValue> issuetypeList = parseIssueType(array);
		if(issuetypeList != null){
			for (int i = 0; i < issuetypeList.size(); i++) {
				dbservice.insertUpdateCodevalue(issuetypeList.get(i));
			}
		}
	}
	public static List<CodeValue> parseIssueType(JSONArray array) throws JSONException{
		List<CodeValue> modeList = new ArrayList<CodeValue>();
		CodeValue codevalue = null;
		
		for (int i = 0; i < array.length(); i++) {
			codevalue = new CodeValue();
			final JSONObject obj = array.getJSONObject(i);
			codevalue.setCodeId(obj.getInt("id"));
			codevalue.setValue(obj.getString("value"));
			codevalue.setType("ISSUETYPE");
			modeList.add(codevalue);
		}
		return modeList;
	}
	
	/**
	 * Replaces the UNLOCK codes.
	 */
	public void processDcrUnlock(JSONArray array, DbInvoker dbservice) throws JSONException{
		final String sql = "DELETE From code_value Where type = 'UNLOCK'";
		dbservice.executeSQL(sql);
		final List<CodeValue> unlockList = parseDcrUnlock(array);
		if(unlockList != null){
			for (int i = 0; i < unlockList.size(); i++) {
				dbservice.insertUpdateCodevalue(unlockList.get(i));
			}
		}
	}


    public static List<CodeValue> parseDcrUnlock(JSONArray jsonArray) throws JSONException {
        List<CodeValue> list = new ArrayList<CodeValue>();
        for (int i = 0; i < jsonArray.length(); i++) {
            final CodeValue codeValue = new CodeValue();
            JSONObject dcrjsonObject = jsonArray.getJSONObject(i);
            codeValue.setCodeId(dcrjsonObject.getInt("id"));
            codeValue.setValue(dcrjsonObject.getString("value"));
            codeValue.setType("UNLOCK");
            list.add(codeValue);
        }
        return list;
    }

    /**
     * Replaces the PAYMENTMODE codes. Each one is inserted right after it is parsed, so a bad
     * element stops the work midway, after the delete.
     */
    public void processPaymentMode(JSONArray jsonArray, DbInvoker dbInvoker) throws JSONException {
        dbInvoker.executeSQL("DELETE From code_value Where type = 'PAYMENTMODE'");
        if (jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                final CodeValue codeValue = new CodeValue();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                codeValue.setCodeId(jsonObject.getInt("id"));
                codeValue.setValue(jsonObject.getString("value"));
                codeValue.setType("PAYMENTMODE");
                dbInvoker.insertUpdateCodevalue(codeValue);
            }
        }
    }


    /**
     * Replaces the PAYEE codes, one insert per element.
     */
    public void processPayee(JSONArray jsonArray, DbInvoker dbInvoker) throws JSONException {
        dbInvoker.executeSQL("DELETE From code_value Where type = 'PAYEE'");
        if (jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                final CodeValue codeValue = new CodeValue();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                codeValue.setCodeId(jsonObject.getInt("id"));
                codeValue.setValue(jsonObject.getString("value"));
                codeValue.setType("PAYEE");
                dbInvoker.insertUpdateCodevalue(codeValue);
            }
        }
    }


    /**
     * Replaces the DEPARTMENT codes.
     */
    public void processDepartment(JSONArray jsonArray, DbInvoker dbInvoker) throws JSONException {
        dbInvoker.executeSQL("DELETE From code_value Where type = 'DEPARTMENT'");
        final List<CodeValue> list = parseDepartment(jsonArray);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                dbInvoker.insertUpdateCodevalue(list.get(i));
            }
        }
    }


    public static List<CodeValue> parseDepartment(JSONArray jsonArray) throws JSONException {
        List<CodeValue> list = new ArrayList<CodeValue>();
        for (int i = 0; i < jsonArray.length(); i++) {
            final CodeValue codeValue = new CodeValue();
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            codeValue.setCodeId(jsonObject.getInt("id"));
            codeValue.setValue(jsonObject.getString("value"));
            codeValue.setType("DEPARTMENT");
            list.add(codeValue);
        }
        return list;
    }


    /**
     * Fetches one party from the server and saves it, reusing the local id when that remote id is
     * already stored. Failures are only logged.
     */
    public void fetchPartyInfo(long partyId) {
        HttpUtils httpUtils = new HttpUtils(context);
        StringPair[] params = new StringPair[]{new StringPair("service", "/mcl/getParty.json?&partyId=" + partyId)};
        try {
            JSONObject jsonObject = (JSONObject) httpUtils.postSecureArray("ws/sync/get", false, params);
            JSONArray rows = jsonObject.getJSONArray("rows");
            if (rows.length() > 0) {
                ContactData contactData = parseParty(rows.getJSONObject(0));
                ContactData saveParty = this.getDbService().getContactByRemoteId((int) partyId);
                if (saveParty != null) {
                    contactData.setId(saveParty.getId());
                }
                this.getDbService().insertUpdateContacts(contactData);

            }
        } catch (Exception e) {
            context.log("Fail to save party", e);
        }
    }

    /**
     * A sync is due when lastSyncTime is negative, when the day of year differs from today, or
     * when the queue holds data. Day of year ignores the year, so the same date one year apart
     * counts as the same day.
     */
    private boolean requiresSync() {
        long lastSyncTime = getMyApp().getSessionHandler().getLongValue("lastSyncTime");
        if (lastSyncTime < 0) {
            return true;
        }
        Calendar lastSyncCalendar = Calendar.getInstance();
        Calendar currentCalendar = Calendar.getInstance();
        lastSyncCalendar.setTimeInMillis(lastSyncTime);
        int lastSync = lastSyncCalendar.get(Calendar.DAY_OF_YEAR);
        int currentDay = currentCalendar.get(Calendar.DAY_OF_YEAR);
        if (lastSync != currentDay) {
            return true;
        } else {
            if (getDbService().hasDataToSync()) {
                return true;
            } else {
                return false;
            }
        }


    }

    /**
     * Reads the sticky battery broadcast without registering a receiver, then stores the
     * percentage with its time. Example: level 45 on a scale of 50 gives 90. Nothing is stored
     * when either value is missing.
     */
    private void batteryLevel(App mainActivity) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, ifilter);

        int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
        int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;
        if (level >= 0 && scale > 0) {
            int batteryLevel = (level * 100) / scale;
            mainActivity.getSessionHandler().putValue("batteryLevel", batteryLevel + "");
            mainActivity.getSessionHandler().putValue("batteryLevelTime", System.currentTimeMillis());
        }

    }


    public void processUserArea(JSONArray ja, DbInvoker dbInvoker) throws JSONException {
    }


    /**
     * Downloads the logo to the given path and stores logo_file_path on success. Failures are only
     * logged, so downLoadLogo tries again on a later call.
     */
    static class DownloadLogoFileAsync extends AsyncTask<String, String, String> {
        private final App context;

        public DownloadLogoFileAsync(App context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {


            try {
                URL url = new URL(f_url[0]);
                // The first connection is used only for its content length; the copy below opens a
                // second request.
                URLConnection conection = url.openConnection();
                conection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = conection.getContentLength();
                // download the file
                File f = new File(f_url[1]);

                // A second request is made for the body; the connection above is only used for its
                // length.
                // Both streams are closed when the copy ends or fails.
                try (InputStream input = new BufferedInputStream(url.openStream());
                     OutputStream output = new FileOutputStream(f)) {

                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();
                }
                // Written only after the copy finished without an exception.
                context.getSessionHandler().putValue("logo_file_path", f.getAbsolutePath());


            } catch (Exception e) {
                Log.e("file", e.getMessage());
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String file_url) {
        }
    }


    /**
     * Downloads one brochure file; download can run directly on the caller's thread, as
     * downLoadFiles does, or through execute. A zip file is unpacked next to itself and the best
     * HTML page becomes the local path, while other files record their own path. Any failure
     * raises the file's attempt counter.
     */
    static class DownloadFileAsync extends AsyncTask<String, String, String> {
        private final DbInvoker dbService;

        public DownloadFileAsync(DbInvoker dbService) {
            this.dbService = dbService;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /*
        params[0] = brochure file id,params[1]=file url,params[2]=file save location on sd card
         */
        public String download(String... f_url) {
            Long brochureDownloadId = Long.parseLong(f_url[0]);

            try {
                String fileUrl = f_url[1];
                URL url = new URL(f_url[1]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = conection.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);
                // download the file
                File f = new File(f_url[2]);

                // Both streams are closed when the copy ends or fails.
                try (InputStream input = new BufferedInputStream(url.openStream());
                     OutputStream output = new FileOutputStream(f)) {

                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();
                }
                // Zip handling is decided by the URL's ending, not by the file's content.
                if (StringUtils.endsWith(fileUrl.toLowerCase(), ".zip")) {
                    File outputDir = new File(f.getParentFile().getAbsolutePath());
                    unzip(f, outputDir);
                    File lookForIndexPage = null;
                    for (File file : outputDir.listFiles()) {
                        if (!file.isDirectory()) {
                            // The first .htm or .html file is kept as a fallback, and an index.htm
                            // or index.html replaces it. listFiles returns no fixed order, so with
                            // several pages and no index file the choice may vary.
                            if (lookForIndexPage == null && (StringUtils.endsWith(file.getName(), ".htm") || StringUtils.endsWith(file.getName(), ".html"))) {
                                lookForIndexPage = file;
                            }
                            if (file.getName().equalsIgnoreCase("index.htm") || file.getName().equalsIgnoreCase("index.html")) {
                                lookForIndexPage = file;
                            }
                        }
                    }
                    // When no page is found, no local path is stored.
                    if (lookForIndexPage != null) {
                        dbService.updateBrochureFileLocalPath(brochureDownloadId, lookForIndexPage.getAbsolutePath());
                    }

                } else {
                    dbService.updateBrochureFileLocalPath(brochureDownloadId, f.getAbsolutePath());
                }
                return null;
            } catch (Exception e) {
                Log.e("file", e.getMessage());
                // The attempt counter is raised by file id.
                dbService.executeSQL("update brochure_file set attempt=attempt+1 where file_id=" + brochureDownloadId);

            }

            return null;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            return download(sUrl);
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }

        /**
         * Extracts every entry. Any exception, including a rejected entry, is logged and ends the
         * extraction, and download still records its result afterwards.
         */
        private void unzip(File zipFile, File targetDirectory) throws Exception {
            try (ZipFile zfile = new ZipFile(zipFile)) {
                Enumeration<? extends ZipEntry> zList = zfile.entries();
                while (zList.hasMoreElements()) {
                    unzipEntry(zfile, zList.nextElement(), targetDirectory);
                }
            } catch (Exception e) {
                Log.e("Unzip zip", "Unzip exception", e);
            }
        }

        /**
         * Writes one entry into outputDir after checking its canonical path. Directory entries are
         * created, and file entries are copied byte by byte through buffered streams.
         */
        private void unzipEntry(ZipFile zipfile, ZipEntry entry, File outputDir) throws IOException {
            final String entryCanonicalPath = new File(outputDir, entry.getName()).getCanonicalPath();
            final String outputDirCanonicalPath = outputDir.getCanonicalPath();
            // reject entries that resolve outside the target directory (including sibling dirs sharing its prefix)
            if (!entryCanonicalPath.equals(outputDirCanonicalPath)
                    && !entryCanonicalPath.startsWith(outputDirCanonicalPath + File.separator)) {
                throw new SecurityException("Entry is outside of the target dir: " + entry.getName());
            }
            if (entry.isDirectory()) {
                createDir(new File(outputDir, entry.getName()));
                return;
            }

            File outputFile = new File(outputDir, entry.getName());
            if (!outputFile.getParentFile().exists()) {
                createDir(outputFile.getParentFile());
            }

            Log.v("ZIP E", "Extracting: " + entry);
            BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
            try {
                int n;
                while ((n = inputStream.read()) != -1) {
                    outputStream.write(n);
                }
            } finally {
                outputStream.close();
                inputStream.close();
            }

        }

        /**
         * Creates dir and any missing parents, and throws a RuntimeException if that fails.
         */
        private void createDir(File dir) {
            if (dir.exists()) {
                return;
            }
            Log.v("ZIP E", "Creating dir " + dir.getName());
            if (!dir.mkdirs()) {
                throw new RuntimeException("Can not create dir " + dir);
            }
        }

        @Override
        protected void onPostExecute(String file_url) {
        }
    }

    /**
     * Uploads only master data off the main thread; savePartyOnline starts it.
     */
    private class PartySaveTask extends AsyncTask<Void, Void, Boolean> {
        private final App context;


        public PartySaveTask(App context) {
            this.context = context;
        }


        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                SyncResult syncResult = new SyncResult();
                return uploadMasterDataToServer(syncResult);
            } catch (Exception e) {

                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            context.log("Master Data Saved !!");
        }
    }

    /**
     * TimerTask that uploads the first given record in realtime mode; failures are only logged.
     */
    private class RealTimeSaveTask extends TimerTask {

        private final App context;
        private final IdValue[] params;

        public RealTimeSaveTask(App context, IdValue... params) {
            this.context = context;
            this.params = params;

        }

        @Override
        public void run() {
            try {
                SyncResult syncResult = new SyncResult();
                final List<IdValue> list = new ArrayList<IdValue>();
                list.add(params[0]);
                uploadDataToServer(list, syncResult, true);

            } catch (Throwable e) {

                context.log("fail to upload", e);
            }
        }
    }
}
