/*
 * Drives the visit-report screens end to end on Robolectric and checks what the server object
 * stores as JSON after each sync. A typical path logs a user in and opens the visit list. It then
 * starts a field visit through SearchActivity, fills the visit screen and saves with the action
 * button. Firing the scheduled sync alarm then carries the report to the server. Other tests cover
 * validation toasts and dialogs, issues, leave days, a manager reviewing, mapping and approving a
 * reportee's day, joint work, edits and deletes, and dialogs across recreation. After most taps
 * the tests idle the main looper, so posted work has run before anything is asserted.
 */
package com.garvitro.prx.dcr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garvitro.prx.AppRun;
import com.garvitro.prx.R;
import com.garvitro.prx.activity.DcrActivity;
import com.garvitro.prx.activity.DcrDetailActivity;
import com.garvitro.prx.activity.MainActivity;
import com.garvitro.prx.activity.PartyDetailActivity;
import com.garvitro.prx.activity.SearchActivity;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.activity.SyncService;
import com.garvitro.prx.fragement.AddPlanDialog;
import com.garvitro.prx.fragement.VisitFragment;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.util.general.CommonUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Every test signs in as rep1 or manager1 itself, either directly through login or through a
 * helper that calls it. Each test then reads outcomes from views, toasts, the local database or
 * the server store.
 */
@RunWith(RobolectricTestRunner.class)
public class DcrTest extends AppRun {

    @Test
    public void visitWithTwoProductsAndASampleIsListedAndUploaded() throws Exception {
        DcrActivity dcr = openVisits(login("rep1", "rep123"));
        startVisit(dcr, "Doctor", "Kulkarni");
        openProducts(dcr);
        // Cardiomax 10 is given a sample of 5. Dermacool Cream is given an empty sample, which
        // detailProduct turns into ticking the explain box; the upload's explained flag on the
        // second product checks that.
        detailProduct(dcr, "Cardiomax 10", "5");
        detailProduct(dcr, "Dermacool Cream", "");
        // The first action tap returns from the product list to the visit screen, whose product
        // button then lists the chosen names joined by ", ". The second tap, made after the remark
        // is typed, saves the visit.
        dcr.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Cardiomax 10, Dermacool Cream", text(dcr, R.id.btn_light));
        ((EditText) dcr.findViewById(R.id.txtVisitRemark)).setText("Discussed lipid targets");
        dcr.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();

        ListView days = (ListView) dcr.findViewById(R.id.listdcr);
        assertEquals(1, days.getAdapter().getCount());
        // The day row's total is the number of visits recorded that day, here one.
        assertEquals(dcr.getString(R.string.total) + " 1", ((TextView) row(days, 0).findViewById(R.id.lblTotalCount)).getText().toString());
        shadowOf(days).performItemClick(0);
        ShadowLooper.idleMainLooper();
        // The visit is read at position 1 of the day's visit list; later tests click the same
        // position to modify or delete it.
        View visit = row((ListView) dcr.findViewById(R.id.contactLst), 1);
        assertEquals("Dr. Anil Kulkarni", ((TextView) visit.findViewById(R.id.txtName)).getText().toString());
        // Products appear one per line. A product with a sample has " Sample 5" appended, and a
        // product only detailed shows its name alone.
        assertEquals("Cardiomax 10 Sample 5\nDermacool Cream", ((TextView) visit.findViewById(R.id.txtProducts)).getText().toString());

        // The server store holds the report only after the alarm's sync has run. 1001, 301 and 304
        // are the party and product ids that the uploaded visit must carry.
        fireSyncAlarm();
        List<JSONObject> reports = server.store().list("dcr", "rep1");
        assertEquals(1, reports.size());
        JSONObject v = reports.get(0).getJSONArray("visitDetails").getJSONObject(0);
        assertEquals(1001, v.getLong("partyId"));
        assertEquals("Discussed lipid targets", v.getString("remark"));
        JSONArray products = v.getJSONArray("products");
        assertEquals(2, products.length());
        assertEquals(301, products.getJSONObject(0).getLong("productId"));
        assertEquals(5, products.getJSONObject(0).getInt("sampleQty"));
        assertEquals(304, products.getJSONObject(1).getLong("productId"));
        assertTrue(products.getJSONObject(1).getBoolean("explained"));
    }

