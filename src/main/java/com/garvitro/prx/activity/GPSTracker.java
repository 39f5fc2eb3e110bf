package com.garvitro.prx.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.garvitro.prx.R;
import com.garvitro.prx.app.App;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.LocationTracking;
import com.garvitro.prx.model.PartyCheckInBean;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * App-wide access to the device position through LocationManager (GPS and network providers).
 * It keeps the best fix seen, hands fresh fixes to callers, records tracking points, fills in the
 * positions of attendance and check-in rows, registers proximity alerts for planned parties and
 * reminds the user to mark attendance. Every fix handed out is also broadcast as
 * "com.garvitro.prx.LOCATION" with "lat" and "lng" extras.
 */
public class GPSTracker {
    private static final long MAX_AGE = 30 * 60 * 1000L;
    private static final long FIX_TIMEOUT = 30 * 1000L;
    private static final long TWO_MINUTES = 2 * 60 * 1000L;
    private static final float GOOD_ACCURACY = 50f;
    private static final int ATTENDANCE_NOTIFICATION_ID = 2;

    private static GPSTracker tracker;

    private final App app;
    private final LocationManager locationManager;
    private Location lastLocation;
    private AlertDialog settingsDialog;

    public interface LocationCallBack {
        void onLocation(Location location);
    }

