/*
 * Robolectric tests of the app's sync: after logging in as rep1 through AppRun's login, they check
 * the tables filled at login, the periodic JobScheduler job, and what happens to a visit report
 * saved locally when it is sent, refused, held back offline or stopped by an unreachable server,
 * as seen in the test server's store, the local DbInvoker and the Sync screen. saveVisit writes a
 * report straight to the database, openSyncScreen reaches the Sync screen through the dashboard,
 * and pendingItems and queued read what is still waiting. Each sync test clicks Sync now, then
 * calls runStartedSyncs, and checks the server and database only after that call.
 */
package com.garvitro.prx.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.garvitro.prx.AppRun;
import com.garvitro.prx.R;
import com.garvitro.prx.activity.MainActivity;
import com.garvitro.prx.activity.SyncActivity;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.DCR;
import com.garvitro.prx.model.DcrContact;
import com.garvitro.prx.model.DcrProduct;
import com.garvitro.prx.model.DcrSummary;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.model.WorkType;
import com.garvitro.prx.model.WorkTypeENUM;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends AppRun {

    @Test
    public void activationSyncFillsTheLocalTables() {
        login("rep1", "rep123");
        DbInvoker db = app.getDbService(1);
        List<String> parties = new ArrayList<>();
        // The contacts table is read right after login with no sync click, so these rows come from
        // the login step. The failure message prints every name found.
        for (ContactData c : db.getAllContacts()) {
            parties.add(c.getName());
        }
        assertTrue(parties.toString(), parties.contains("Dr. Anil Kulkarni") && parties.contains("Pune Pharma Distributors"));
        // A party that belongs to a different rep, going by the message, must not be copied into
        // rep1's table.
        assertFalse("another rep's party", parties.contains("Dr. Rakesh Mehta"));
        // Looked up by the server's id, 301, the same product id that saveVisit puts on its sample
        // line.
        Product product = db.getProductByRemoteId(301);
        assertEquals("Cardiomax 10", product.getName());
        List<String> workTypes = new ArrayList<>();
        for (WorkType w : db.getWorkType()) {
            workTypes.add(w.getValue());
        }
        assertTrue(workTypes.toString(), workTypes.contains("Field Work") && workTypes.contains("Leave"));
    }

    @Test
    public void periodicSyncJobIsRegistered() {
        SyncImpl.scheduleJob(app);
        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        // Exactly one pending job after a single call, with the fixed id the assertion expects and
        // a periodic schedule.
        assertEquals(1, jobs.size());
        assertEquals(123456789, jobs.get(0).getId());
        assertTrue(jobs.get(0).isPeriodic());
    }

    @Test
    public void savedVisitReachesTheServerFromTheSyncScreen() throws Exception {
        MainActivity main = login("rep1", "rep123");
        int dcrId = saveVisit(1001);
        SyncActivity screen = openSyncScreen(main);
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
        // The label must read the last_sync text, " : ", then today's date as dd-MM-yyyy, so a
        // sync is already recorded today before Sync now is clicked. A run that crosses midnight
        // between login and this check would fail.
        assertTrue(text(screen, R.id.lblLastSync), text(screen, R.id.lblLastSync).startsWith(screen.getString(R.string.last_sync) + " : " + today));
        // The unsent report is listed under the value "dcr", the same tag that queued() filters
        // on.
        assertTrue(pendingItems(screen).contains("dcr"));

        screen.findViewById(R.id.btnSyncNow).performClick();
        // The click closes the screen at once, so upload results can only be checked after
        // runStartedSyncs.
        assertTrue(screen.isFinishing());
        runStartedSyncs();

        List<JSONObject> dcrs = server.store().list("dcr", "rep1");
        assertEquals(1, dcrs.size());
        assertEquals(1001, dcrs.get(0).getJSONArray("visitDetails").getJSONObject(0).getLong("partyId"));
        DbInvoker db = app.getDbService(1);
        assertFalse(db.hasDataToSync());
        // Once sent, the local report keeps the server's _id as its remote id.
        assertEquals(dcrs.get(0).getLong("_id"), (long) db.findDcrById(dcrId).getRemoteId());
        assertTrue(queued(db).isEmpty());
    }

    @Test
    public void refusedVisitStaysQueuedWithTheServersMessage() {
        MainActivity main = login("rep1", "rep123");
        // Party 9999 is not among rep1's parties, so the server refuses this visit and the report
        // stays in the queue.
        int dcrId = saveVisit(9999);
        openSyncScreen(main).findViewById(R.id.btnSyncNow).performClick();
        runStartedSyncs();

        assertTrue(server.store().list("dcr", "rep1").isEmpty());
        DbInvoker db = app.getDbService(1);
        assertTrue(queued(db).contains(dcrId));
        String message = null;
        // Only the last summary row's message survives the loop. With no rows, message stays null
        // and the contains check below throws.
        for (DcrSummary s : db.getDcrSummary()) {
            message = s.getMessage();
        }
        assertTrue(message, message.contains("party 9999 is not known"));
    }

    @Test
    public void offlineSyncRecordsTheMissedCycleAndSendsNothing() throws Exception {
        MainActivity main = login("rep1", "rep123");
        DbInvoker db = app.getDbService(1);
        // The row count before the offline cycle. The one new row then sits at index cycles, e.g.
        // 3 rows before gives the new row at index 3.
        int cycles = db.getSyncLog().size();
        saveVisit(1001);
        // With no active network the app treats the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SyncActivity screen = openSyncScreen(main);
        screen.findViewById(R.id.btnSyncNow).performClick();
        assertEquals(screen.getString(R.string.oops_no_internet_connection_found), ShadowToast.getTextOfLatestToast());
        // No service was started, so the click sent nothing.
        assertNull(shadowOf(app).peekNextStartedService());

        // the alarm that SyncImpl schedules fires anyway
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm scheduled earlier is fired by hand, so the sync runs while the device is still
        // offline.
        PendingIntent alarm = shadowOf(alarms).getNextScheduledAlarm().operation;
        alarm.send();
        runStartedSyncs();

        assertTrue(app.getSessionHandler().getBooleanValue("missedCycle"));
        assertEquals(cycles + 1, db.getSyncLog().size());
        // An inet value of 0 in the new log row marks a cycle run without a connection.
        assertEquals(0, (int) db.getSyncLog().get(cycles).getInet());
        assertTrue(server.store().list("dcr", "rep1").isEmpty());
        // The report is still waiting for a later sync.
        assertTrue(db.hasDataToSync());
    }

    @Test
    public void syncThatCannotReachTheServerShowsItsErrorOnTheSyncScreen() {
        MainActivity main = login("rep1", "rep123");
        server.stop();
        openSyncScreen(main).findViewById(R.id.btnSyncNow).performClick();
        runStartedSyncs();

        // The first screen finished on the click, so a fresh one is opened to reach the error
        // button.
        SyncActivity screen = openSyncScreen(main);
        screen.findViewById(R.id.btnError).performClick();
        assertTrue(dialogMessage(), dialogMessage().startsWith("Network Issue"));
    }

    /** Saves a field-work report with one visit as the visit screens do; the report joins the upload queue. */
    private int saveVisit(int partyId) {
        DCR dcr = new DCR();
        dcr.setDcrDate(new Date());
        dcr.setPostingDate(new Date());
        dcr.setWorkTypeEnum(WorkTypeENUM.F);
        dcr.setWorkType("Field Work");
        dcr.setAreaId(201);
        DcrContact visit = new DcrContact();
        visit.setContactId(partyId);
        visit.setPartyTypeId(1);
        DcrProduct p = new DcrProduct();
        p.setProductId(301);
        p.setSampleQty(2);
        visit.getProducts().add(p);
        dcr.getContacts().add(visit);
        app.getDbService(1).insertUpdateDcr(dcr, true);
        // The returned id is read from the object after the insert, and the tests use it to find
        // this report through findDcrById and queued().
        return dcr.getId();
    }

    private SyncActivity openSyncScreen(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.lstDashboard);
        // Every dashboard entry whose text matches the synchronization string is clicked. If none
        // matches, no activity is started for start() to receive.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (main.getString(R.string.synchronization).equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
            }
        }
        return start(shadowOf(app).getNextStartedActivity());
    }

    private static List<String> pendingItems(SyncActivity screen) {
        List<String> items = new ArrayList<>();
        ListView list = (ListView) screen.findViewById(R.id.lst_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is an IdValue, and only its value text is collected, e.g. "dcr".
            items.add(((IdValue) list.getAdapter().getItem(i)).getValue());
        }
        return items;
    }

    private static List<Integer> queued(DbInvoker db) {
        List<Integer> ids = new ArrayList<>();
        for (IdValue v : db.getObjectToSync()) {
            // Only queue entries tagged "dcr" are kept, and their ids are local report ids like
            // the one saveVisit returns.
            if ("dcr".equals(v.getValue())) {
                ids.add(v.getId());
            }
        }
        return ids;
    }
}