    @Test
    public void issueRaisedInAVisitIsUploadedThenResolved() throws Exception {
        DcrActivity dcr = openVisits(login("rep1", "rep123"));
        startVisit(dcr, "Doctor", "Kulkarni");
        dcr.findViewById(R.id.btn_view_issues).performClick();
        ShadowLooper.idleMainLooper();
        // Saving before a type is picked is refused with a toast, so the later save is the first
        // one that stores an issue.
        dcr.findViewById(R.id.btnIssueSave).performClick();
        assertEquals("Please select type", ShadowToast.getTextOfLatestToast());
        dcr.findViewById(R.id.btnIssueType).performClick();
        pick("Delivery delay");
        dcr.findViewById(R.id.btnDepartment).performClick();
        pick("Logistics");
        ((EditText) dcr.findViewById(R.id.txtIssueRemark)).setText("Stock arrives late");
        dcr.findViewById(R.id.btnIssueSave).performClick();
        ShadowLooper.idleMainLooper();
        // After a save, the issue button shows the saved issue's remark.
        assertEquals("Stock arrives late", text(dcr, R.id.btn_view_issues));
        // The sync service is started directly rather than through the alarm. The next line reads
        // the server without waiting, so the upload must be done by the time startService returns.
        new SyncImpl(app).startService(new Intent(app, SyncService.class));
        JSONObject issue = server.store().list("issue", "rep1").get(0);
        // Party, type, department and status are joined into one string so a single assertion
        // checks all four. Status is 0 here and becomes 1 once the issue is resolved below.
        assertEquals("1001 Delivery delay Logistics 0", issue.getLong("partyId") + " " + issue.getString("issueType")
                + " " + issue.getString("departmentName") + " " + issue.getInt("status"));

        dcr.findViewById(R.id.btn_view_issues).performClick();
        // Reopens the issue list and picks item 0, the saved issue, to edit it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(0);
        ShadowLooper.idleMainLooper();
        ((android.widget.CheckBox) dcr.findViewById(R.id.chkIssueResolve)).setChecked(true);
        dcr.findViewById(R.id.btnIssueSave).performClick();
        // Once resolve is ticked, a resolution text is required before saving.
        assertEquals("Please Enter Resolution", ShadowToast.getTextOfLatestToast());
        ((EditText) dcr.findViewById(R.id.txtIssueResolution)).setText("Second van from Monday");
        dcr.findViewById(R.id.btnIssueSave).performClick();
        ShadowLooper.idleMainLooper();
        new SyncImpl(app).startService(new Intent(app, SyncService.class));
        List<JSONObject> issues = server.store().list("issue", "rep1");
        // The server still holds one issue, so saving the resolution updated the uploaded issue
        // rather than adding a second one.
        assertEquals(1, issues.size());
        assertEquals("1 Second van from Monday", issues.get(0).getInt("status") + " " + issues.get(0).getString("resolution"));
    }

