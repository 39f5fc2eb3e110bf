/*
 * Robolectric tests that drive the app's screens from login: a representative records a visit and
 * an order and syncs them to the server, then a manager opens reports, team status and pending
 * tasks and checks the rows shown. The report, started and nextStart helpers move between screens
 * by reading the shadow application's queue of started intents. The rows and texts helpers flatten
 * each list row into one string, which the tests compare with expected text. The tests depend on
 * this order: data is uploaded with syncNow, or seeded with plannedByTheCompany, before the
 * manager logs in and asks for a report.
 */
package com.garvitro.prx.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.AppRun;
import com.garvitro.prx.R;
import com.garvitro.prx.activity.DcrDetailActivity;
import com.garvitro.prx.activity.MainActivity;
import com.garvitro.prx.activity.PendingTaskActivity;
import com.garvitro.prx.activity.ReportsActivity;
import com.garvitro.prx.activity.UserVisitActivity;
import com.garvitro.prx.model.IdValue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Reports, team status and pending tasks from the app's start: the bottom bar, the reports menu,
 * then a report the stand-in server computes from what the team uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends AppRun {

    @Test
    public void reporteesVisitAndOrderShowInTheManagersCallSummaryOrderReportAndApprovals() throws Exception {
        // The manager sees the reportee's data only because the helper syncs it to the server
        // before it switches the login.
        MainActivity main = reporteeVisitsAndOrdersThenManagerLogsIn();

        Activity reports = reports(main);
        Activity summary = report(reports, R.string.visit_report);
        // Waiting for at least three rows lets the list load; rows before the adapter's header
        // count are left out.
        List<String> calls = rows(summary, R.id.lstArea, 3);
        assertTrue(calls.toString(), calls.contains("F Arjun Patil Field Work Kothrud \tD:(1)"));

        Activity orders = report(reports, R.string.order_report);
        List<String> lines = rows(orders, R.id.lstArea, 3);
        // The first row is the totals line (one order, one client, value 855), and the third row
        // is the order's party line.
        assertTrue(lines.toString(), lines.get(0).startsWith("Order:   1 Client:  1  Order Value:  855"));
        assertTrue(lines.toString(), lines.get(2).startsWith("C Wellness Chemist Kothrud Pune"));
        assertTrue(lines.toString(), lines.get(2).contains("New Order Amt 855.00 Arjun Patil"));

        Activity approvals = report(reports, R.string.approval);
        // Both approvals carry today's date in the dd-MMM-yyyy form that shown builds, so the
        // expected text matches on any day.
        assertEquals("[D Arjun Patil " + shown(new Date()) + " DCR, O Arjun Patil " + shown(new Date()) + " ORDER]",
                rows(approvals, R.id.lstArea, 2).toString());
    }

    @Test
    public void pendingTasksAndPlanVsVisitCountAPlannedAndVisitedParty() throws Exception {
        // User 102 gets two plans for today with different parties, but the visit covers only one
        // of them, so one plan stays pending.
        plannedByTheCompany("rep1", 102, 1001, "Detail Cardiomax");
        plannedByTheCompany("rep1", 102, 1002, "Ask for the Glucosafe trial");
        MainActivity main = login("rep1", "rep123");
        recordVisit(open(main, R.string.visits), "Discussed lipid targets");
        syncNow(main);

        ((View) main.findViewById(R.id.bottomBar_task).getParent()).performClick();
        Activity tasks = started(PendingTaskActivity.class);
        assertEquals("[Dr. Sunita Joshi Ask for the Glucosafe trial 4 ITI Road, Aundh Pune,Aundh]", rows(tasks, R.id.lstReport, 1).toString());
        tasks.findViewById(R.id.bottomBar_reports).performClick();
        // Switching to Reports from the task screen finishes that screen before the reports menu
        // starts.
        assertTrue(tasks.isFinishing());
        Activity report = report(started(ReportsActivity.class), R.string.plan_vs_visit_deviation);
        List<String> rows = rows(report, R.id.lstArea, 2);
        // The totals row reads planned 2, missed 1, visited 1. The user's row splits the same
        // counts by area in that order: Kothrud was planned and visited (1/0/1), and Aundh was
        // planned and missed (1/1/0).
        assertTrue(rows.toString(), rows.get(0).endsWith("Plan: 2 Missed: 1 Visited: 1"));
        assertTrue(rows.get(1), rows.get(1).startsWith("ARJUN PATIL ( 2/ 1/ 1 )"));
        assertTrue(rows.get(1), rows.get(1).contains("Kothrud  (1/0/1)") && rows.get(1).contains("Aundh  (1/1/0)"));
        // Row 1 is the user's row. Idling the looper lets the click show the dialog fragment
        // tagged userVisit.
        shadowOf((ListView) report.findViewById(R.id.lstArea)).performItemClick(1);
        ShadowLooper.idleMainLooper();
        DialogFragment parties = (DialogFragment) ((FragmentActivity) report).getSupportFragmentManager().findFragmentByTag("userVisit");
        ListView list = (ListView) parties.getDialog().findViewById(R.id.lstArea);
        // The dialog lists both planned parties.
        assertEquals(2, list.getAdapter().getCount());
        // re-created by the system (rotation), the dialog closes instead of crashing
        report.recreate();
        ShadowLooper.idleMainLooper();
        assertNoDialogShows(R.id.btnDone);
    }

    @Test
    public void teamStatusListsTheReporteesVisitOfTodayAndOpensTheirDay() throws Exception {
        MainActivity main = reporteeVisitsAndOrdersThenManagerLogsIn();
        main.findViewById(R.id.bottomBar_status).performClick();
        UserVisitActivity status = started(UserVisitActivity.class);
        ListView members = (ListView) status.findViewById(R.id.lstArea);
        // The adapter fills after loading, so the count is waited on rather than read once; three
        // members are listed, and index 1 is the reportee.
        waitFor(() -> members.getAdapter().getCount() == 3);
        View rep = members.getAdapter().getView(1, null, members);
        assertEquals("Arjun Patil", text(rep, R.id.lblvisitUser));
        assertEquals("Field Work-1", text(rep, R.id.txtSummaryWTType));
        assertEquals("Doctor-1", text(rep, R.id.txtSummaryPTType));
        assertEquals("Order:  1  :  Amount : 855.0 : Brand:1", text(rep, R.id.txtSummaryOrder));
        // Opening the detail adds one child view per visit of the day, so the single recorded
        // visit gives one child.
        rep.findViewById(R.id.layDetail).performClick();
        ViewGroup visits = (LinearLayout) rep.findViewById(R.id.LayPartyVisit);
        assertEquals(1, visits.getChildCount());
        assertEquals("Dr. Anil Kulkarni", text(visits.getChildAt(0), R.id.lblreportDoc));

        ((EditText) status.findViewById(R.id.txtSearchData)).setText("sana");
        waitFor(() -> members.getAdapter().getCount() == 1);
        assertEquals("Sana Shaikh", text(members.getAdapter().getView(0, null, members), R.id.lblvisitUser));
        ((EditText) status.findViewById(R.id.txtSearchData)).setText("");
        waitFor(() -> members.getAdapter().getCount() == 3);
        shadowOf(members).performItemClick(1);
        // Any other starts queued before the day screen are passed over. Its intent carries the
        // user id and today's date as yyyyMMdd.
        Intent day = nextStart(DcrDetailActivity.class);
        assertEquals(102, day.getIntExtra("userId", 0));
        assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()), day.getStringExtra("reportDate"));
    }

    @Test
    public void reportAskedOfflineShowsTheNoInternetMessageAndCloses() {
        MainActivity main = login("manager1", "mgr123");
        // With no active network info the app sees no connection, so asking for a report shows the
        // toast and finishes the screen.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity summary = report(reports(main), R.string.visit_report);
        assertEquals(app.getString(R.string.oops_no_internet_connection_found), ShadowToast.getTextOfLatestToast());
        assertTrue(summary.isFinishing());
    }

    // ---- the ways in ----

    /** Bottom bar Reports: the menu of reports. */
    private Activity reports(MainActivity main) {
        main.findViewById(R.id.bottomBar_reports).performClick();
        return started(ReportsActivity.class);
    }

    /** The next start of that activity, passing over the other starts before it. */
    private Intent nextStart(Class<? extends Activity> type) {
        // Each intent that does not match is taken off the queue and lost. An empty queue ends the
        // loop with an AssertionError.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Intents that have no component, such as implicit ones, never match.
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    private <T extends Activity> T started(Class<T> type) {
        // The intent found is handed to start, so this fails in the same way as nextStart when no
        // matching start is queued.
        return start(nextStart(type));
    }

    /** The reports menu's entry with the label; returns the report's screen. */
    private Activity report(Activity reports, int label) {
        ListView menu = (ListView) reports.findViewById(R.id.lstReport);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Entries are matched on their IdValue value against the label's string resource, so
            // the test follows the menu's text and not its position.
            if (reports.getString(label).equals(((IdValue) menu.getAdapter().getItem(i)).getValue())) {
                while (shadowOf(app).getNextStartedActivity() != null) ;
                shadowOf(menu).performItemClick(i);
                return start(shadowOf(app).getNextStartedActivity());
            }
        }
        throw new AssertionError("no report " + reports.getString(label));
    }

    /** The texts of a list's rows once it holds at least the count, each row's texts joined by spaces. */
    private List<String> rows(Activity screen, int list, int count) {
        ListView view = (ListView) screen.findViewById(list);
        // Waiting until the count is at least the given number allows lists that grow beyond it.
        waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() >= count);
        List<String> out = new ArrayList<>();
        for (int i = view.getHeaderViewsCount(); i < view.getAdapter().getCount(); i++) {
            // Non-breaking spaces become plain spaces and the trailing space added by texts is
            // trimmed. For example, a row whose texts are "A" and "B" gives "A B ".
            out.add(texts(view.getAdapter().getView(i, null, view)).replace('\u00A0', ' ').trim());
        }
        return out;
    }

    private static String texts(View v) {
        // A hidden view adds nothing, and neither do its children.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Every non-empty TextView, buttons and edit fields included, adds its text and one space;
        // an empty one adds nothing, so no double spaces appear.
        if (v instanceof TextView) return ((TextView) v).getText().length() == 0 ? "" : ((TextView) v).getText() + " ";
        StringBuilder sb = new StringBuilder();
        // The loop condition skips views that are not groups, so such a view adds "".
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /**
     * A missing id or a view that is not a TextView throws here instead of returning a value.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String shown(Date day) {
        // The US locale keeps the month abbreviation in English, matching the rows' text.
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(day);
    }

    // ---- what the team does first ----

    /** rep1 reports a visit to Dr. Anil Kulkarni and takes an order at Wellness Chemist, both sent; then manager1 logs in. */
    private MainActivity reporteeVisitsAndOrdersThenManagerLogsIn() {
        MainActivity main = login("rep1", "rep123");
        recordVisit(open(main, R.string.visits), "Discussed lipid targets");
        takeOrder(open(main, R.string.order_list), "Wellness Chemist", "Cardiomax 10", "10");
        syncNow(main);
        // Exactly one visit report and one order for rep1 must reach the server store before the
        // manager logs in.
        assertEquals(1, server.store().list("dcr", "rep1").size());
        assertEquals(1, server.store().list("order", "rep1").size());
        // Clearing the session token makes the next login run fresh as the manager.
        app.getSessionHandler().setToken(null);
        return login("manager1", "mgr123");
    }

    /** A plan the company enters for the user for today. */
    private void plannedByTheCompany(String user, long userId, long partyId, String remark) throws Exception {
        // The plan is dated today in yyyy-MM-dd form, so it appears in the same day's pending
        // tasks and plan vs visit report.
        server.store().add("tourplan", user, new JSONObject().put("userId", userId).put("partyId", partyId).put("remark", remark)
                .put("plannedDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()))
                .put("workTypeId", "1").put("workType", "Field Work").put("status", 2).put("active", true));
    }

    private void syncNow(MainActivity main) {
        // The sync button is pressed on the synchronization screen and runStartedSyncs is called
        // right after; callers rely on both before they read the server store.
        open(main, R.string.synchronization).findViewById(R.id.btnSyncNow).performClick();
        runStartedSyncs();
    }

    /** From the visit list: a field work visit to Dr. Anil Kulkarni with the remark, saved. */
    private void recordVisit(Activity dcr, String remark) {
        // The first press of the action button leads to the work type choice and then to a party
        // search started for a result.
        dcr.findViewById(R.id.action_button).performClick();
        pick("Field Work");
        Intent search = shadowOf(dcr).getNextStartedActivityForResult().intent;
        Activity parties = start(search);
        ShadowLooper.idleMainLooper();
        ((EditText) parties.findViewById(R.id.txtSearch)).setText("Kulkarni");
        ListView found = (ListView) parties.findViewById(R.id.lst_party);
        // The search must narrow the list to exactly one party before that row is clicked.
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        shadowOf(found).performItemClick(0);
        // The search screen's result is handed to the visit screen by hand, using its own result
        // code and intent.
        shadowOf(dcr).receiveResult(search, shadowOf(parties).getResultCode(), shadowOf(parties).getResultIntent());
        ShadowLooper.idleMainLooper();
        ((EditText) dcr.findViewById(R.id.txtVisitRemark)).setText(remark);
        // The second press of the action button saves the visit.
        dcr.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** From the order list: the chemist, one product and quantity, saved without a visit report. */
    private void takeOrder(Activity list, String chemist, String product, String qty) {
        list.findViewById(R.id.action_button).performClick();
        Intent search = shadowOf(list).getNextStartedActivityForResult().intent;
        Activity parties = start(search);
        ShadowLooper.idleMainLooper();
        ViewGroup types = (ViewGroup) parties.findViewById(R.id.dynamicButtonLayout);
        for (int i = 0; i < types.getChildCount(); i++) {
            // The button text is a CharSequence, so contentEquals compares it without converting
            // it to a String.
            if ("CHEMIST".contentEquals(((TextView) types.getChildAt(i)).getText())) {
                types.getChildAt(i).performClick();
                ShadowLooper.idleMainLooper();
            }
        }
        ListView rows = (ListView) parties.findViewById(R.id.lst_party);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Cursor c = (Cursor) rows.getAdapter().getItem(i);
            // Party rows are cursor rows matched on first_name, and every matching row is clicked.
            if (chemist.equals(c.getString(c.getColumnIndex("first_name")))) {
                shadowOf(rows).performItemClick(i);
            }
        }
        // RESULT_OK is passed whatever code the search screen set, together with its result
        // intent.
        shadowOf(list).receiveResult(search, Activity.RESULT_OK, shadowOf(parties).getResultIntent());
        // Handing back the chosen chemist starts the order screen, which is taken from the queue
        // and started.
        Activity order = start(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        addProduct(order, "orderproduct", product, qty);
        // Two presses of the action button, each followed by idling, bring up an alert; its
        // negative button is pressed, and the order screen must then be finishing.
        order.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
        order.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(order.isFinishing());
    }

}