    private GPSTracker(App app) {
        this.app = app;
        this.locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * One tracker per application object (a process has one; a test run may start several).
     */
    public static synchronized GPSTracker getTracker(App app) {
        if (tracker == null || tracker.app != app) {
            tracker = new GPSTracker(app);
        }
        return tracker;
    }

    /**
     * Two-digit form of an hour or minute: 7 gives "07", 12 gives "12".
     */
    public static String toTen(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    public boolean isGPSEnable() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Latitude and longitude of the best known fix, or null when there is none younger than 30
     * minutes.
     */
    public Double[] getLastBestLocation() {
        Location location = freshKnown();
        return location == null ? null : new Double[]{location.getLatitude(), location.getLongitude()};
    }

    /**
     * Asks the providers for a new fix and calls back on the main thread with the first one
     * accurate to 50 m, or with the best one received within 30 seconds. Nothing is called back
     * when no fix arrives.
     */
    public void getBestLocation(LocationCallBack callBack) {
        requestFix(callBack, false);
    }

    /**
     * With location permission granted but every location provider off, asks the user to turn
     * location on.
     */
    public void ensureSetting(Activity activity) {
        if (hasPermission() && enabledProviders().isEmpty()) {
            showSettingsAlert(activity);
        }
    }

    /**
     * Offers to open the location settings. Only one such dialog is shown at a time.
     */
    public void showSettingsAlert(final Activity activity) {
        if (activity.isFinishing() || (settingsDialog != null && settingsDialog.isShowing())) {
            return;
        }
        settingsDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.gps_is_not_enabled)
                .setMessage(R.string.enable_gps_and_try_again)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Tracking runs while location tracking is on for the user, the time of day is inside the
     * session's startTime-endTime window (HHmm; no end means until midnight) and, when
     * "trackOnAttendance" is set, the user has signed in today and not yet signed out.
     */
    public boolean shouldTrack() {
        if (!app.getSessionHandler().trackLocation()) {
            return false;
        }
        int now = currentTime();
        int start = CommonUtils.toInt(app.getSessionHandler().getStringValue("startTime"), 0);
        int end = CommonUtils.toInt(app.getSessionHandler().getStringValue("endTime"), 0);
        if (now < start || (end > 0 && now > end)) {
            return false;
        }
        if (app.getSessionHandler().getBooleanValue("trackOnAttendance")) {
            return signedInToday() && CommonUtils.isEmpty(app.getSessionHandler().getStringValue("ATTENDANCE_OUT_TIME"));
        }
        return true;
    }

    /**
     * Records one tracking point with the device state (battery, GPS, permission, network, cell)
     * and queues it for sync as "location". The position comes from a new fix; without one it is
     * the last best fix, or left empty.
     */
    public void track() {
        requestFix(new LocationCallBack() {
            @Override
            public void onLocation(final Location location) {
                withDb(new DbWork() {
                    @Override
                    public void run(DbInvoker db) {
                        LocationTracking point = newTrackingPoint(location);
                        db.insertUpdateLocationTracking(point);
                        db.sync("location", point.getId());
                    }
                });
            }
        }, true);
    }

    /**
     * While attendance is in use and the working day has started (and not ended), shows a
     * notification leading to the sign-in screen until attendance is marked for today.
     */
    public void remindAttendance() {
        if (!app.getSessionHandler().getBooleanValue("attendance")) {
            return;
        }
        int now = currentTime();
        int start = CommonUtils.toInt(app.getSessionHandler().getStringValue("startTime"), 0);
        int end = CommonUtils.toInt(app.getSessionHandler().getStringValue("endTime"), 0);
        if (now < start || (end > 0 && now > end) || signedInToday()) {
            return;
        }
        final boolean[] marked = new boolean[1];
        withDb(new DbWork() {
            @Override
            public void run(DbInvoker db) {
                marked[0] = db.isAttendanceExist(CommonUtils.format(new Date()));
            }
        });
        if (marked[0]) {
            return;
        }
        String channelId = app.getString(R.string.default_notification_channel_id);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId, "PRx", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(app, AttendanceSignInActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(app, ATTENDANCE_NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        Notification notification = new NotificationCompat.Builder(app, channelId)
                .setSmallIcon(R.drawable.ic_action_send)
                .setContentTitle(app.getString(R.string.attendance_missing))
                .setContentText(app.getString(R.string.attendance_sign_in))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        manager.notify(ATTENDANCE_NOTIFICATION_ID, notification);
    }

    /**
     * Replaces the position on the attendance row with a new fix (queued for sync).
     */
    public void updateAttendanceLocation(final int attendanceId) {
        getBestLocation(new LocationCallBack() {
            @Override
            public void onLocation(final Location location) {
                withDb(new DbWork() {
                    @Override
                    public void run(DbInvoker db) {
                        db.updateAttendanceGPS(attendanceId, String.valueOf(location.getLatitude()),
                                String.valueOf(location.getLongitude()));
                    }
                });
            }
        });
    }

    /**
     * Replaces the check-in (or check-out) position of a party visit row with a new fix and queues
     * the row for sync under the given type.
     */
    public void updateCheckInOut(final String syncType, final Integer visitId, final boolean checkIn) {
        getBestLocation(new LocationCallBack() {
            @Override
            public void onLocation(final Location location) {
                withDb(new DbWork() {
                    @Override
                    public void run(DbInvoker db) {
                        if (checkIn) {
                            db.updatePartyCheckIn(visitId, String.valueOf(location.getLatitude()),
                                    String.valueOf(location.getLongitude()));
                        } else {
                            PartyCheckInBean visit = db.getCheckInById(visitId);
                            if (visit == null) {
                                return;
                            }
                            db.updatePartyCheckOut(visitId, visit.getOutTime(), location.getLatitude(), location.getLongitude());
                        }
                        db.sync(syncType, visitId);
                    }
                });
            }
        });
    }

    /**
     * Registers a proximity alert of the given radius (metres) around each party with
     * coordinates, for expiryMinutes. Entering or leaving one starts LocationTracker, which runs a
     * sync and so records the position.
     */
    public void registerGeofence(List<ContactData> parties, float radius, long expiryMinutes) {
        if (!hasPermission()) {
            return;
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
        for (ContactData party : parties) {
            Double lat = CommonUtils.asDouble(party.getLat());
            Double lng = CommonUtils.asDouble(party.getLng());
            if (lat == null || lng == null) {
                continue;
            }
            Intent intent = new Intent(app, LocationTracker.class)
                    .setAction("com.garvitro.prx.GEOFENCE")
                    .putExtra("partyId", party.getRemoteId());
            PendingIntent pendingIntent = PendingIntent.getService(app, party.getRemoteId(), intent, flags);
            try {
                locationManager.addProximityAlert(lat, lng, radius, expiryMinutes * 60 * 1000L, pendingIntent);
            } catch (SecurityException e) {
                app.log("Geofence not registered for " + party.getRemoteId(), e);
            }
        }
    }

    private LocationTracking newTrackingPoint(Location location) {
        Date now = new Date();
        LocationTracking point = new LocationTracking();
        point.setDate(now);
        point.setTime(CommonUtils.formatTime(now));
        if (location != null) {
            point.setLat(String.valueOf(location.getLatitude()));
            point.setLng(String.valueOf(location.getLongitude()));
        }
        point.setBatteryStatus(CommonUtils.toInt(app.getSessionHandler().getStringValue("batteryLevel"), 0));
        point.setGpsStatus(isGPSEnable() ? 1 : 0);
        point.setGpsPermission(hasPermission() ? 1 : 0);
        point.setNetworkStatus(HttpUtils.isOnline(app) ? 1 : 0);
        if (app.hasTelephony()) {
            try {
                TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
                String operator = telephony.getNetworkOperator();
                // The operator code is the 3-digit MCC followed by the MNC, e.g. "40445".
                if (operator != null && operator.length() > 3) {
                    point.setMcc(operator.substring(0, 3));
                    point.setMnc(operator.substring(3));
                }
                if (telephony.getCellLocation() instanceof GsmCellLocation) {
                    GsmCellLocation cell = (GsmCellLocation) telephony.getCellLocation();
                    point.setLac(String.valueOf(cell.getLac()));
                    point.setCellId(String.valueOf(cell.getCid()));
                }
            } catch (SecurityException e) {
                app.log("Cell location not available", e);
            }
        }
        return point;
    }

    private boolean signedInToday() {
        String inTime = app.getSessionHandler().getStringValue("ATTENDANCE_IN_TIME");
        return inTime != null && inTime.startsWith(CommonUtils.format(new Date()));
    }

    private static int currentTime() {
        Calendar cal = Calendar.getInstance();
        return CommonUtils.toInt(toTen(cal.get(Calendar.HOUR_OF_DAY)) + toTen(cal.get(Calendar.MINUTE)), 0);
    }

    private boolean hasPermission() {
        return app.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                || app.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private List<String> enabledProviders() {
        List<String> providers = new ArrayList<>();
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }

    /**
     * The best of the tracker's own last fix and the providers' last known fixes, if it is at most
     * 30 minutes old.
     */
    private synchronized Location freshKnown() {
        Location best = lastLocation;
        if (hasPermission()) {
            try {
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    Location known = locationManager.getLastKnownLocation(provider);
                    if (known != null && isBetter(known, best)) {
                        best = known;
                    }
                }
            } catch (SecurityException e) {
                app.log("Location permission missing", e);
            }
        }
        if (best == null || System.currentTimeMillis() - best.getTime() > MAX_AGE) {
            return null;
        }
        return best;
    }

    /**
     * A fix more than two minutes newer wins, one more than two minutes older loses; otherwise the
     * more accurate one wins.
     */
    private static boolean isBetter(Location location, Location current) {
        if (current == null) {
            return true;
        }
        long timeDelta = location.getTime() - current.getTime();
        if (timeDelta > TWO_MINUTES) {
            return true;
        }
        if (timeDelta < -TWO_MINUTES) {
            return false;
        }
        return location.getAccuracy() <= current.getAccuracy();
    }

    private synchronized void onNewFix(Location location) {
        if (isBetter(location, lastLocation)) {
            lastLocation = location;
        }
        Intent intent = new Intent("com.garvitro.prx.LOCATION");
        intent.setPackage(app.getPackageName());
        intent.putExtra("lat", location.getLatitude());
        intent.putExtra("lng", location.getLongitude());
        app.sendBroadcast(intent);
    }

    /**
     * With always set the callback is called even without a new fix, with the last best fix or
     * null.
     */
    private void requestFix(LocationCallBack callBack, boolean always) {
        List<String> providers = enabledProviders();
        if (!hasPermission() || providers.isEmpty()) {
            if (always) {
                callBack.onLocation(freshKnown());
            }
            return;
        }
        new FixRequest(callBack, always).start(providers);
    }

    private interface DbWork {
        void run(DbInvoker db);
    }

    /**
     * Runs work on the shared connection under a key of its own, released afterwards.
     */
    private void withDb(DbWork work) {
        int key = System.identityHashCode(work);
        try {
            work.run(app.getDbService(key));
        } finally {
            app.releaseConnection(key);
        }
    }

    /**
     * One fix request: listens on the given providers until an accurate fix arrives or the
     * timeout passes, then stops listening and calls back once, on the main thread.
     */
    private class FixRequest implements LocationListener, Runnable {
        private final LocationCallBack callBack;
        private final boolean always;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private Location best;
        private boolean done;

        FixRequest(LocationCallBack callBack, boolean always) {
            this.callBack = callBack;
            this.always = always;
        }

        void start(List<String> providers) {
            try {
                for (String provider : providers) {
                    locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                }
            } catch (SecurityException e) {
                app.log("Location permission missing", e);
            }
            handler.postDelayed(this, FIX_TIMEOUT);
        }

        @Override
        public void onLocationChanged(Location location) {
            if (isBetter(location, best)) {
                best = location;
            }
            if (location.hasAccuracy() && location.getAccuracy() <= GOOD_ACCURACY) {
                finish();
            }
        }

        @Override
        public void run() {
            finish();
        }

        private void finish() {
            if (done) {
                return;
            }
            done = true;
            handler.removeCallbacks(this);
            locationManager.removeUpdates(this);
            if (best != null) {
                onNewFix(best);
                callBack.onLocation(best);
            } else if (always) {
                callBack.onLocation(freshKnown());
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