    @Test
    public void leaveReportIsSavedListedAndUploaded() throws Exception {
        DcrActivity dcr = openVisits(login("rep1", "rep123"));
        dcr.findViewById(R.id.action_button).performClick();
        pick("Leave");
        // btnnext1 is refused while the remark is empty, so a leave day cannot be saved without
        // one.
        dcr.findViewById(R.id.btnnext1).performClick();
        assertEquals(dcr.getString(R.string.please_enter_remark), ShadowToast.getTextOfLatestToast());
        ((EditText) dcr.findViewById(R.id.txtRemark)).setText("Sick leave");
        dcr.findViewById(R.id.btnnext1).performClick();
        ShadowLooper.idleMainLooper();

        ListView days = (ListView) dcr.findViewById(R.id.listdcr);
        assertEquals(1, days.getAdapter().getCount());
        // The day row's document count shows the work type and its count, here one leave entry.
        assertEquals("Leave-1", ((TextView) row(days, 0).findViewById(R.id.lblDocCount)).getText().toString());
        fireSyncAlarm();
        List<JSONObject> reports = server.store().list("dcr", "rep1");
        assertEquals(1, reports.size());
        assertEquals("Leave", reports.get(0).getString("workTypeTag"));
        assertEquals("Sick leave", reports.get(0).getString("remark"));
    }

    @Test
    public void visitOutsideTheEditWindowOrWithoutTheRemarkOrProductItsWorkTypeRequiresIsRefused() {
        DcrActivity dcr = openVisits(login("rep1", "rep123"));
        startVisit(dcr, "Chemist", "Wellness");
        // the device was activated today, so yesterday is outside the edit window
        dcr.findViewById(R.id.btnDate).performClick();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        setDate(yesterday);
        // With yesterday's date, the refusal dialog appears even though the remark is still empty,
        // so the date check runs before the field checks.
        dcr.findViewById(R.id.action_button).performClick();
        assertEquals(dcr.getString(R.string.not_allowed_to_fill_dcr_contact_manager), dialogMessage());
        // The dialog is dismissed and today's date is picked again, so the remaining checks run
        // inside the edit window.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        dcr.findViewById(R.id.btnDate).performClick();
        setDate(Calendar.getInstance());

        // With a valid date, the empty remark is refused first. After a remark is typed, the
        // missing product is refused next.
        dcr.findViewById(R.id.action_button).performClick();
        assertEquals(dcr.getString(R.string.please_enter_remark_discussion_action_field), ShadowToast.getTextOfLatestToast());
        ((EditText) dcr.findViewById(R.id.txtVisitRemark)).setText("Stock is low");
        dcr.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(dcr.getString(R.string.please_add_atlease_one_product), ShadowToast.getTextOfLatestToast());
        // Both refusals keep the visit screen showing, and the day summary stays empty, so nothing
        // was saved.
        assertTrue(content(dcr) instanceof VisitFragment);
        assertTrue(app.getDbService(1).getDcrSummary().isEmpty());
    }

    @Test
    public void nextVisitPlannedByAUserWithNoOneElseToPickOpensOnlyThePlanner() {
        DcrActivity dcr = openVisits(login("rep1", "rep123"));
        // the company lets the user pick whom the next visit is for (plan mode 3)
        app.getDbService(1).executeSQL("update work_type set plan = 3");
        startVisit(dcr, "Doctor", "Kulkarni");
        // Ticking next plan must put the planner in the screen's content container.
        dcr.findViewById(R.id.chkNextPlan).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(content(dcr) instanceof AddPlanDialog);
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Passes when no dialog is left showing, or when the latest dialog is not titled
        // plan_user. Either way the user-picking step was not shown.
        assertTrue(!latest.isShowing() || !dcr.getString(R.string.plan_user).equals(String.valueOf(shadowOf(latest).getTitle())));
    }

    @Test
    public void visitReopenedAfterItsWorkTypeLeftThePartyTypeTakesThePartyTypesOwn() throws Exception {
        DcrActivity dcr = openVisits(login("rep1", "rep123"));
        recordVisit(dcr, "Discussed lipid targets");
        // the company then gives doctors a field work type of their own
        app.getDbService(1).executeSQL("update work_type set remote_id = 9, value = 'Detailing' where party_type_id = 1");
        // Opens the day, then the visit at position 1, and picks modify from the row's menu.
        shadowOf((ListView) dcr.findViewById(R.id.listdcr)).performItemClick(0);
        ShadowLooper.idleMainLooper();
        shadowOf((ListView) dcr.findViewById(R.id.contactLst)).performItemClick(1);
        pick(dcr.getString(R.string.modify));
        // lyWorkType holds radio buttons whose view ids are looked up by the work type id, so id 9
        // is the Detailing type written into work_type above.
        assertTrue(((RadioButton) dcr.findViewById(R.id.lyWorkType).findViewById(9)).isChecked());
    }

