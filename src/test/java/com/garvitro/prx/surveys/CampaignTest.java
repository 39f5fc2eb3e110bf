/*
 * Tests campaign submission and the my-campaigns report. On the submit screen a tapped campaign
 * and the action button switch to its party list, and a second press saves the selection. The
 * first test follows a saved selection through syncNow to the server and back into the campaign's
 * status. The second checks the party limits. The third covers grouping, search and adding a
 * doctor through the mycampaign dialog fragment, including the activity being recreated while that
 * save is held on a paused executor.
 */
package com.garvitro.prx.surveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.MainActivity;
import com.garvitro.prx.activity.MyCampaignActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CampaignTest extends AreaRun {

    /** Dashboard, Submit campaign, the campaign, then its add button: the party picker. */
    private Activity pickPartiesFor(MainActivity main, String campaign) {
        Activity screen = open(main, R.string.submit_campaign);
        tapRow((ListView) screen.findViewById(R.id.lst_campaign), campaign);
        // The same action button switches the screen from the campaign list to the party picker;
        // idling lets that switch finish.
        screen.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void partiesWithinTheLimitsReachTheServer() throws Exception {
        MainActivity main = login("rep1", "rep123");
        Activity screen = open(main, R.string.submit_campaign);
        ListView campaigns = (ListView) screen.findViewById(R.id.lst_campaign);
        // The first row shows title, description, the party limits of 2 to 10, and the status
        // before submission.
        assertEquals("[Heart Health Month, Detail Cardiomax to cardiologists and physicians, Min 2 - Max 10, Created]",
                texts(campaigns.getChildAt(0)).toString());
        tapRow(campaigns, "Heart Health Month");
        // Tapping a campaign leaves lst_campaign holding just that one row.
        assertEquals(1, ((ListView) screen.findViewById(R.id.lst_campaign)).getAdapter().getCount());
        screen.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
        // One party is already counted when the picker opens; tapping a second raises the count to
        // 2, the minimum the row showed.
        assertEquals(" Selected :1", text(screen, R.id.selectedPartyCount));
        tapRow((ListView) screen.findViewById(R.id.lst_party), "Dr. Sunita Joshi (B)");
        assertEquals(" Selected :2", text(screen, R.id.selectedPartyCount));
        // The second press of the action button saves the selection, which then shows as a second
        // row.
        screen.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Heart Health Month Saved !!", ShadowToast.getTextOfLatestToast());
        ListView saved = (ListView) screen.findViewById(R.id.lst_campaign);
        assertEquals(2, saved.getAdapter().getCount());

        // Syncing sends the saved selection; exactly one record for campaign 1 and userId 102 must
        // arrive.
        syncNow(main);
        List<JSONObject> sent = server.store().list("campaignuser", "rep1");
        assertEquals(1, sent.size());
        assertEquals(1, sent.get(0).getInt("campaignId"));
        assertEquals(102, sent.get(0).getInt("userId"));
        String parties = sent.get(0).getJSONArray("parties").toString();
        // The order of the parties array is not fixed, so both orders of 1001 and 1002 pass.
        assertTrue(parties, parties.equals("[1001,1002]") || parties.equals("[1002,1001]"));
        assertTrue(queued("campaignuser").isEmpty());
        // Reopening the screen shows the campaign as Submitted after the server took it.
        campaigns = (ListView) open(main, R.string.submit_campaign).findViewById(R.id.lst_campaign);
        assertTrue(texts(campaigns.getChildAt(0)).contains("Submitted"));
    }

    @Test
    public void selectionOutsideTheLimitsIsRefusedWithItsMessage() {
        MainActivity main = login("rep1", "rep123");
        Activity screen = pickPartiesFor(main, "Diabetes Care Drive");
        ListView parties = (ListView) screen.findViewById(R.id.lst_party);
        // Two taps exceed this campaign's maximum of one; tapping both again later deselects them,
        // so the second save has none and trips the minimum instead.
        tapRow(parties, "Dr. Anil Kulkarni (A)");
        tapRow(parties, "Dr. Sunita Joshi (B)");
        screen.findViewById(R.id.action_button).performClick();
        assertEquals("Campaign can have 1 Client", dialogMessage());
        // The first message dialog is closed before the list is tapped again.
        ShadowDialog.getLatestDialog().dismiss();

        tapRow(parties, "Dr. Anil Kulkarni (A)");
        tapRow(parties, "Dr. Sunita Joshi (B)");
        screen.findViewById(R.id.action_button).performClick();
        assertEquals("Campaign must have 1 Client.", dialogMessage());
        // Neither refused save queued anything or stored selected users under id 2.
        assertTrue(queued("campaignuser").isEmpty());
        assertTrue(app.getDbService(1).getSelectedUsers(2L).isEmpty());
    }

    @Test
    public void myCampaignsAreGroupedSearchedAndADoctorIsAdded() throws Exception {
        MainActivity main = login("rep1", "rep123");
        // The report is reached through the bottom bar, then the campaign row of the reports list.
        main.findViewById(R.id.bottomBar_reports).performClick();
        Activity reports = start(shadowOf(app).getNextStartedActivity());
        tapRow((ListView) reports.findViewById(R.id.lstReport), main.getString(R.string.campaign));
        MyCampaignActivity screen = start(shadowOf(app).getNextStartedActivity());
        ListView list = (ListView) screen.findViewById(R.id.listdcr);
        // The list fills asynchronously, so the test waits for its single row before reading it.
        waitFor(() -> list.getAdapter().getCount() == 1);
        ShadowLooper.idleMainLooper();
        // The row shows the doctor, the campaign and the speciality.
        assertTrue(texts(list).toString(), texts(list).containsAll(List.of("Dr. Anil Kulkarni", "Heart Health Month", "Speciality: Cardiologist")));

        shadowOf(screen).clickMenuItem(R.id.action_filter);
        pick(1);
        // After the filter menu's second item, the first texts are the doctor's name in upper case
        // as a group header, then the row's own name.
        assertEquals("[DR. ANIL KULKARNI, Dr. Anil Kulkarni]", texts(list).subList(0, 2).toString());
        ((EditText) screen.findViewById(R.id.searchFilter)).setText("diabetes");
        ShadowLooper.idleMainLooper();
        // A search that matches no campaign empties the list; the text is cleared again so the add
        // below sees every row.
        assertEquals(0, list.getAdapter().getCount());
        ((EditText) screen.findViewById(R.id.searchFilter)).setText("");

        // Start and end are 3 and 10 days from now, so both lie in the future.
        Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
        start.add(Calendar.DAY_OF_YEAR, 3);
        end.add(Calendar.DAY_OF_YEAR, 10);
        addCampaign(screen, "Dr. Kavita Rao", start, end).findViewById(R.id.btnSave).performClick();
        // The save does not finish at once, so the test waits for the second row.
        waitFor(() -> list.getAdapter().getCount() == 2);

        List<JSONObject> added = server.store().list("mycampaign", "rep1");
        assertEquals(1, added.size());
        assertEquals("Dr. Kavita Rao", added.get(0).getString("name"));
        assertEquals("Thyroid & Bone Awareness", added.get(0).getString("campaign"));
        // The server stores both dates as yyyyMMdd, so the expected values are formatted with that
        // pattern in Locale.US.
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        assertEquals(day.format(start.getTime()), added.get(0).getString("startdate"));
        assertEquals(day.format(end.getTime()), added.get(0).getString("enddate"));
        ShadowLooper.idleMainLooper();
        assertTrue(texts(list).toString(), texts(list).contains("Dr. Kavita Rao"));

        // re-created by the system (rotation) while its save is still on its way, the dialog drops the late
        // reply, and closes instead of crashing on its next save
        PausedExecutorService requests = new PausedExecutorService();
        // Routing AsyncTasks to the paused executor holds the second save until runAll, so the
        // recreate happens while it is outstanding.
        ShadowPausedAsyncTask.overrideExecutor(requests);
        addCampaign(screen, "Dr. Meera Nair", start, end).findViewById(R.id.btnSave).performClick();
        screen.recreate();
        ShadowLooper.idleMainLooper();
        // Running the held request now delivers its reply after the dialog's activity was
        // recreated.
        requests.runAll();
        ShadowLooper.idleMainLooper();
        // The held save still reached the server, making two records in all.
        assertEquals(2, server.store().list("mycampaign", "rep1").size());
        // No dialog with the doctor-name field may remain showing afterwards.
        assertNoDialogShows(R.id.lblDoctorName);
    }

    /** The add button (built hidden; its own click opens the dialog), then the filled form of the dialog. */
    private static View addCampaign(MyCampaignActivity screen, String doctor, Calendar start, Calendar end) {
        // nth counts the root itself, so index 0 is the action_button and index 1 is its first
        // descendant view, whose click opens the dialog.
        nth(screen.findViewById(R.id.action_button), View.class, 1).performClick();
        ShadowLooper.idleMainLooper();
        // Idling first lets the fragment transaction commit so the tag lookup finds the dialog.
        DialogFragment add = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("mycampaign");
        View form = add.getView();
        ((EditText) form.findViewById(R.id.lblDoctorName)).setText(doctor);
        ((EditText) form.findViewById(R.id.lblSpeciality)).setText("Endocrinologist");
        ((EditText) form.findViewById(R.id.lblCampaign)).setText("Thyroid & Bone Awareness");
        // The loop handles start then end: each date field opens a DatePickerDialog, which is set
        // to the given day and confirmed.
        for (Calendar day : new Calendar[]{start, end}) {
            form.findViewById(day == start ? R.id.ddStartDate : R.id.ddEndDate).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // Calendar.MONTH is zero-based, which is what updateDate expects, so it passes through
            // unchanged.
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        // The form is returned unsaved so the caller chooses when to press save.
        return form;
    }
}
