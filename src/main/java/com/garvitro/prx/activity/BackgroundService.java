/*
 * A foreground Android service that, once started, runs a repeating timer and on each tick asks
 * GPSTracker whether tracking should go on. If tracking should go on, it starts a background sync
 * through SyncImpl; if not, it stops itself and cancels the timer. onCreate promotes the service
 * to the foreground with a notification from getNotification. onStartCommand schedules the timer
 * only while the running flag is false, and schedule sets that flag. Bound clients reach the
 * service instance through LocationServiceBinder.
 */
package com.garvitro.prx.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.garvitro.prx.R;
import com.garvitro.prx.app.App;

import java.util.Timer;
import java.util.TimerTask;

@RequiresApi(api = Build.VERSION_CODES.O)
public class BackgroundService extends Service {

    private final LocationServiceBinder binder = new LocationServiceBinder();
    private final String TAG = "PRxService";
    /**
     * Guards against a second timer when startService is called again. schedule sets it to true
     * and stopTracking clears it.
     */
    private boolean running;
    private NotificationManager notificationManager;
    /**
     * Holds the most recent timer so that onDestroy can cancel it.
     */
    private Timer trackingTimer;

    public BackgroundService() {
        running = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // onStartCommand runs for every start request, so without this check each request would
        // add another 15-minute timer.
        if (!running)
            startTracking();
        // START_STICKY asks the system to recreate the service after it is killed. A new instance
        // starts with running false and schedules again.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        ((App) getApplication()).log("BackGroundService:Created");
        try {
            // Any failure here is only printed, so the service keeps running without foreground
            // status.
            startForeground(12345678, getNotification());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    public void schedule() {
        ((App) getApplication()).log("schedule job after 15 minutes");
        // The timer is kept in a final local so the posted runnable can cancel this exact timer.
        final Timer timer = new Timer();
        trackingTimer = timer;
        // The Handler is tied to the looper of the thread calling schedule. Timer tasks run on the
        // timer's own thread, so posting moves the tracking work back onto that looper.
        final Handler handler = new Handler();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((App) getApplication()).log("Running timer for gps tracking");
                        SyncImpl syncService = new SyncImpl((App) getApplication());
                        // The check runs on every tick, so tracking stops at the first tick where
                        // shouldTrack returns false.
                        if (GPSTracker.getTracker((App) getApplication()).shouldTrack()) {
                            syncService.startServiceBackGround();
                        } else {
                            stopTracking();
                            timer.cancel();
                        }
                    }
                });
            }
        };
        // The first run comes after 1000 ms, then every 900000 ms, which is 900000 / 60000 = 15
        // minutes. At a fixed rate, delayed runs are caught up rather than shifted.
        timer.scheduleAtFixedRate(doAsynchronousTask, 1000, 900000);
        running = true;
    }


    @Override
    public void onDestroy() {
        if (trackingTimer != null)
            trackingTimer.cancel();
        super.onDestroy();
    }

    private App getApp() {
        return ((App) getApplication());
    }

    public void startTracking() {
        getApp().log("BackGroundService:Start Tracking");
        schedule();
    }

    /**
     * Calls onDestroy directly so the timer is cancelled now instead of whenever the system tears
     * the service down.
     */
    public void stopTracking() {
        running = false;
        stopSelf();
        onDestroy();
    }

    /**
     * On Android O and later it creates the notification channel and builds the notification
     * against it. The other branch uses the compat builder, adds a tap intent that opens
     * MainActivity, and sets the auto-cancel flag.
     */
    private Notification getNotification() {
        getApp().log("BackGroundService:Building Notification");
        App context = getApp();
        String NOTIFICATION_CHANNEL_ID = context.getResources().getString(R.string.default_notification_channel_id);

        Notification notification = null;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "PRx Service", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            Notification.Builder builder = new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                    .setContentTitle("PRx is running").setContentText("PRx is running").setSmallIcon(R.drawable.ic_action_send)
                    .setAutoCancel(true);
            return builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getResources().getString(R.string.default_notification_channel_id));
            builder.setContentTitle("PRx is running").setSmallIcon(R.drawable.ic_action_send).setContentIntent(PendingIntent.getActivity(getApp(), 0, new Intent(getApp(), MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT)).setContentText("PRx is running");
            notification = builder.getNotification();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }

        return notification;
    }

    /**
     * Returned from onBind so that a bound client can call getService and use the running instance
     * directly.
     */
    public class LocationServiceBinder extends Binder {
        public BackgroundService getService() {
            return BackgroundService.this;
        }
    }
}