    @Test
    public void visitLeftBeforeItsFreshFixArrivesDropsTheFix() throws Exception {
        server.store().settings().put("geoFancing", true);
        MainActivity main = login("rep1", "rep123");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PartyDetailActivity page = openParty(main, null, "kulk");
        // The first position is set before check-in; after check-in the same button reads
        // check_out.
        standAt(18.5083, 73.8100);
        page.findViewById(R.id.chk_in).performClick();
        assertEquals(page.getString(R.string.check_out), text(page, R.id.chk_in));
        DcrActivity dcr = openVisits(main);
        startVisit(dcr, "Doctor", "Kulkarni");
        // Back is pressed to leave the visit before the second position arrives. Once that
        // position is delivered and the looper idled, the visit screen must not come back as the
        // content.
        dcr.onBackPressed();
        ShadowLooper.idleMainLooper();
        standAt(18.5602, 73.8071);
        ShadowLooper.idleMainLooper();
        assertFalse(content(dcr) instanceof VisitFragment);
    }

    @Test
    public void managerSeesTheReporteesDayOnTheMapAndApprovesIt() throws Exception {
        // When this returns, rep1's visit is on the server and manager1 is signed in. The intent
        // below then opens user 102's day for today.
        reporteeVisitsThenManagerActivates();
        // the team status screen opens a member's day like this
        Intent day = new Intent(app, DcrDetailActivity.class);
        day.putExtra("userId", 102);
        day.putExtra("reportDate", CommonUtils.format(new Date()));
        day.putExtra("userName", "Arjun Patil");
        ActivityController<DcrDetailActivity> screen = Robolectric.buildActivity(DcrDetailActivity.class, day).setup();
        DcrDetailActivity detail = screen.get();
        ListView visits = (ListView) detail.findViewById(R.id.contactLst);
        // The day loads asynchronously, so the test waits for both rows. The visit row reads
        // Pending before any approval, and the approval button is visible to the manager.
        waitFor(() -> visits.getAdapter().getCount() == 2);
        View visit = row(visits, 1);
        assertEquals("Dr. Anil Kulkarni", ((TextView) visit.findViewById(R.id.txtName)).getText().toString());
        assertEquals("Pending", ((TextView) visit.findViewById(R.id.txtStatus)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_approval).getVisibility());

        detail.findViewById(R.id.lblViewOnMap).performClick();
        ShadowLooper.idleMainLooper();
        Fragment mapScreen = detail.getSupportFragmentManager().findFragmentById(android.R.id.content);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapScreen.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Align is tapped again on every poll until the map has arrived and holds at least one
        // marker. The first marker must sit at the position given here.
        waitFor(() -> {
            detail.findViewById(R.id.btn_align).performClick();
            return map[0] != null && !map[0].getMarkers().isEmpty();
        });
        assertEquals(new LatLng(18.5081, 73.8102), map[0].getMarkers().get(0).getPosition());
        // leaving the screen and coming back keeps the loaded visits, so aligning draws them again
        int markers = map[0].getMarkers().size();
        // pause and resume keep the same activity instance. The marker count after aligning again
        // must equal the earlier count, so the redraw replaces the markers rather than adding to
        // them.
        screen.pause().resume();
        ShadowLooper.idleMainLooper();
        detail.findViewById(R.id.btn_align).performClick();
        assertEquals(markers, map[0].getMarkers().size());

        // A second screen for the same day is started and used for the approval steps.
        DcrDetailActivity again = start(day);
        waitFor(() -> ((ListView) again.findViewById(R.id.contactLst)).getAdapter().getCount() == 2);
        // Reject with no remark is refused. Approve with a remark then shows "Data saved !!" and
        // uploads approvalStatus 2 with that remark.
        again.findViewById(R.id.btn_reject).performClick();
        assertEquals("Please enter remark", ShadowToast.getTextOfLatestToast());
        ((EditText) again.findViewById(R.id.txtApprovalRemark)).setText("Good coverage");
        again.findViewById(R.id.btn_approve).performClick();
        waitFor(() -> "Data saved !!".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject report = server.store().list("dcr", "rep1").get(0);
        assertEquals(2, report.getInt("approvalStatus"));
        assertEquals("Good coverage", report.getString("approvalRemark"));
    }

    @Test
    public void mapLeftBeforeTheReporteesDayArrivesDropsTheReply() throws Exception {
        DcrActivity dcr = openVisits(login("rep1", "rep123"));
        // a leave day: its one row has no party to place on the map
        dcr.findViewById(R.id.action_button).performClick();
        pick("Leave");
        ((EditText) dcr.findViewById(R.id.txtRemark)).setText("Sick leave");
        dcr.findViewById(R.id.btnnext1).performClick();
        ShadowLooper.idleMainLooper();
        // The leave day is uploaded, and the session token is cleared before manager1 signs in, as
        // in reporteeVisitsThenManagerActivates.
        fireSyncAlarm();
        app.getSessionHandler().setToken(null);
        login("manager1", "mgr123");
        Intent day = new Intent(app, DcrDetailActivity.class);
        day.putExtra("userId", 102);
        day.putExtra("reportDate", CommonUtils.format(new Date()));
        ActivityController<DcrDetailActivity> screen = Robolectric.buildActivity(DcrDetailActivity.class, day).setup();
        settle();
        screen.get().findViewById(R.id.lblViewOnMap).performClick();
        screen.get().getSupportFragmentManager().executePendingTransactions();
        // the user leaves the app before the reply comes, and the system closes the screen
        screen.pause().stop().destroy();
        // The test has no assertion: it passes if the reply that arrives after the screen is
        // destroyed throws nothing while the remaining work runs.
        settle();
    }

    @Test
    public void managerRecordsJointWorkFromTheReporteesVisits() throws Exception {
        DcrActivity dcr = openVisits(reporteeVisitsThenManagerActivates());
        pickJointWorkParty(dcr);
        // The remark dialog opened by picking the party is found by its fragment tag "dcrremark".
        DialogFragment remark = (DialogFragment) dcr.getSupportFragmentManager().findFragmentByTag("dcrremark");
        ((EditText) remark.getDialog().findViewById(R.id.txtRemark)).setText("Joint call");
        // The remark is typed, then the screen leaves and returns before Save is tapped. The
        // dialog's Save must still act on the same activity afterwards.
        leaveAndReturn(dcr);
        remark.getDialog().findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
        // The action button saves the joint visit, after which the day list holds one day.
        dcr.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, ((ListView) dcr.findViewById(R.id.listdcr)).getAdapter().getCount());
        fireSyncAlarm();
        JSONObject report = server.store().list("dcr", "manager1").get(0);
        // The manager's own report lists the reportee as work-with and carries the reportee's
        // party 1001 as its visit, with the remark typed in the dialog.
        assertEquals("Arjun Patil", report.getJSONArray("workWith").getJSONObject(0).getString("value"));
        JSONObject visit = report.getJSONArray("visitDetails").getJSONObject(0);
        assertEquals(1001, visit.getLong("partyId"));
        assertEquals("Joint call", visit.getString("remark"));
    }

