/*
 * Drives the attendance features end to end in Robolectric. Each test seeds the server's store
 * with settings, tour plans or tracking points, logs in through the base class, and opens screens
 * from the main menu. It then checks the local database through app.getDbService(1) and what
 * reached the server's store after a sync. Before each test, fine and coarse location are granted
 * and GPS is enabled. The shadow LocationManager supplies fixes either as a last known location,
 * read when a screen opens, or as a simulated update pushed to listeners. Uploads run either by
 * calling SyncImpl directly with the started intent or by sending the scheduled alarm.
 */
package com.garvitro.prx.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.garvitro.prx.AppRun;
import com.garvitro.prx.R;
import com.garvitro.prx.activity.AttendanceSignInActivity;
import com.garvitro.prx.activity.AttendanceSignOutActivity;
import com.garvitro.prx.activity.BackgroundService;
import com.garvitro.prx.activity.DayTrackReportActivity;
import com.garvitro.prx.activity.ExpenseActivity;
import com.garvitro.prx.activity.GPSTracker;
import com.garvitro.prx.activity.MainActivity;
import com.garvitro.prx.activity.MapActivity;
import com.garvitro.prx.activity.RouteListActivity;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.activity.SyncService;
import com.garvitro.prx.fragement.ExpensesListFragment;
import com.garvitro.prx.model.Attendance;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Sign-in and sign-out of the day, location tracking, and the manager's day track, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest extends AppRun {
    /**
     * Holds the application's LocationManager, set in locationOn. Tests use its shadow to seed or
     * push fixes.
     */
    private LocationManager locations;

    @Before
    public void locationOn() {
        // Runs before each test, so screens that check location permission go ahead without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static String today(String pattern) {
        // Locale.US fixes the digits and month names, so strings compared with server fields do
        // not change with the default locale.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    private static Location fix(double lat, double lng) {
        // Builds a GPS-provider fix stamped with the current time and an accuracy of 10 m, so it
        // counts as current whenever the test runs.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** Settings that make sign-in check today's approved plan and the distance to its parties, and a plan for Dr. Anil Kulkarni. */
    private void planToday() throws Exception {
        // Status 2 is the value the plain sign-in tests use.
        // signInWithAPlanApprovedAsStatus4IsTaken passes 4 instead.
        planToday(2);
    }

    private void planToday(int status) throws Exception {
        // Turns on tracking and both planning checks. It then stores one tour plan for today under
        // manager1 for party 1001 and user 102, with the given status.
        server.store().settings().put("tracking", true).put("attendanceWithPlanning", true).put("planningRequire", true);
        server.store().add("tourplan", "manager1", new JSONObject().put("plannedDate", today("yyyy-MM-dd")).put("partyId", 1001)
                .put("userId", 102).put("workTypeId", 1).put("status", status));
    }

    @Test
    public void signInNearAPlannedPartyIsStoredAndPushed() throws Exception {
        planToday();
        // The last known location is set before login, so the sign-in screen reads it when it
        // opens. This point is one the test expects sign-in to accept as near party 1001.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(18.5085, 73.8105));
        MainActivity main = login("rep1", "rep123");
        AttendanceSignInActivity screen = open(main, R.string.attendance_sign_in);
        ShadowLooper.idleMainLooper();
        assertEquals(2, ((ListView) screen.findViewById(R.id.list_plan_today)).getAdapter().getCount());
        Fragment signIn = screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The sign-in fragment sits in android.R.id.content and its map is a child fragment.
        // markers(…, 1) waits until the map holds exactly one marker, which the test expects to be
        // the user's position.
        Marker here = markers((SupportMapFragment) signIn.getChildFragmentManager().findFragmentById(R.id.mapView), 1).get(0);
        assertEquals("You are here", here.getTitle());
        assertEquals(18.5085, here.getPosition().latitude, 1e-6);
        screen.findViewById(R.id.btn_done).performClick();
        // The base class's dialogMessage() is the assertion message, so a failure reports whatever
        // dialog stopped the sign-in.
        assertTrue(dialogMessage(), screen.isFinishing());

        List<Attendance> marks = app.getDbService(1).getAttendance(new Date());
        assertEquals(1, marks.size());
        // The sign-in mark has type 0 and is sent as typeInOut 0. The sign-out tests expect 1 in
        // both places.
        assertEquals(0, marks.get(0).getType());
        // Sign-in starts SyncService with the realtime flag. The test passes that same intent to
        // SyncImpl and reads the server store right afterwards.
        Intent push = waitForService(SyncService.class);
        assertTrue(push.getBooleanExtra("realtime", false));
        new SyncImpl(app).startService(push);
        JSONObject sent = server.store().list("attendance", "rep1").get(0);
        assertEquals(0, sent.getInt("typeInOut"));
        assertEquals(today("yyyy-MM-dd"), sent.getString("attDate"));
        assertEquals(18.5085, sent.getDouble("lat"), 1e-6);
    }

    @Test
    public void signInFarFromEveryPlannedPartyIsRefused() throws Exception {
        planToday();
        // This point is expected to be out of range of the planned party. The test checks that the
        // refusal dialog shows, the screen stays open and no attendance is stored.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(18.6200, 73.9100));
        MainActivity main = login("rep1", "rep123");
        AttendanceSignInActivity screen = open(main, R.string.attendance_sign_in);
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.btn_done).performClick();
        assertEquals(screen.getString(R.string.attendance_not_in_range), dialogMessage());
        assertFalse(screen.isFinishing());
        assertTrue(app.getDbService(1).getAttendance(new Date()).isEmpty());
    }

    @Test
    public void signInWithAPlanApprovedAsStatus4IsTaken() throws Exception {
        planToday(4);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(18.5085, 73.8105));
        MainActivity main = login("rep1", "rep123");
        AttendanceSignInActivity screen = open(main, R.string.attendance_sign_in);
        ShadowLooper.idleMainLooper();
        ListView plans = (ListView) screen.findViewById(R.id.list_plan_today);
        // Row index 1 of the plan list is the one checked for the "Approved" label when the plan's
        // status is 4.
        assertEquals("Approved", text(plans.getAdapter().getView(1, null, plans), R.id.lblStatus));
        screen.findViewById(R.id.btn_done).performClick();
        assertTrue(dialogMessage(), screen.isFinishing());
        assertEquals(1, app.getDbService(1).getAttendance(new Date()).size());
    }

    @Test
    public void aFixArrivingAfterTheSignInOrSignOutScreenIsLeftIsDropped() throws Exception {
        // Only tracking is on here; no planning checks apply.
        server.store().settings().put("tracking", true);
        login("rep1", "rep123");
        // as the attendance reminders open them
        for (Class<? extends Activity> type : Arrays.asList(AttendanceSignInActivity.class, AttendanceSignOutActivity.class)) {
            // Each screen is built straight from its class with no extras, the way the reminders
            // open it. It is backed out and then driven through pause, stop and destroy before any
            // fix arrives.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
            ShadowLooper.idleMainLooper();
            screen.get().onBackPressed();
            screen.pause().stop().destroy();
        }
        // The fix comes after both screens are gone. GPSTracker must still record it, and index 0
        // of getLastBestLocation() is compared with the latitude.
        shadowOf(locations).simulateLocation(fix(18.5085, 73.8105));
        ShadowLooper.idleMainLooper();
        assertEquals(18.5085, GPSTracker.getTracker(app).getLastBestLocation()[0], 1e-6);
    }

    @Test
    public void signOutShortOfTheMinimumVisitsNeedsADayRemarkThenAsksTheDistanceForTheExpenses() throws Exception {
        // minVisit is "2" and no visits are recorded, so the first tap shows "Expected Visit 2
        // Actual -0" and the screen then needs a day remark.
        server.store().settings().put("minVisit", "2");
        MainActivity main = login("rep1", "rep123");
        AttendanceSignOutActivity screen = open(main, R.string.attendance_sign_out);
        screen.findViewById(R.id.btn_done).performClick();
        assertTrue(dialogMessage(), dialogMessage().contains("Expected Visit 2 Actual -0"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        ((EditText) screen.findViewById(R.id.txtRemark)).setText("Doctors on leave in Aundh");
        screen.findViewById(R.id.btn_done).performClick();
        // With a remark typed, the second tap brings up a confirm dialog. Its positive button
        // leads to the dialog fragment tagged "distance".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment distance = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("distance");
        // Nothing is stored until the distance dialog's button is pressed.
        assertTrue(app.getDbService(1).getAttendance(new Date()).isEmpty());
        ((EditText) distance.getDialog().findViewById(R.id.txtDistance)).setText("42");
        distance.getDialog().findViewById(R.id.btnDistance).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        assertEquals("Sign-Out", ShadowToast.getTextOfLatestToast());
        Intent expense = shadowOf(app).getNextStartedActivity();
        assertEquals(ExpenseActivity.class.getName(), expense.getComponent().getClassName());
        // The entered distance reaches ExpenseActivity as an int extra. The default of -1 would
        // show that the extra is missing.
        assertEquals(42, expense.getIntExtra("distance", -1));
        ExpenseActivity claims = start(expense);
        assertTrue(claims.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ExpensesListFragment);

        // One alarm-driven sync uploads both the sign-out (typeInOut 1) and the day remark.
        fireSyncAlarm();
        assertEquals(1, server.store().list("attendance", "rep1").get(0).getInt("typeInOut"));
        assertEquals("Doctors on leave in Aundh", server.store().list("dayremark", "rep1").get(0).getString("remark"));
    }

    @Test
    public void distanceAskedAtSignOutIsStillAskedAfterTheScreenTurns() throws Exception {
        MainActivity main = login("rep1", "rep123");
        AttendanceSignOutActivity screen = open(main, R.string.attendance_sign_out);
        screen.findViewById(R.id.btn_done).performClick();
        ShadowLooper.idleMainLooper();
        // After the activity is recreated, the distance dialog must show again, and its button
        // must still store the sign-out and pass 42 on to the expense screen.
        screen.recreate();
        ShadowLooper.idleMainLooper();
        Dialog distance = ShadowDialog.getLatestDialog();
        assertTrue(distance.isShowing());
        ((EditText) distance.findViewById(R.id.txtDistance)).setText("42");
        distance.findViewById(R.id.btnDistance).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, app.getDbService(1).getAttendance(new Date()).get(0).getType());
        assertEquals(42, shadowOf(app).getNextStartedActivity().getIntExtra("distance", -1));
    }

    @Test
    public void trackingStoresAndUploadsPointsAndRemindsOfAttendance() throws Exception {
        // A start of 0000 and an end of 2359 cover the whole day, so the test runs inside the
        // window at any hour. With attendance required and no sign-in made, the "missing
        // attendance" reminder is expected.
        server.store().settings().put("tracking", true).put("attendance", true).put("startTime", "0000").put("endTime", "2359");
        login("rep1", "rep123");
        Intent tracking = waitForService(BackgroundService.class);
        // The service is built with the intent the app started it with, and onStartCommand runs
        // once with flags 0 and start id 1.
        Robolectric.buildService(BackgroundService.class, tracking).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String reminder = app.getString(R.string.attendance_missing);
        waitFor(() -> {
            for (Notification n : shadowOf(notifications).getAllNotifications()) {
                // String.valueOf turns a null title into "null" instead of throwing, so
                // notifications without a title are simply skipped.
                if (reminder.equals(String.valueOf(shadowOf(n).getContentTitle()))) {
                    return true;
                }
            }
            return false;
        });

        // One simulated fix becomes one tracking row. After the sync it is uploaded with lat as
        // the string "18.5102", and the local table is empty again.
        shadowOf(locations).simulateLocation(fix(18.5102, 73.8120));
        ShadowLooper.idleMainLooper();
        assertEquals(1, app.getDbService(1).getLocationTrackingValue().size());
        fireSyncAlarm();
        JSONObject point = server.store().list("locationtracking", "rep1").get(0);
        assertEquals("18.5102", point.getString("lat"));
        assertEquals(today("yyyy-MM-dd"), point.getString("locationDate"));
        assertTrue(app.getDbService(1).getLocationTrackingValue().isEmpty());
    }

    @Test
    public void managerSeesAReporteesTrackOfTheDayOnTheMapAndAsTimes() throws Exception {
        // Two points are stored for rep1 and one for rep2. After the reportee is picked the map
        // must show exactly two markers, the first at rep1's 18.5081.
        for (String[] p : new String[][]{{"0930", "18.5081", "73.8102"}, {"1115", "18.5602", "73.8071"}}) {
            server.store().add("locationtracking", "rep1", new JSONObject().put("locationDate", today("yyyy-MM-dd"))
                    .put("time", p[0]).put("lat", p[1]).put("lng", p[2]));
        }
        server.store().add("locationtracking", "rep2", new JSONObject().put("locationDate", today("yyyy-MM-dd"))
                .put("time", "1000").put("lat", "19.1142").put("lng", "72.8680"));
        MainActivity main = login("manager1", "mgr123");
        DayTrackReportActivity track = open(main, R.string.day_track_report);
        track.findViewById(R.id.btnUserFilter).performClick();
        ListView reportees = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < reportees.getAdapter().getCount(); i++) {
            // Adapter items are compared as strings with the reportee's display name, and the
            // matching row is clicked.
            if ("Arjun Patil".equals(reportees.getAdapter().getItem(i))) {
                shadowOf(reportees).performItemClick(i);
            }
        }
        MapActivity map = start(shadowOf(app).getNextStartedActivity());
        Marker first = markers((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map), 2).get(0);
        assertEquals(18.5081, first.getPosition().latitude, 1e-6);
        // The stored time "0930" appears as "09:30 AM" in the marker snippet. Likewise "1115"
        // appears as "11:15 AM" in the second route row.
        assertEquals("09:30 AM", first.getSnippet());

        shadowOf(map).clickMenuItem(R.id.action_show_list);
        RouteListActivity times = start(shadowOf(app).getNextStartedActivity());
        ListView rows = (ListView) times.findViewById(R.id.lv_route);
        // The route list gets its adapter later, so the condition checks for null before counting.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        assertEquals("11:15 AM", text(rows.getAdapter().getView(1, null, rows), R.id.txt_time));
    }

    private static String text(android.view.View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits until the map shows that many markers and returns them. */
    private List<Marker> markers(SupportMapFragment fragment, int count) {
        GoogleMap[] shown = new GoogleMap[1];
        // A one-element array lets the callback hand out the map. The map may arrive later, so the
        // wait covers both the map and the marker count, and it returns once exactly count markers
        // are present.
        fragment.getMapAsync(m -> shown[0] = m);
        waitFor(() -> shown[0] != null && shown[0].getMarkers().size() == count);
        return shown[0].getMarkers();
    }

    /** Waits until the app starts the service and returns the intent it started it with. */
    private Intent waitForService(Class<?> service) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            // Started services are taken from the queue in order until one matches the class.
            // Those that don't match are consumed and lost for later calls, and setting null on a
            // mismatch keeps the loop going.
            while (found[0] == null && (i = shadowOf(app).getNextStartedService()) != null) {
                found[0] = service.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Runs the sync the app's 15-minute alarm starts. */
    private void fireSyncAlarm() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Sends the PendingIntent of the next scheduled alarm. runStartedSyncs from the base class
        // then runs the syncs it started.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        runStartedSyncs();
    }
}
