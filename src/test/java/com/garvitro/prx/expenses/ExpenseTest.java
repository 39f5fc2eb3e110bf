/*
 * Drives the app's expense and travel-request screens end to end under Robolectric, logging in as
 * a rep or a manager, clicking through activities and dialogs, and checking both the views and the
 * JSON records the test server's store holds. Each test either seeds the store first or reads it
 * afterwards, reaching screens through the inherited login, open and start helpers. After clicks
 * that post UI work, the tests idle the main looper or use waitFor before asserting. The private
 * helpers find expense heads, list entries and dialog items by their displayed text, so the tests
 * do not hang on row positions.
 */
package com.garvitro.prx.expenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.AppRun;
import com.garvitro.prx.R;
import com.garvitro.prx.activity.ExpenseActivity;
import com.garvitro.prx.activity.ExpenseDetailActivity;
import com.garvitro.prx.activity.ExpenseReportActivity;
import com.garvitro.prx.activity.MainActivity;
import com.garvitro.prx.activity.ReportsActivity;
import com.garvitro.prx.activity.TRFActivity;
import com.garvitro.prx.activity.TravelAllowanceActivity;
import com.garvitro.prx.fragement.DcrExpenseFragment;
import com.garvitro.prx.model.IdValue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Expense claims, their approval and monthly report, and travel requests, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ExpenseTest extends AppRun {

    /**
     * Locale.US keeps the digits and separators ASCII whatever the device locale is, so the string
     * compares equal to the server's date fields.
     */
    private static String today(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /**
     * Enters two heads, 120 and 250, saves, then checks the local list and, after a sync, the
     * claim the server received.
     */
    @Test
    public void claimWithTwoHeadsForTodayReachesTheServer() throws Exception {
        MainActivity main = login("rep1", "rep123");
        ExpenseActivity screen = open(main, R.string.expenses);
        // The action button opens the claim form, and idling the looper lets its head rows be laid
        // out before amount searches them.
        screen.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
        amount(screen, "Travel", "120");
        amount(screen, "Food", "250");
        ((EditText) screen.findViewById(R.id.txtexpremark)).setText("Kothrud and Aundh calls");
        // The travel-mode button opens a list dialog, which choose answers with the entry "Bike".
        screen.findViewById(R.id.btnTravel).performClick();
        choose("Bike");
        screen.findViewById(R.id.action_save).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.expensex_saved), ShadowToast.getTextOfLatestToast());

        ListView claims = (ListView) screen.findViewById(R.id.listExp);
        // Exactly one saved claim must be listed; its row total of 370 is 120 plus 250.
        assertEquals(1, claims.getAdapter().getCount());
        View row = claims.getAdapter().getView(0, null, claims);
        assertEquals(screen.getString(R.string.total) + " : 370", text(row, R.id.lblTotal));

        // Nothing reaches the server on save alone; the claim shows up in the store only after the
        // sync alarm has run.
        fireSyncAlarm();
        List<JSONObject> sent = server.store().list("expenses", "rep1");
        assertEquals(1, sent.size());
        JSONObject claim = sent.get(0);
        assertEquals(today("yyyy-MM-dd"), claim.getString("reportDate"));
        assertEquals("Bike", claim.getString("travelMode"));
        JSONArray heads = claim.getJSONArray("expenseDetails");
        assertEquals(2, heads.length());
        // The heads may arrive in either order, so each is matched by its name: "Travel" must
        // carry 120, and any other head 250.
        for (int i = 0; i < 2; i++) {
            JSONObject head = heads.getJSONObject(i);
            assertEquals("Travel".equals(head.getString("expenseName")) ? 120 : 250, head.getInt("value"));
        }
    }

    /**
     * The setting goes into the server store before login, so it is already in place when the
     * session starts.
     */
    @Test
    public void claimWithoutTheBillTheCompanyAsksForIsRefused() throws Exception {
        server.store().settings().put("expensesAttachment", true);
        MainActivity main = login("rep1", "rep123");
        ExpenseActivity screen = open(main, R.string.expenses);
        screen.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
        amount(screen, "Mobile", "300");
        screen.findViewById(R.id.action_save).performClick();
        // The refusal must leave the local expense table empty and the expense fragment still on
        // screen, so the form is not closed.
        assertEquals("Please add expenses bill !!", ShadowToast.getTextOfLatestToast());
        assertTrue(app.getDbService(1).getAllExpense().isEmpty());
        assertTrue(screen.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof DcrExpenseFragment);
    }

    /**
     * Seeds one pending claim for the rep (one Food head of 250, distance 40), then has the
     * manager review it in the monthly report, edit and approve it.
     */
    @Test
    public void managerApprovesAReporteesClaimAndTheReportShowsIt() throws Exception {
        server.store().add("expenses", "rep1", new JSONObject().put("reportDate", today("yyyy-MM-dd"))
                .put("remark", "Kothrud calls").put("distanceClaim", 40).put("travelMode", "Bike").put("localId", "1")
                .put("expenseDetails", new JSONArray().put(new JSONObject().put("expenseId", "2").put("expenseName", "Food").put("value", 250))));
        MainActivity main = login("manager1", "mgr123");
        // Each tap that starts an activity is followed by getNextStartedActivity, which takes the
        // intent Robolectric recorded, and start builds the activity from it.
        main.findViewById(R.id.bottomBar_reports).performClick();
        ReportsActivity reports = start(shadowOf(app).getNextStartedActivity());
        tapItem((ListView) reports.findViewById(R.id.lstReport), reports.getString(R.string.expense_report));
        ExpenseReportActivity report = start(shadowOf(app).getNextStartedActivity());
        report.findViewById(R.id.btnUserFilter).performClick();
        choose("Arjun Patil");
        report.findViewById(R.id.btnMonth).performClick();
        // Picks the first month the dialog offers.
        chooseAt(0);
        ListView days = (ListView) report.findViewById(R.id.lstExpense);
        // The report loads asynchronously, so the test waits until more than one day row exists
        // before searching for the claimed day.
        waitFor(() -> days.getAdapter().getCount() > 1);
        int at = rowOf(days, R.id.lblExpTa);
        assertEquals("Pending", text(days.getAdapter().getView(at, null, days), R.id.lblStatus));
        // The row shows the TA that the app computed for the seeded claim, 140, with no space
        // after the colon.
        assertEquals(report.getString(R.string.ta) + ":140", text(days.getAdapter().getView(at, null, days), R.id.lblExpTa));

        shadowOf(days).performItemClick(at);
        ExpenseDetailActivity detail = start(shadowOf(app).getNextStartedActivity());
        waitFor(() -> detail.findViewById(R.id.ll_main).getVisibility() == View.VISIBLE);
        // The second child of the second expense row shows 390, which equals the 140 TA plus the
        // 250 Food head.
        assertEquals("390", ((TextView) ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.ll_expenses)).getChildAt(1)).getChildAt(1)).getText().toString());
        detail.findViewById(R.id.btn_edit).performClick();
        // Edit must enable the DA field before it can be overwritten with 150.
        assertTrue(detail.findViewById(R.id.txt_da).isEnabled());
        ((EditText) detail.findViewById(R.id.txt_da)).setText("150");
        detail.findViewById(R.id.btn_approve).performClick();
        waitFor(detail::isFinishing);
        // The approval is checked on the server: status 2 and the edited DA of 150.
        JSONObject claim = server.store().list("expenses", "rep1").get(0);
        assertEquals(2, claim.getInt("status"));
        assertEquals(150, claim.getInt("da"));

        // Searching again refreshes the report; the wait ends only once the claimed day's status
        // reads "Approve".
        report.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> days.getAdapter().getCount() > 1 && "Approve".equals(text(days.getAdapter().getView(rowOf(days, R.id.lblExpTa), null, days), R.id.lblStatus)));
    }

    /**
     * The rep creates a request running from two to four days ahead, with Pune as the place and a
     * Travel expense of 1500, then finds it in the list and reopens it.
     */
    @Test
    public void travelRequestIsCreatedListedAndOpened() throws Exception {
        MainActivity main = login("rep1", "rep123");
        TRFActivity list = open(main, R.string.travel);
        list.findViewById(R.id.fab_button).performClick();
        TravelAllowanceActivity request = start(shadowOf(app).getNextStartedActivity());
        request.findViewById(R.id.btn_frm).performClick();
        pickDate(2);
        request.findViewById(R.id.btn_to).performClick();
        pickDate(4);
        shadowOf(request).clickMenuItem(R.id.action_add_place);
        AlertDialog places = ShadowAlertDialog.getLatestAlertDialog();
        // The Pune row is clicked by its index among the dialog's items, and the positive button
        // confirms the choice.
        shadowOf(places.getListView()).performItemClick(items(places).indexOf("Pune"));
        places.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(request).clickMenuItem(R.id.action_add_expense);
        choose("Travel");
        // The amount entry is a dialog fragment found by its "trfExpense" tag; its own Save button
        // closes it.
        DialogFragment amount = (DialogFragment) request.getSupportFragmentManager().findFragmentByTag("trfExpense");
        ((EditText) amount.getDialog().findViewById(R.id.txtAmount)).setText("1500");
        amount.getDialog().findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Pune", text(request, R.id.txt_place));
        ((EditText) request.findViewById(R.id.txtPurpose)).setText("Distributor meet");
        ((EditText) request.findViewById(R.id.txt_advance_amount)).setText("2000");
        request.findViewById(R.id.btnSave).performClick();
        // Saving finishes the activity, so the wait ensures the request was sent before the store
        // is read.
        waitFor(request::isFinishing);

        JSONObject saved = server.store().list("trf", "rep1").get(0);
        assertEquals("Distributor meet", saved.getString("purpose"));
        assertEquals("Pune", saved.getJSONArray("cities").getJSONObject(0).getString("value"));
        // getDouble with a delta of 0 requires exactly 1500.
        assertEquals(1500, saved.getJSONArray("expenses").getJSONObject(0).getDouble("amount"), 0);

        list.findViewById(R.id.btnSearch).performClick();
        ListView rows = (ListView) list.findViewById(R.id.lstTrf);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Pune", text(row, R.id.txtCity));
        assertEquals(list.getString(R.string.pending), text(row, R.id.txtStatus));
        shadowOf(rows).performItemClick(0);
        TravelAllowanceActivity opened = start(shadowOf(app).getNextStartedActivity());
        waitFor(() -> "Distributor meet".equals(text(opened, R.id.txtPurpose)));
        // When the owner opens their own request, the Approve button stays hidden.
        assertEquals(View.GONE, opened.findViewById(R.id.btnApprove).getVisibility());
    }

    @Test
    public void managerApprovesAReporteesTravelRequest() throws Exception {
        // The manager tests read back the same object that add returned, so they depend on the
        // store updating that object in place rather than replacing it.
        JSONObject asked = askForTravel();
        TravelAllowanceActivity request = openAsManager();
        // In the manager's view Save is hidden and Approve is shown.
        assertEquals(View.GONE, request.findViewById(R.id.btnSave).getVisibility());
        request.findViewById(R.id.btnApprove).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        EditText advance = (EditText) dialog.findViewById(R.id.txt_advance_approve);
        // The approve dialog is prefilled with the requested advance, printed as a double, hence
        // "2000.0" rather than "2000".
        assertEquals("2000.0", advance.getText().toString());
        advance.setText("1500");
        ((EditText) dialog.findViewById(R.id.txt_reason)).setText("Half in advance");
        dialog.findViewById(R.id.txt_submit).performClick();
        waitFor(request::isFinishing);
        // Approval gives status 2, the edited advance of 1500, and a first remark holding the
        // manager's name and reason.
        assertEquals(2, asked.getInt("status"));
        assertEquals(1500, asked.getDouble("advanceApproved"), 0);
        JSONObject remark = asked.getJSONArray("remarks").getJSONObject(0);
        assertEquals("Meera Nair", remark.getString("user"));
        assertEquals("Half in advance", remark.getString("remark"));
    }

    @Test
    public void managerRejectsAReporteesTravelRequestWithARemark() throws Exception {
        JSONObject asked = askForTravel();
        TravelAllowanceActivity request = openAsManager();
        request.findViewById(R.id.btnReject).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The reject dialog hides the advance field, and rejecting gives status 1 with no
        // advanceApproved key at all.
        assertEquals(View.GONE, dialog.findViewById(R.id.txt_advance_approve).getVisibility());
        ((EditText) dialog.findViewById(R.id.txt_reason)).setText("Meet can be held online");
        dialog.findViewById(R.id.txt_submit).performClick();
        waitFor(request::isFinishing);
        assertEquals(1, asked.getInt("status"));
        assertFalse(asked.has("advanceApproved"));
        assertEquals("Meet can be held online", asked.getJSONArray("remarks").getJSONObject(0).getString("remark"));
    }

    @Test
    public void removingAnExpenseOfAnOpenedTravelRequestLowersTheTotal() throws Exception {
        // Putting the expenses on the returned object changes the stored request, because the
        // store holds that same object.
        askForTravel().put("expenses", new JSONArray()
                .put(new JSONObject().put("expId", 1).put("label", "Travel").put("amount", 1500))
                .put(new JSONObject().put("expId", 2).put("label", "Food").put("amount", 400)));
        MainActivity main = login("rep1", "rep123");
        TRFActivity list = open(main, R.string.travel);
        list.findViewById(R.id.btnSearch).performClick();
        ListView rows = (ListView) list.findViewById(R.id.lstTrf);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        shadowOf(rows).performItemClick(0);
        TravelAllowanceActivity request = start(shadowOf(app).getNextStartedActivity());
        ViewGroup expenses = (ViewGroup) request.findViewById(R.id.lyExpense);
        // Expense rows are added after the request loads, so the test waits for both before
        // removing the first one.
        waitFor(() -> expenses.getChildCount() == 2);
        expenses.getChildAt(0).findViewById(R.id.btnRemove).performClick();
        assertEquals(1, expenses.getChildCount());
        // Removing the 1500 Travel row leaves only Food, so the total drops from 1900 to 400,
        // shown with two decimals.
        assertEquals("Total: 400.00", text(request, R.id.tv_total));
    }

    /** rep1's pending request for a trip to Mumbai in three days, with an advance of 2000. */
    private JSONObject askForTravel() throws Exception {
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_YEAR, 3);
        // Both dates use the yyyyMMdd form and fall on the same day, so the trip lasts a single
        // day; status 0 is the pending state that the manager tests start from.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(from.getTime());
        return server.store().add("trf", "rep1", new JSONObject().put("fromDate", day).put("toDate", day)
                .put("purpose", "Distributor meet").put("status", 0).put("advanceRequested", 2000.0).put("expBusiness", 0)
                .put("cities", new JSONArray().put(new JSONObject().put("id", 12).put("value", "Mumbai")))
                .put("expenses", new JSONArray()).put("remarks", new JSONArray()));
    }

    /** The manager lists Arjun Patil's travel requests and opens the one there is. */
    private TravelAllowanceActivity openAsManager() {
        MainActivity main = login("manager1", "mgr123");
        TRFActivity list = open(main, R.string.travel);
        list.findViewById(R.id.btnUserFilter).performClick();
        choose("Arjun Patil");
        list.findViewById(R.id.btnSearch).performClick();
        ListView rows = (ListView) list.findViewById(R.id.lstTrf);
        // The filter and search must leave exactly one request, so position 0 is the seeded one.
        waitFor(() -> rows.getAdapter().getCount() == 1);
        shadowOf(rows).performItemClick(0);
        TravelAllowanceActivity request = start(shadowOf(app).getNextStartedActivity());
        // Waiting until Approve shows ensures that callers act on a loaded request.
        waitFor(() -> request.findViewById(R.id.btnApprove).getVisibility() == View.VISIBLE);
        return request;
    }

    /** Types an amount into the expense head with that name. */
    private static void amount(Activity screen, String head, String value) {
        ViewGroup heads = (ViewGroup) screen.findViewById(R.id.layExpense);
        for (int i = 0; i < heads.getChildCount(); i++) {
            TextInputLayout field = (TextInputLayout) heads.getChildAt(i).findViewById(R.id.txtExp);
            // String.valueOf turns a missing hint into "null", which never matches a real head
            // name, so such rows are skipped.
            if (head.equals(String.valueOf(field.getHint()))) {
                ((EditText) heads.getChildAt(i).findViewById(R.id.txtExpValue)).setText(value);
                return;
            }
        }
        // The error names the head, so a renamed or missing head fails the test with a clear
        // message.
        throw new AssertionError("no expense head " + head);
    }

    /**
     * Clicks the first entry whose label matches. IdValue items are compared by getValue, and any
     * other item by its string form.
     */
    private static void tapItem(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if ((item instanceof IdValue ? ((IdValue) item).getValue() : String.valueOf(item)).equals(label)) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    /**
     * The list keeps the adapter's order, so an indexOf on it gives the position to click.
     */
    private static List<String> items(AlertDialog dialog) {
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            out.add(String.valueOf(dialog.getListView().getAdapter().getItem(i)));
        }
        return out;
    }

    /** Picks the item with that text in the newest list dialog. */
    private static void choose(String item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        int at = items(dialog).indexOf(item);
        // On failure, the message lists every item the dialog offered.
        assertTrue(item + " not in " + items(dialog), at >= 0);
        shadowOf(dialog.getListView()).performItemClick(at);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Clicks by position when the label is not known in advance, then idles the looper so the
     * choice takes effect.
     */
    private static void chooseAt(int at) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(at);
        ShadowLooper.idleMainLooper();
    }

    /** Sets the newest date picker to today plus some days and confirms it. */
    private static void pickDate(int daysAhead) {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls over month and year ends; for example, January 30 plus 2 gives
        // February 1, passed as month 1 because both Calendar and updateDate count months from 0.
        c.add(Calendar.DAY_OF_YEAR, daysAhead);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The position of the first row whose view shows text in the given field (a day with a claim). */
    private static int rowOf(ListView list, int field) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows with a null item are skipped, as are rows whose field renders empty, so the
            // first day that carries a claim is returned.
            if (item != null && !text(list.getAdapter().getView(i, null, list), field).isEmpty()) {
                return i;
            }
        }
        throw new AssertionError("no row with a claim");
    }

    private static String text(View row, int id) {
        // A missing view or one that is not a TextView makes this throw, which fails the calling
        // test.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Runs the sync the app's 15-minute alarm starts. */
    private void fireSyncAlarm() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The PendingIntent of the next scheduled alarm is sent directly, and only then are the
        // syncs it started run, so the server has the data before the caller reads the store.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        runStartedSyncs();
    }
}
