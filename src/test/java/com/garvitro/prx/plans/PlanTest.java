/*
 * Walks tour planning through the app's screens and then checks the tourplan records that the
 * server store holds for the logged-in user. Tests build plans through layered helpers: openPlans
 * and openAddPlan start screens from captured intents, fieldWork, pickParties and saveWithRemark
 * fill in and save a plan, and choose, done, pickDate and tick act on the newest dialog or on a
 * list. fireSyncAlarm runs the scheduled sync, and the asserts compare server fields with dates
 * made by inDays and formatted by day. choose, done and pickDate always act on the latest dialog,
 * so each step must follow the dialog order the app produces.
 */
package com.garvitro.prx.plans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.AppRun;
import com.garvitro.prx.R;
import com.garvitro.prx.activity.AddPlanActivity;
import com.garvitro.prx.activity.MainActivity;
import com.garvitro.prx.activity.CalendarViewActivity;
import com.garvitro.prx.activity.DefaultIntro;
import com.garvitro.prx.activity.DeliveryAreaActivity;
import com.garvitro.prx.activity.PlanActivity;
import com.garvitro.prx.activity.PlanMapActivity;
import com.garvitro.prx.activity.PlanReportActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.fragement.PlanCommonSlide;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Tour plans from the app's start: the plan list of the bottom bar, adding plans for oneself or a
 * reportee, and what reaches the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanTest extends AppRun {

    /**
     * The plan is made two days ahead with one party, and then checked in the list and on the
     * server.
     */
    @Test
    public void planForAPartyShowsInTheListAndReachesTheServer() throws Exception {
        ActivityController<PlanActivity> plans = openPlans(login("rep1", "rep123"));
        AddPlanActivity add = openAddPlan(plans.get());
        fieldWork(add, inDays(2), "PUNE", "Kothrud");
        pickParties(add, "Dr. Anil Kulkarni");
        saveWithRemark(add, "Detail Cardiomax");

        // Cycling the activity through stop and resume makes the plan list show the rows saved by
        // the add screen, which is a separate activity.
        plans.pause().stop().restart().start().resume();
        assertEquals(View.GONE, plans.get().findViewById(R.id.lblNoPlan).getVisibility());
        // Plan rows read "title (work type) / status"; a new plan shows as New.
        assertTrue(rows(plans.get()).toString(), rows(plans.get()).contains("Dr. Anil Kulkarni (Field Work) / New"));
        // Needs a sync alarm to be scheduled by the save above.
        fireSyncAlarm();
        List<JSONObject> stored = server.store().list("tourplan", "rep1");
        assertEquals(1, stored.size());
        assertEquals(1001, stored.get(0).getLong("partyId"));
        // The same userId of 102 is expected later for plans that manager1 makes for Arjun Patil,
        // so both name the same user.
        assertEquals(102, stored.get(0).getLong("userId"));
        // plannedDate is compared as a yyyy-MM-dd string built by day.
        assertEquals(day(inDays(2)), stored.get(0).getString("plannedDate"));
        assertEquals("Detail Cardiomax", stored.get(0).getString("remark"));

        // Cancelling the plan the server knows marks it removed there at the next sync. The list is
        // read again first: the sync replaced the local rows by the server's.
        plans.pause().stop().restart().start().resume();
        ListView list = plans.get().findViewById(R.id.listtoday);
        // indexOf gives -1 when the row is missing, so a changed row text makes this click fail.
        list.performItemClick(null, rows(plans.get()).indexOf("Dr. Anil Kulkarni (Field Work) / New"), 0);
        choose(app.getString(R.string.cancel_plan));
        // Confirms the cancellation in the dialog that the cancel choice opens.
        done();
        assertEquals(View.VISIBLE, plans.get().findViewById(R.id.lblNoPlan).getVisibility());
        fireSyncAlarm();
        // The server still returns the record after the next sync, flagged as _deleted rather than
        // removed.
        assertTrue(server.store().list("tourplan", "rep1").get(0).getBoolean("_deleted"));
    }

    @Test
    public void managersPlanForAReporteeCarriesItsIdIsApprovedAndShowsAsPartnersPlan() throws Exception {
        ActivityController<PlanActivity> plans = openPlans(login("manager1", "mgr123"));
        // Choosing a reportee in the filter decides whose plans the list shows, and the add screen
        // starts with that user.
        plans.get().findViewById(R.id.txtFilter).performClick();
        choose("Arjun Patil");
        AddPlanActivity add = openAddPlan(plans.get());
        assertEquals("Arjun Patil", text(add, R.id.ddUser));
        fieldWork(add, inDays(3), "PUNE", "Aundh");
        pickParties(add, "Aundh Medicos");
        // An empty remark is accepted.
        saveWithRemark(add, "");

        plans.pause().stop().restart().start().resume();
        ListView list = plans.get().findViewById(R.id.listtoday);
        list.performItemClick(null, rows(plans.get()).indexOf("Aundh Medicos (Field Work) / New"), 0);
        // Approving from the row menu changes the row's status text right away, before any
        // restart.
        choose(app.getString(R.string.approve_plan));
        assertTrue(rows(plans.get()).toString(), rows(plans.get()).contains("Aundh Medicos (Field Work) / Approved"));
        fireSyncAlarm();
        List<JSONObject> stored = server.store().list("tourplan", "manager1");
        assertEquals(1, stored.size());
        assertEquals(102, stored.get(0).getLong("userId"));
        // The approved plan is stored with status 2 and with the reportee's userId, under
        // manager1's records.
        assertEquals(2, stored.get(0).getInt("status"));

        // Planning Sana's joint working with Arjun that day shows Arjun's plan from the server.
        AddPlanActivity next = openAddPlan(plans.get());
        next.findViewById(R.id.ddUser).performClick();
        choose("Sana Shaikh");
        next.findViewById(R.id.ddPlanDate).performClick();
        pickDate(inDays(3));
        next.findViewById(R.id.ddWorkType).performClick();
        choose("Field Work");
        next.findViewById(R.id.ddJointWorking).performClick();
        choose("Arjun Patil");
        next.findViewById(R.id.btnViewPlan).performClick();
        ShadowLooper.idleMainLooper();
        // The partner plan opens as a dialog fragment tagged "PlanView", which is filled from the
        // server.
        ListView partnerPlan = ((DialogFragment) next.getSupportFragmentManager().findFragmentByTag("PlanView"))
                .getView().findViewById(R.id.planLst);
        waitFor(() -> partnerPlan.getAdapter().getCount() > 0);
        // Position 1 is read, so the test expects one row before the plan's row.
        View planRow = partnerPlan.getAdapter().getView(1, null, partnerPlan);
        assertEquals("Aundh Medicos (Field Work)", ((TextView) planRow.findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void fieldWorkWithNoPartyOrAreaIsRefused() {
        AddPlanActivity add = openAddPlan(openPlans(login("rep1", "rep123")).get());
        add.findViewById(R.id.ddPlanDate).performClick();
        pickDate(inDays(1));
        add.findViewById(R.id.ddWorkType).performClick();
        choose("Field Work");
        add.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(add.getString(R.string.please_select_at_least_one_area_party), ShadowToast.getTextOfLatestToast());
        // Nothing is written locally for user 102 on that date, and the screen stays open for the
        // user to correct it.
        assertEquals(0, app.getDbService(1).getTourPlanByDate(102L, inDays(1).getTime()).size());
        assertFalse(add.isFinishing());
    }

    @Test
    public void missedPartiesArePlannedForTheViewedUser() throws Exception {
        // The missed-plan list shows names in capitals, with a bracketed suffix after the name.
        planMissed(openPlans(login("rep1", "rep123")), "DR. SUNITA JOSHI (B)", inDays(4));
        fireSyncAlarm();
        List<JSONObject> stored = server.store().list("tourplan", "rep1");
        assertEquals(1, stored.size());
        // The server gets the party's id and the viewed user's id, for the date picked in the
        // missed-plan flow.
        assertEquals(1002, stored.get(0).getLong("partyId"));
        assertEquals(102, stored.get(0).getLong("userId"));
        assertEquals(day(inDays(4)), stored.get(0).getString("plannedDate"));
    }

    @Test
    public void mapShowsAMarkerPerPlannedPartyWithCoordinates() {
        MainActivity main = login("rep1", "rep123");
        planToday(main, "Dr. Anil Kulkarni", "Wellness Chemist");
        PlanMapActivity map = start(openEntry(main, R.string.plan_map));
        // The map fragment is nested in the child manager of the fragment that fills the content
        // view.
        SupportMapFragment mapFragment = (SupportMapFragment) map.getSupportFragmentManager()
                .findFragmentById(android.R.id.content).getChildFragmentManager().findFragmentById(R.id.map);
        GoogleMap[] googleMap = new GoogleMap[1];
        // The one-element array keeps the map that the callback delivers; idling the looper lets
        // the callback run.
        mapFragment.getMapAsync(m -> googleMap[0] = m);
        ShadowLooper.idleMainLooper();
        List<String> titles = new ArrayList<>();
        for (Marker m : googleMap[0].getMarkers()) {
            // The title and latitude are joined and then sorted, so the assert does not depend on
            // the order of the markers.
            titles.add(m.getTitle() + " " + m.getPosition().latitude);
        }
        Collections.sort(titles);
        assertEquals("[Dr. Anil Kulkarni 18.5081, Wellness Chemist 18.5069]", titles.toString());
    }

    @Test
    public void dayRouteOpensTheTickedPartyInAMapsApp() {
        MainActivity main = login("rep1", "rep123");
        planToday(main, "Dr. Anil Kulkarni");
        ActivityController<PlanActivity> plans = openPlans(main);
        ((ListView) plans.get().findViewById(R.id.listtoday)).performItemClick(null, 0, 0);
        choose(app.getString(R.string.route_map));
        View route = ((DialogFragment) plans.get().getSupportFragmentManager().findFragmentByTag("route")).getView();
        ListView parties = route.findViewById(R.id.listRoute);
        assertEquals(1, parties.getAdapter().getCount());
        route.findViewById(R.id.btnRoute).performClick();
        Intent maps = shadowOf(app).getNextStartedActivity();
        // The route for the single party opens a geo URI of the form geo:0,0?q=lat,lng. The
        // latitude is the same 18.5081 that the map test shows for this party.
        assertEquals("geo:0,0?q=18.5081,73.8102", maps.getDataString());
        // Tapping the only row changes its tick, and the route button then reports that there is
        // no located party to route to.
        parties.performItemClick(parties.getAdapter().getView(0, null, parties), 0, 0);
        route.findViewById(R.id.btnRoute).performClick();
        assertEquals(app.getString(R.string.no_geo_location_found_for_contacts), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachTickedAreaGetsItsOwnPlanAndLimitsThePartyPicker() throws Exception {
        // rep2 is used for the Mumbai areas.
        ActivityController<PlanActivity> plans = openPlans(login("rep2", "rep223"));
        AddPlanActivity one = openAddPlan(plans.get());
        fieldWork(one, inDays(1), "MUMBAI", "Andheri");
        one.findViewById(R.id.ddPartyName).performClick();
        ShadowLooper.idleMainLooper();
        ListView picker = ((DialogFragment) one.getSupportFragmentManager().findFragmentByTag("userVisit"))
                .getView().findViewById(R.id.lstArea);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < picker.getAdapter().getCount(); i++) {
            names.add(((TextView) picker.getAdapter().getView(i, null, picker).findViewById(R.id.checkedText1)).getText().toString());
        }
        // With only Andheri chosen, the picker lists just that area's parties.
        assertEquals("[Dr. Rakesh Mehta, Mumbai Medisupply]", names.toString());

        AddPlanActivity two = openAddPlan(plans.get());
        fieldWork(two, inDays(1), "MUMBAI", "Andheri", "Bandra");
        // The chosen areas are shown joined by a comma with no space.
        assertEquals("Andheri,Bandra", text(two, R.id.ddPartyArea));
        // Saved with areas but no party, unlike the refused case that has neither.
        saveWithRemark(two, "");
        fireSyncAlarm();
        List<String> areas = new ArrayList<>();
        for (JSONObject plan : server.store().list("tourplan", "rep2")) {
            areas.add(plan.getString("title") + " " + plan.getInt("workAreaId"));
        }
        Collections.sort(areas);
        // One plan is stored for each ticked area; its title is the area's name and workAreaId
        // holds that area's id.
        assertEquals("[Andheri 204, Bandra 205]", areas.toString());
    }

    @Test
    public void todaysPlanReportGroupsThePlannedPartiesByArea() {
        MainActivity main = login("rep1", "rep123");
        planToday(main, "Dr. Anil Kulkarni", "Wellness Chemist");
        fireSyncAlarm();
        // The sync brought a new report, so the next start of the main screen opens the intro once.
        MainActivity again = startMain();
        Intent intro = next(DefaultIntro.class);
        ActivityController<DefaultIntro> first = Robolectric.buildActivity(DefaultIntro.class, intro).setup();
        // the system stops the app while the intro shows, and later restores it from its saved state
        Bundle state = new Bundle();
        // The saved state goes through a real Parcel, so anything in it that cannot be parcelled
        // fails here as it would on the device.
        first.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Rewinds the parcel before reading; otherwise readBundle would start after the written
        // data.
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        first.pause().stop().destroy();
        // A second intro built from the same intent and the restored state, so the assertions
        // check the restored screen.
        DefaultIntro slides = Robolectric.buildActivity(DefaultIntro.class, intro).setup(restored).get();
        assertEquals(app.getString(R.string.plan) + ": 2", text(slides, R.id.txtPlanCount));
        assertEquals(2, ((ViewPager) slides.findViewById(R.id.view_pager)).getAdapter().getCount());
        ListView area = null;
        // Keeps the last PlanCommonSlide found among the fragments; if there is none, area stays
        // null and the count below fails.
        for (Fragment f : slides.getSupportFragmentManager().getFragments()) {
            if (f instanceof PlanCommonSlide) area = f.getView().findViewById(R.id.planList);
        }
        // Three rows: the area header and the two parties, the same layout the report below shows.
        assertEquals(3, area.getAdapter().getCount());

        PlanReportActivity report = start(openEntry(again, R.string.today_s_plan_report));
        ListView list = report.findViewById(R.id.planList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row whose header is visible starts an area group and names the area; other rows
            // name a party.
            rows.add(row.findViewById(R.id.headerLayout).getVisibility() == View.VISIBLE
                    ? "area " + ((TextView) row.findViewById(R.id.lblArea)).getText()
                    : ((TextView) row.findViewById(R.id.lblPartyName)).getText().toString());
        }
        assertEquals("[area Kothrud, Dr. Anil Kulkarni, Wellness Chemist]", rows.toString());
        Activity daily = start(openEntry(again, R.string.today_plan_visit_report));
        assertEquals(3, ((ListView) daily.findViewById(R.id.planList)).getAdapter().getCount());
    }

    @Test
    public void deliveryPlanForAReporteeComesFromTheServersDeliveryAreas() throws Exception {
        // rep1's device has sent an order for Wellness Chemist that is still to be delivered.
        server.store().add("order", "rep1", new JSONObject().put("partyId", 1003).put("status", "New"));
        MainActivity main = login("manager1", "mgr123");
        Activity orders = start(openEntry(main, R.string.order_list));
        // The delivery menu item starts DeliveryAreaActivity, which opens a dialog for choosing
        // the user.
        shadowOf(orders).clickMenuItem(R.id.action_delivary);
        Activity delivery = start(next(DeliveryAreaActivity.class));
        choose("Arjun Patil");
        ListView areas = delivery.findViewById(R.id.lstArea);
        waitFor(() -> areas.getAdapter().getCount() > 0);
        View row = areas.getAdapter().getView(0, null, areas);
        // The area row carries a count of 1, matching the one seeded order.
        assertEquals("Kothrud (1)", ((TextView) row.findViewById(R.id.lblAreaName)).getText().toString());
        areas.performItemClick(row, 0, 0);
        choose("Wellness Chemist (1)");
        done();
        delivery.findViewById(R.id.btnDone).performClick();
        // Done finishes the screen once the party is chosen.
        assertTrue(delivery.isFinishing());
        fireSyncAlarm();
        List<JSONObject> stored = server.store().list("tourplan", "manager1");
        assertEquals(1, stored.size());
        assertEquals(102, stored.get(0).getLong("userId"));
        assertEquals(1003, stored.get(0).getLong("partyId"));
        // The delivery plan is dated today and is stored under manager1 with the reportee's
        // userId.
        assertEquals(day(inDays(0)), stored.get(0).getString("plannedDate"));
    }

    @Test
    public void standardPlanFromTheServersProposalIsSavedDayByDay() throws Exception {
        MainActivity main = login("rep1", "rep123");
        // The standard-plan entry opens AddPlanActivity.
        AddPlanActivity stp = start(openEntry(main, R.string.standard_plan));
        stp.findViewById(R.id.ddDateTo).performClick();
        pickDate(inDays(15));
        stp.findViewById(R.id.ddPartyType).performClick();
        choose("Doctor");
        done();
        // Create fetches the proposal; the day list fills later, which waitFor covers.
        stp.findViewById(R.id.btnCreate).performClick();
        ShadowLooper.idleMainLooper();
        ListView days = stp.findViewById(R.id.lstDate);
        waitFor(() -> days.getAdapter().getCount() > 0);
        // The end date 15 days ahead, used with the starting date that was not changed, gives 15
        // listed days.
        assertEquals(15, days.getAdapter().getCount());
        stp.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
        // The objectives screen takes one planned day at a time until all are saved.
        for (int day = 0; day < 15 && !stp.isFinishing(); day++) {
            stp.getSupportFragmentManager().findFragmentById(android.R.id.content).getView()
                    .findViewById(R.id.action_button).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertTrue(stp.isFinishing());
        // Finishing starts the calendar screen; starting it is part of the flow before syncing.
        start(next(CalendarViewActivity.class));
        fireSyncAlarm();
        List<String> parties = new ArrayList<>();
        for (JSONObject plan : server.store().list("tourplan", "rep1")) {
            assertEquals(102, plan.getLong("userId"));
            parties.add(plan.getString("title"));
        }
        // Grade A is seen weekly (a visit pushed past a holiday may leave the range), grade B every
        // fifteen days; the chemists are not of the chosen type.
        assertTrue(parties.toString(), Collections.frequency(parties, "Dr. Anil Kulkarni") >= 2);
        assertEquals(1, Collections.frequency(parties, "Dr. Sunita Joshi"));
        // Every stored plan is for one of the two doctors, so no party of another type slipped in.
        assertEquals(parties.size(), Collections.frequency(parties, "Dr. Sunita Joshi") + Collections.frequency(parties, "Dr. Anil Kulkarni"));
    }

    @Test
    public void standardPlanCanStartToday() {
        MainActivity main = login("rep1", "rep123");
        AddPlanActivity stp = start(openEntry(main, R.string.standard_plan));
        stp.findViewById(R.id.ddDateFrom).performClick();
        pickDate(inDays(0));
        // Picking today must not raise the past-date toast.
        assertFalse(ShadowToast.showedToast(app.getString(R.string.not_allowed_to_plan_for_past_dates)));
        // The chosen date is shown as dd-MMM-yyyy, formatted here with the US locale to match.
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(inDays(0).getTime()),
                text(stp, R.id.ddDateFrom));
    }

    // ---- the app's own way through the screens ----

    /** Plans parties of Kothrud for today through the plan list. */
    void planToday(MainActivity main, String... parties) {
        ActivityController<PlanActivity> plans = openPlans(main);
        AddPlanActivity add = openAddPlan(plans.get());
        // Today's field work in Kothrud, under the city PUNE.
        fieldWork(add, inDays(0), "PUNE", "Kothrud");
        pickParties(add, parties);
        saveWithRemark(add, "");
    }

    /** Plans a missed party for the day, field work, through the plan list's missed-plan screen. */
    void planMissed(ActivityController<PlanActivity> plans, String party, Calendar day) {
        // The missed-plan menu item starts AddPlanActivity, which lists the missed parties.
        shadowOf(plans.get()).clickMenuItem(R.id.action_miss_plan);
        AddPlanActivity add = start(shadowOf(app).getNextStartedActivity());
        ListView parties = add.findViewById(R.id.lst_party);
        waitFor(() -> parties.getAdapter().getCount() > 0);
        tick(parties, party);
        // The action button opens the date picker, and then the work-type list that choose
        // answers.
        add.findViewById(R.id.action_button).performClick();
        pickDate(day);
        choose("Field Work");
        // Saves on the objectives fragment that now fills the content view.
        add.getSupportFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Starts the launcher with a session, as the device does. */
    MainActivity startMain() {
        // The launcher intent for the app's own package, so MainActivity starts as it does from
        // the home screen.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The next started activity of that class, skipping others (such as permission requests). */
    Intent next(Class<? extends Activity> screen) {
        Intent intent;
        // Each intent that does not match is consumed and dropped, so a later next() call will not
        // see it.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // Implicit intents have no component, so the null check skips them.
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    /** Taps a dashboard entry and returns the intent it starts. */
    Intent openEntry(Activity main, int label) {
        ListView list = main.findViewById(R.id.lstDashboard);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Dashboard items are strings, compared with the resolved label.
            if (app.getString(label).equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, 0);
                return shadowOf(app).getNextStartedActivity();
            }
        }
        throw new AssertionError(app.getString(label) + " not on the dashboard");
    }

    /** Bottom bar Plan, as the user taps it on the main screen. */
    static ActivityController<PlanActivity> openPlans(MainActivity main) {
        main.findViewById(R.id.bottomBar_plan).performClick();
        // The plan screen is started by the click; it is built from the captured intent so the
        // test holds its controller.
        Intent intent = shadowOf(main.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(PlanActivity.class, intent).setup();
    }

    /**
     * Taps the plan list's action button and starts the add screen from the intent that the tap
     * started.
     */
    AddPlanActivity openAddPlan(PlanActivity plans) {
        plans.findViewById(R.id.action_button).performClick();
        return start(shadowOf(app).getNextStartedActivity());
    }

    /** Date, field work, then one city and its areas in the pickers. */
    static void fieldWork(AddPlanActivity add, Calendar day, String city, String... areas) {
        add.findViewById(R.id.ddPlanDate).performClick();
        pickDate(day);
        add.findViewById(R.id.ddWorkType).performClick();
        choose("Field Work");
        add.findViewById(R.id.ddPartyArea).performClick();
        // The area picker first lists cities; done confirms the city, then each area is ticked by
        // choose and confirmed by the second done.
        choose(city);
        done();
        for (String area : areas) {
            choose(area);
        }
        done();
    }

    /**
     * Ticks each named party in the party dialog and closes it with its done button.
     */
    static void pickParties(AddPlanActivity add, String... names) {
        add.findViewById(R.id.ddPartyName).performClick();
        ShadowLooper.idleMainLooper();
        // The party picker is a dialog fragment tagged "userVisit", shown after the looper runs.
        View dialog = ((DialogFragment) add.getSupportFragmentManager().findFragmentByTag("userVisit")).getView();
        for (String name : names) {
            tick((ListView) dialog.findViewById(R.id.lstArea), name);
        }
        dialog.findViewById(R.id.btnDone).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Save, write the objective of the first plan, save the objectives, add no more plans. */
    static void saveWithRemark(AddPlanActivity add, String remark) {
        add.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
        // The first save replaces the content with the objectives fragment, which is read from the
        // content view.
        View screen = add.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        ((EditText) screen.findViewById(R.id.lyPlans).findViewById(R.id.txtRemark)).setText(remark);
        screen.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
        // The negative button answers the "add more plans" question, after which the screen must
        // finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(add.isFinishing());
    }

    /** Runs the sync that the alarm set by SyncImpl.forceSyncInBackground would start. */
    void fireSyncAlarm() {
        // getNextScheduledAlarm gives null when no alarm is pending, so an earlier step must have
        // scheduled one.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The alarm's PendingIntent is opened for the intent it wraps, which a new SyncImpl then
        // runs directly.
        new SyncImpl(app).startService(shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Today plus the given days, keeping the current time of day. DAY_OF_YEAR rolls over into the
     * next month or year as needed.
     */
    static Calendar inDays(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        return c;
    }

    /**
     * Formats a date as yyyy-MM-dd in the US locale, the form in which plannedDate is stored on
     * the server.
     */
    static String day(Calendar c) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(c.getTime());
    }

    /**
     * Sets the latest date picker to the day and confirms it. Calendar and updateDate both count
     * months from 0, so the month passes through unchanged.
     */
    static void pickDate(Calendar day) {
        DatePickerDialog d = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the item with this text in the newest alert dialog's list (platform or support). */
    static void choose(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog may be a support or a platform AlertDialog; both expose their list.
        ListView list = d instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) d).getListView() : ((AlertDialog) d).getListView();
        ListAdapter a = list.getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            // Collects every item text for the failure message.
            items.add(String.valueOf(a.getItem(i)));
            if (text.equals(String.valueOf(a.getItem(i)))) {
                // Clicks with the row's view and id, so listeners that read either of them get
                // real values.
                list.performItemClick(a.getView(i, null, list), i, a.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(text + " not in " + items);
    }

    /**
     * Presses the positive button of the newest dialog, which may be a support or a platform
     * AlertDialog.
     */
    static void done() {
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The rows of the plan list: a date header's date, or a plan's "title / status". */
    static List<String> rows(PlanActivity plans) {
        ListView list = plans.findViewById(R.id.listtoday);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(R.id.txtTitle);
            // Date header rows have no txtTitle, so they are reported by their date text.
            out.add(title == null ? ((TextView) row.findViewById(R.id.txtTodayDate)).getText().toString()
                    : title.getText() + " / " + ((TextView) row.findViewById(R.id.lblStatus)).getText());
        }
        return out;
    }

    /**
     * Clicks the first row whose checkedText1 text equals the name exactly, and fails if no row
     * matches.
     */
    static void tick(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.checkedText1)).getText().toString())) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