    @Test
    public void visitModifiedThenDeletedFromTheDayReachesTheServer() throws Exception {
        DcrActivity dcr = openVisits(login("rep1", "rep123"));
        recordVisit(dcr, "Discussed lipid targets");
        // The first sync uploads the original visit. The second sync, after the change, must
        // replace it, so the server still holds one report with the new remark.
        fireSyncAlarm();
        shadowOf((ListView) dcr.findViewById(R.id.listdcr)).performItemClick(0);
        ShadowLooper.idleMainLooper();

        shadowOf((ListView) dcr.findViewById(R.id.contactLst)).performItemClick(1);
        pick(dcr.getString(R.string.modify));
        ((EditText) dcr.findViewById(R.id.txtVisitRemark)).setText("Asked for samples");
        dcr.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
        fireSyncAlarm();
        List<JSONObject> reports = server.store().list("dcr", "rep1");
        assertEquals(1, reports.size());
        assertEquals("Asked for samples", reports.get(0).getJSONArray("visitDetails").getJSONObject(0).getString("remark"));

        ListView visits = (ListView) dcr.findViewById(R.id.contactLst);
        shadowOf(visits).performItemClick(1);
        // Deleting the only visit empties the day's visit list, and the next sync marks the
        // uploaded report with _deleted.
        pick(dcr.getString(R.string.delete));
        assertEquals(0, visits.getAdapter().getCount());
        fireSyncAlarm();
        assertTrue(server.store().list("dcr", "rep1").get(0).getBoolean("_deleted"));
    }

