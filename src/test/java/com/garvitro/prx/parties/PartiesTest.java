/*
 * Covers the party screens as a rep and as an online-only manager: search and map, adding,
 * deleting and grading parties, notes, areas, assignment, visit and order history, and geofenced
 * check-in. Changes reach the test server either from the screen itself, awaited with waitFor, or
 * through backgroundSync, which calls SyncImpl directly. Two tests hold the app's requests with
 * holdRequests, close the screen that asked and stop the server, and only then run the held
 * requests, so a late failure meets a closed screen. Checks read the server's stored records and
 * the local database.
 */
package com.garvitro.prx.parties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.AppRun;
import com.garvitro.prx.R;
import com.garvitro.prx.activity.AreaMasterActivity;
import com.garvitro.prx.activity.ContactAddMclActivity;
import com.garvitro.prx.activity.DcrActivity;
import com.garvitro.prx.activity.MainActivity;
import com.garvitro.prx.activity.PartiesActionActivity;
import com.garvitro.prx.activity.PartyDetailActivity;
import com.garvitro.prx.activity.PartySearchActivity;
import com.garvitro.prx.activity.SearchActivity;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.activity.SyncService;
import com.garvitro.prx.model.ContactData;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PartiesTest extends AppRun {


    /**
     * Types into the view with this id under the screen's decor view.
     */
    private static void type(android.app.Activity screen, int id, String value) {
        type(screen.getWindow().getDecorView(), id, value);
    }

    /**
     * Reads a view's text inside a given parent, such as a list row or a dialog's view.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void type(View parent, int id, String value) {
        ((TextView) parent.findViewById(id)).setText(value);
    }

    /** Runs the sync the app schedules in the background, as SyncService runs it. */
    private void backgroundSync() {
        // Calls SyncImpl with a SyncService intent, so the sync runs inside the test instead of
        // waiting for a schedule.
        new SyncImpl(app).startService(new Intent(app, SyncService.class));
    }

    private JSONObject serverParty(long id) {
        for (JSONObject p : server.store().list("party")) {
            // Matches on _id; a record with no _id reads as 0.
            if (p.optLong("_id") == id) return p;
        }
        throw new AssertionError("no party " + id + " on the server");
    }

    @Test
    public void searchFindsPartyByPartOfNameAndOpensItsPage() {
        // A lowercase fragment of the surname is enough to find the party.
        PartyDetailActivity page = openParty(login("rep1", "rep123"), null, "kulk");
        // The actual name serves as the failure message.
        assertTrue(text(page, R.id.txtName), text(page, R.id.txtName).startsWith("Dr. Anil Kulkarni"));
        // The About tab's content shows as the page opens.
        assertTrue(page.findViewById(R.id.txtName).isShown());
    }

    @Test
    public void mapShowsTheListedPartiesAsMarkers() {
        SearchActivity search = open(login("rep1", "rep123"), R.string.parties);
        ShadowLooper.idleMainLooper();
        search.findViewById(R.id.action_map_list).performClick();
        ShadowLooper.idleMainLooper();
        // The map sits in a child fragment of the fragment that fills the content view.
        SupportMapFragment map = (SupportMapFragment) search.getSupportFragmentManager().findFragmentById(android.R.id.content)
                .getChildFragmentManager().findFragmentById(R.id.map);
        List<String> titles = new ArrayList<>();
        map.getMapAsync(googleMap -> {
            // Keeps only the part of each title before the last-visit suffix, so the check does
            // not depend on visit data.
            for (Marker m : googleMap.getMarkers()) titles.add(m.getTitle().split("\n Last Visit:")[0]);
        });
        // Runs the posted map callback before the titles are read.
        ShadowLooper.idleMainLooper();
        // Each title gives the doctor's name, the clinic and, on the next line, the speciality, in
        // the list's order.
        assertEquals("[Dr. Anil Kulkarni Kulkarni Heart Clinic\n Cardiologist, Dr. Sunita Joshi Joshi Clinic\n Diabetologist]", titles.toString());
    }

    @Test
    public void newPartyGetsItsServerIdAfterSync() throws Exception {
        SearchActivity search = open(login("rep1", "rep123"), R.string.parties);
        ShadowLooper.idleMainLooper();
        search.findViewById(R.id.action_button).performClick();
        ContactAddMclActivity form = start(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        type(form, R.id.txtFname, "Dr. Neha Rao");
        type(form, R.id.txtmobile, "9890012345");
        type(form, R.id.txtAddress, "7 Law College Road");
        // The city picker asks for a city, then an area.
        form.findViewById(R.id.spnCity).performClick();
        pick("Pune");
        pick("Kothrud");
        form.findViewById(R.id.btnSave).performClick();
        // The save goes to the server without a manual sync.
        waitFor(() -> server.store().list("party", "rep1").size() == 1);
        long serverId = server.store().list("party", "rep1").get(0).getLong("_id");
        // The local contact takes the server id once the reply arrives, and its name is stored in
        // capitals.
        waitFor(() -> app.getDbService(1).getContactByRemoteId((int) serverId) != null);
        assertEquals("DR. NEHA RAO", app.getDbService(1).getContactByRemoteId((int) serverId).getName());
    }

    @Test
    public void partySavedWithoutMobileIsRefused() {
        SearchActivity search = open(login("rep1", "rep123"), R.string.parties);
        ShadowLooper.idleMainLooper();
        search.findViewById(R.id.action_button).performClick();
        ContactAddMclActivity form = start(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        type(form, R.id.txtFname, "Dr. Neha Rao");
        type(form, R.id.txtAddress, "7 Law College Road");
        form.findViewById(R.id.btnSave).performClick();
        // The refusal shows a dialog and queues nothing for sync.
        assertEquals("Please enter contact details", dialogMessage());
        assertFalse(form.isFinishing());
        assertTrue(app.getDbService(1).getObjectToSync("partynew").isEmpty());
    }

    @Test
    public void deletingWithRemarkRemovesPartyHereAndOnServer() throws Exception {
        PartyDetailActivity page = openParty(login("rep1", "rep123"), null, "sunita");
        page.findViewById(R.id.ImgDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(confirm).getView()).setText("Moved abroad");
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(page::isFinishing);
        JSONObject party = serverParty(1002);
        // The server keeps the party flagged as deleted, together with the remark.
        assertTrue(party.optBoolean("_deleted"));
        assertEquals("Moved abroad", party.getString("deleteRemark"));
        // The next sync removes the party locally.
        backgroundSync();
        assertNull(app.getDbService(1).getContactByRemoteId(1002));
    }

    /** Logs in the onlineOnly manager, opens Parties and waits for the server's 22 doctors. */
    private PartySearchActivity onlineSearch() {
        // For this user the local search closes itself and starts the online search.
        SearchActivity local = open(login("online1", "onl123"), R.string.parties);
        assertTrue(local.isFinishing());
        PartySearchActivity online = start(shadowOf(app).getNextStartedActivity());
        ListView list = (ListView) online.findViewById(R.id.lst_party);
        // Waits until the online list holds all 22 parties.
        waitFor(() -> list.getAdapter().getCount() == 22);
        return online;
    }

    @Test
    public void onlineSearchPagesThroughTheServersParties() {
        PartySearchActivity online = onlineSearch();
        // The count label reports the whole result.
        assertEquals("Found 22", text(online, R.id.partyCount));
    }

    @Test
    public void onlinePartyIsAssignedToReporteeAndItsHistoryOpens() throws Exception {
        PartySearchActivity online = onlineSearch();
        ListView list = (ListView) online.findViewById(R.id.lst_party);
        int row = 0;
        while (!"Dr. Anil Kulkarni".equals(((ContactData) list.getItemAtPosition(row)).getName())) row++;
        list.performItemClick(null, row, row);
        // Assign, then the reportee, then the grade.
        pick("Assign");
        pick("Vikram Desai");
        pick("B");
        // The assigned party is then stored locally.
        waitFor(() -> app.getDbService(1).getContactByRemoteId(1001) != null);
        // The server party now lists both users' ids and carries the chosen grade.
        assertEquals("[102,105]", serverParty(1001).getJSONArray("userIds").toString());
        assertEquals("B", serverParty(1001).getString("grade"));
        // Adds another rep's visit report to the server, so the history has one visit to show.
        server.store().add("dcr", "rep3", new JSONObject("{'reportDate': '2025-06-02', 'visitDetails': [{'partyId': 1001,"
                + " 'visitTime': '1030', 'products': [{'productId': 301, 'sampleQty': 2}]}]}"));
        list.performItemClick(null, row, row);
        pick(online.getString(R.string.visit_history));
        DialogFragment history = (DialogFragment) online.getSupportFragmentManager().findFragmentByTag("visitHistory");
        ListView visits = (ListView) history.getView().findViewById(R.id.lstArea);
        waitFor(() -> visits.getCount() == 1);
        View visit = visits.getAdapter().getView(0, null, visits);
        // The report date comes back as day-month-year, and the products show name and sample
        // quantity.
        assertEquals("02-06-2025", text(visit, R.id.lblvisitDate));
        assertEquals("Cardiomax 10, S.Qty:2\n ", text(visit, R.id.lblvisitProducts));
        click(visits, 0);
        // Tapping a visit keeps the history dialog open.
        assertTrue(history.getDialog().isShowing());
        list.performItemClick(null, row, row);
        pick(online.getString(R.string.ORDER_HISTORY));
        assertTrue(online.getSupportFragmentManager().findFragmentByTag("orderHistory").isAdded());
        // Recreating the screen with the order history added must not crash.
        online.recreate();
        ShadowLooper.idleMainLooper();
    }

    /** From now on the app's server calls wait in the returned list until the test runs them. */
    private static List<Runnable> holdRequests() {
        List<Runnable> requests = new ArrayList<>();
        // Each request the app starts is added to the list instead of running.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        return requests;
    }

    @Test
    public void visitHistoryClosedBeforeItsFailureOrOpenedOfflineSendsNothing() {
        PartySearchActivity online = onlineSearch();
        ListView list = (ListView) online.findViewById(R.id.lst_party);
        List<Runnable> requests = holdRequests();
        list.performItemClick(null, 0, 0);
        pick(online.getString(R.string.visit_history));
        // The history is closed before its request runs.
        online.getSupportFragmentManager().findFragmentByTag("visitHistory").getView().findViewById(R.id.btnDone).performClick();
        ShadowLooper.idleMainLooper();
        // With the server stopped, the held request fails after its dialog is gone; the test
        // passes if nothing crashes.
        server.stop();
        requests.forEach(Runnable::run);
        ShadowLooper.idleMainLooper();
        // The connection drops between the menu tap and the building of the dialog.
        requests.clear();
        list.performItemClick(null, 0, 0);
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        shadowOf(items).performItemClick(row(items, online.getString(R.string.visit_history)));
        // From here on there is no active network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShadowLooper.idleMainLooper();
        // The screen finishes and no request is queued.
        assertTrue(online.isFinishing());
        assertEquals(0, requests.size());
    }

    @Test
    public void partyHistoryInAVisitClosedBeforeItsFailureIsDropped() {
        PartyDetailActivity page = openParty(login("rep1", "rep123"), null, "kulk");
        // The header's Visits tag opens the visit screen for this party.
        page.findViewById(R.id.lin_lay_header).findViewWithTag("Visits").performClick();
        DcrActivity visit = next();
        List<Runnable> requests = holdRequests();
        shadowOf(visit).clickMenuItem(R.id.actionHistory);
        ShadowLooper.idleMainLooper();
        visit.getSupportFragmentManager().findFragmentByTag("History").getView().findViewById(R.id.btnClose).performClick();
        ShadowLooper.idleMainLooper();
        server.stop();
        requests.forEach(Runnable::run);
        ShadowLooper.idleMainLooper();
        // The late failure leaves the visit screen open.
        assertFalse(visit.isFinishing());
    }

    @Test
    public void areaAddedInAreaMasterReachesServer() throws Exception {
        AreaMasterActivity areas = open(login("rep1", "rep123"), R.string.area);
        areas.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
        View dialog = areas.getSupportFragmentManager().findFragmentByTag("addArea").getView();
        // The country and city search buttons fill those fields; the server record later shows
        // India and Pune.
        dialog.findViewById(R.id.imgSearchCountry).performClick();
        dialog.findViewById(R.id.imgSearchCity).performClick();
        type(dialog, R.id.txtArea, "baner");
        dialog.findViewById(R.id.btnSave).performClick();
        ListView list = (ListView) areas.findViewById(R.id.lstArea);
        // The new area joins the list, which then holds 4 entries.
        assertEquals(4, list.getCount());
        backgroundSync();
        JSONObject area = server.store().list("area", "rep1").get(0);
        // The typed baner is stored as Baner, with its city, state and country.
        assertEquals("Baner Pune Maharashtra India", area.getString("value") + " " + area.getString("city") + " "
                + area.getString("state") + " " + area.getString("country"));
        // The local area is found under the server's id.
        assertNotNull(app.getDbService(1).getAreaById(area.getInt("_id")));
    }

    @Test
    public void gradeSetOnSelectedPartiesReachesServer() throws Exception {
        SearchActivity search = open(login("rep1", "rep123"), R.string.parties);
        shadowOf(search).clickMenuItem(R.id.action_select);
        PartiesActionActivity bulk = start(shadowOf(app).getNextStartedActivity());
        ListView list = (ListView) bulk.findViewById(R.id.lst_party);
        waitFor(() -> list.getCount() > 0);
        List<Integer> chosen = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Each tap passes its row view as a real click would; column 1 of the row's cursor is
            // recorded as the party's remote id.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            chosen.add(((Cursor) list.getItemAtPosition(i)).getInt(1));
        }
        bulk.findViewById(R.id.action_button).performClick();
        // From the action menu: update grade, then C.
        pick(bulk.getString(R.string.update_grade));
        pick("C");
        backgroundSync();
        for (int id : chosen) {
            // Both chosen parties carry grade C on the server and locally.
            assertEquals("C", serverParty(id).getString("grade"));
            assertEquals("C", app.getDbService(1).getContactByRemoteId(id).getCategory());
        }
    }

    @Test
    public void noteAddedOnPartyPageIsKeptOnServer() throws Exception {
        assertEquals("Prefers morning visits", noteKeptOnServer("Prefers morning visits"));
    }

    @Test
    public void noteWithAnAmpersandIsKeptWholeOnServer() throws Exception {
        // The note must arrive whole, not cut at the ampersand.
        assertEquals("Call after 5 & bring samples", noteKeptOnServer("Call after 5 & bring samples"));
    }

    /** Adds the note on a party's page and returns the note the server stored. */
    private String noteKeptOnServer(String text) throws Exception {
        PartyDetailActivity page = openParty(login("rep1", "rep123"), null, "kulk");
        // The header's ADD_NOTE tag opens the remark dialog.
        page.findViewById(R.id.lin_lay_header).findViewWithTag("ADD_NOTE").performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment note = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("ADD REMARK");
        ((EditText) note.getDialog().findViewById(R.id.txtRemark)).setText(text);
        note.getDialog().findViewById(R.id.btnSave).performClick();
        // Waits until the server holds rep1's one note.
        waitFor(() -> server.store().list("note", "rep1").size() == 1);
        return server.store().list("note", "rep1").get(0).getString("note");
    }

    @Test
    public void forcedGeofenceAllowsCheckInOnlyNearTheParty() throws Exception {
        // Set on the server before login, so the rep's session starts with geofencing forced.
        server.store().settings().put("forceGeoFancing", true);
        MainActivity main = login("rep1", "rep123");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PartyDetailActivity page = openParty(main, null, "kulk");
        // 5.8 KM from the party, check-in is refused with the distance and nothing is stored.
        standAt(18.5602, 73.8071);
        page.findViewById(R.id.chk_in).performClick();
        assertTrue(dialogMessage(), dialogMessage().contains("5.8 KM away"));
        assertNull(app.getDbService(1).getPartyCheckInByParty(1001));
        // Near the party the check-in succeeds: the button turns to check out and an in time is
        // stored.
        standAt(18.5083, 73.8100);
        page.findViewById(R.id.chk_in).performClick();
        assertEquals(page.getString(R.string.check_out), text(page, R.id.chk_in));
        assertNotNull(app.getDbService(1).getPartyCheckInByParty(1001).getInTime());
    }
}