    @Test
    public void partyHistoryInAVisitShowsTheEarlierVisits() throws Exception {
        DcrActivity dcr = openVisits(login("rep1", "rep123"));
        recordVisit(dcr, "Discussed lipid targets");
        fireSyncAlarm();
        // A second visit to the same party is started after the first was uploaded. Its history
        // menu item must list that earlier visit dated today.
        startVisit(dcr, "Doctor", "Kulkarni");
        shadowOf(dcr).clickMenuItem(R.id.actionHistory);
        ShadowLooper.idleMainLooper();
        DialogFragment history = (DialogFragment) dcr.getSupportFragmentManager().findFragmentByTag("History");
        ListView visits = (ListView) history.getDialog().findViewById(R.id.contactLst);
        waitFor(() -> visits.getAdapter().getCount() == 1);
        assertEquals(CommonUtils.formatDateForDisplay(new Date()), ((TextView) row(visits, 0).findViewById(R.id.txtVisitDate)).getText().toString());
    }

    @Test
    public void competitorSaveStoppedByAnEmptyBrandAddsNoBrand() throws Exception {
        DcrActivity dcr = openVisits(login("rep1", "rep123"));
        startVisit(dcr, "Doctor", "Kulkarni");
        openProducts(dcr);
        ListView products = (ListView) dcr.findViewById(R.id.lstDocProducts);
        waitFor(() -> products.getAdapter() != null && products.getAdapter().getCount() > 0);
        shadowOf(products).performItemClick(0);
        ShadowLooper.idleMainLooper();
        // The competitor dialog is saved with no brand, which is refused, and then cancelled. The
        // product is then saved with a sample of 5 and the visit saved with a remark.
        dcr.findViewById(R.id.btnCompetitor).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment competitor = (DialogFragment) dcr.getSupportFragmentManager().findFragmentByTag("dcrproductcompetitor");
        competitor.getDialog().findViewById(R.id.btnSave).performClick();
        assertEquals(dcr.getString(R.string.please_enter_brand_name), ShadowToast.getTextOfLatestToast());
        competitor.getDialog().cancel();
        ShadowLooper.idleMainLooper();
        ((EditText) dcr.findViewById(R.id.txtSampleQty1)).setText("5");
        dcr.findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
        dcr.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) dcr.findViewById(R.id.txtVisitRemark)).setText("Discussed lipid targets");
        dcr.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ListView) dcr.findViewById(R.id.listdcr)).getAdapter().getCount());
        // The visit still saves and party 1001 has no brand stored, so the refused and cancelled
        // competitor entry left nothing behind.
        assertTrue(app.getDbService(1).getBrandByParty(1001).isEmpty());
    }

    @Test
    public void giftDialogOpenWhenTheScreenTurnsClosesInsteadOfCrashing() throws Exception {
        DcrActivity dcr = openVisits(login("rep1", "rep123"));
        startVisit(dcr, "Doctor", "Kulkarni");
        dcr.findViewById(R.id.txtDocGift).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // recreate builds a new activity instance, as a configuration change would. The gift
        // dialog must be gone afterwards, not left showing.
        dcr.recreate();
        ShadowLooper.idleMainLooper();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void remarkDialogOpenWhenTheScreenTurnsClosesInsteadOfCrashing() throws Exception {
        DcrActivity dcr = openVisits(reporteeVisitsThenManagerActivates());
        pickJointWorkParty(dcr);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The same check as for the gift dialog, here for the joint-work remark dialog.
        dcr.recreate();
        ShadowLooper.idleMainLooper();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    private DcrActivity openVisits(MainActivity main) {
        // Opens the visits screen from the main screen and idles the looper, so work posted while
        // opening has run before the caller looks.
        DcrActivity dcr = open(main, R.string.visits);
        ShadowLooper.idleMainLooper();
        return dcr;
    }

    /** The list's row view at a position. */
    private static View row(ListView list, int position) {
        // A fresh view is built on each call because convertView is null. It reflects the
        // adapter's data at that moment, not what the list last drew.
        return list.getAdapter().getView(position, null, list);
    }

    /** From the visit list: new field work visit to the party of the type found by the search text. */
    private void startVisit(DcrActivity dcr, String partyType, String party) {
        // Picking Field Work starts SearchActivity for a result. Robolectric does not launch
        // started activities, so the intent is taken from the shadow and the screen is started by
        // hand.
        dcr.findViewById(R.id.action_button).performClick();
        pick("Field Work");
        Intent search = shadowOf(dcr).getNextStartedActivityForResult().intent;
        SearchActivity s = start(search);
        ShadowLooper.idleMainLooper();
        ViewGroup types = (ViewGroup) s.findViewById(R.id.dynamicButtonLayout);
        // Clicks every type button whose label matches partyType, ignoring case.
        for (int i = 0; i < types.getChildCount(); i++) {
            if (partyType.equalsIgnoreCase(((TextView) types.getChildAt(i)).getText().toString())) {
                types.getChildAt(i).performClick();
            }
        }
        ((EditText) s.findViewById(R.id.txtSearch)).setText(party);
        ListView parties = (ListView) s.findViewById(R.id.lst_party);
        // Waits until exactly one party is listed, so the search text must match a single party.
        // The click below then takes position 0.
        waitFor(() -> parties.getAdapter() != null && parties.getAdapter().getCount() == 1);
        shadowOf(parties).performItemClick(0);
        // The search screen's result code and intent are handed back to DcrActivity by hand, as
        // onActivityResult would receive them.
        shadowOf(dcr).receiveResult(search, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertTrue(content(dcr) instanceof VisitFragment);
    }

    private static Fragment content(DcrActivity dcr) {
        // The fragment in the activity's root content container; callers use it to tell which step
        // of the visit flow is showing.
        return dcr.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the visit's (only) product section button. */
    private void openProducts(DcrActivity dcr) {
        ((LinearLayout) dcr.findViewById(R.id.layProduct)).getChildAt(0).findViewById(R.id.btn_light).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** In the product list: opens the product, enters the sample (or ticks detailed) and saves. */
    private void detailProduct(DcrActivity dcr, String product, String sample) {
        ListView products = (ListView) dcr.findViewById(R.id.lstDocProducts);
        waitFor(() -> products.getAdapter() != null && products.getAdapter().getCount() > 0);
        // Column 1 of each row's cursor is the product name; if several rows match, the last one
        // is kept.
        int at = -1;
        for (int i = 0; i < products.getAdapter().getCount(); i++) {
            if (product.equals(((Cursor) products.getAdapter().getItem(i)).getString(1))) {
                at = i;
            }
        }
        shadowOf(products).performItemClick(at);
        ShadowLooper.idleMainLooper();
        // An empty sample means the product is detailed without a sample, recorded by ticking the
        // explain box.
        if (sample.isEmpty()) {
            ((android.widget.CheckBox) dcr.findViewById(R.id.chkExplain)).setChecked(true);
        } else {
            ((EditText) dcr.findViewById(R.id.txtSampleQty1)).setText(sample);
        }
        dcr.findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A visit to Dr. Anil Kulkarni with only a remark, saved from the visit list. */
    private void recordVisit(DcrActivity dcr, String remark) {
        startVisit(dcr, "Doctor", "Kulkarni");
        ((EditText) dcr.findViewById(R.id.txtVisitRemark)).setText(remark);
        dcr.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** rep1 records and uploads a visit; then their manager activates the device. */
    private MainActivity reporteeVisitsThenManagerActivates() throws Exception {
        // rep1's visit is uploaded before the token is cleared, so the manager's screens can find
        // it on the server.
        recordVisit(openVisits(login("rep1", "rep123")), "Discussed lipid targets");
        fireSyncAlarm();
        app.getSessionHandler().setToken(null);
        return login("manager1", "mgr123");
    }

    /** A joint visit: the work-with user Arjun Patil, then his only party, which opens the remark dialog. */
    private void pickJointWorkParty(DcrActivity dcr) {
        // The reportee must be first in the work-with list and own exactly one party, or the
        // assertions below stop the test here.
        dcr.findViewById(R.id.action_button).performClick();
        pick(dcr.getString(R.string.from_joint_working));
        dcr.findViewById(R.id.spnworkwith).performClick();
        ShadowLooper.idleMainLooper();
        ListView users = (ListView) dcr.findViewById(R.id.list_view);
        assertEquals("Arjun Patil", ((IdValue) users.getItemAtPosition(0)).getValue());
        shadowOf(users).performItemClick(0);
        // The party list exists only after a user is picked, so the test waits for the view before
        // using it.
        waitFor(() -> dcr.findViewById(R.id.lstParty) != null);
        ListView parties = (ListView) dcr.findViewById(R.id.lstParty);
        assertEquals(1, parties.getAdapter().getCount());
        shadowOf(parties).performItemClick(0);
        ShadowLooper.idleMainLooper();
    }

    /** The user leaves the app for a moment and comes back to the screen. */
    private static void leaveAndReturn(Activity screen) {
        // Runs the lifecycle callbacks on the same instance, in the order leaving and returning
        // produces. Unlike recreate, this keeps the activity and its dialogs in place.
        Instrumentation i = InstrumentationRegistry.getInstrumentation();
        i.callActivityOnPause(screen);
        i.callActivityOnStop(screen);
        i.callActivityOnRestart(screen);
        i.callActivityOnStart(screen);
        i.callActivityOnResume(screen);
        ShadowLooper.idleMainLooper();
    }

    /** Picks the date in the newest date picker dialog. */
    private static void setDate(Calendar date) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calls the dialog's date listener directly, as a user's pick would. Calendar.MONTH is
        // zero-based, which is what onDateSet expects.
        shadowOf(picker).getOnDateSetListenerCallback().onDateSet(picker.getDatePicker(),
                date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.dismiss();
    }

    /** Runs the sync that the alarm set by SyncImpl.forceSyncInBackground would start. */
    private void fireSyncAlarm() throws PendingIntent.CanceledException {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Sends the PendingIntent of the next scheduled alarm, and runStartedSyncs then runs the
        // syncs it started. If no alarm was scheduled, getNextScheduledAlarm gives null and this
        // line throws.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        runStartedSyncs();
    }
}
