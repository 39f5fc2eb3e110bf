/*
 * Checks the e-detailing flow for one party. brochuresOf walks the dashboard, party search, the
 * party page and its E_DETAILING header button to reach the brochure list. The single test then
 * downloads a brochure, shares it by mail, opens it in the gallery and syncs the viewing record.
 * Each step is checked against the list row, the file on disk, the started intents, the local sync
 * queue and the fake server's store.
 */
package com.garvitro.prx.surveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.MainActivity;
import com.garvitro.prx.app.App;
import com.garvitro.prx.model.BrochureBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrochureTest extends AreaRun {

    /** Dashboard, Parties, the party's page, then E-detailing: the party's brochures. */
    private Activity brochuresOf(MainActivity main, String part) {
        Activity search = open(main, R.string.parties);
        // Idling lets the screen finish building before the search text is typed.
        ShadowLooper.idleMainLooper();
        ((EditText) search.findViewById(R.id.txtSearch)).setText(part);
        ListView list = (ListView) search.findViewById(R.id.lst_party);
        // Filtering is not immediate, so the test waits until the typed fragment narrows the list
        // to exactly one party.
        waitFor(() -> list.getAdapter().getCount() == 1);
        // performItemClick on the ListView itself, with the first row's view, fires the app's item
        // click listener as a tap would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity page = start(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        // The header's buttons are found by tag, not id.
        page.findViewById(R.id.lin_lay_header).findViewWithTag("E_DETAILING").performClick();
        return start(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void downloadedBrochureIsSharedAndItsViewingIsTracked() throws Exception {
        MainActivity main = login("rep1", "rep123");
        Activity screen = brochuresOf(main, "kulk");
        ListView list = (ListView) screen.findViewById(R.id.lstBrochure);
        // texts lists visible text views in layout order, so before any download the row's last
        // text is the not-downloaded label.
        assertEquals("[Cardiomax Detailing, Key messages for Cardiomax 10 (1), cardiomax.html, Not downloaded yet]",
                texts(list.getChildAt(0)).toString());

        tapRow(list, "Cardiomax Detailing");
        // A first tap on a brochure that is not on disk only starts the download and shows this
        // toast.
        assertEquals(screen.getString(R.string.download_started_please_check_in_some_time), ShadowToast.getTextOfLatestToast());
        // Running the started syncs performs the download the tap queued, so the file exists
        // afterwards.
        runStartedSyncs();
        BrochureBean brochure = app.getDbService(1).getBrochure().get(0);
        File file = new File(brochure.getBrochureFile().get(0).getLocalPath());
        // The local path must be the server's file name inside the brochure's own folder from
        // App.getBrochureDir.
        assertEquals(new File(App.getBrochureDir(app, brochure.getId()), "cardiomax.html"), file);
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("Atorvastatin 10 mg once daily"));
        // Advancing the main looper clock 30 seconds runs delayed main-thread tasks, after which
        // the row must no longer show the not-downloaded label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(texts(list.getChildAt(0)).contains("Not downloaded yet"));

        // Ticking the row's first check box selects this brochure for sharing.
        nth(list, CheckBox.class, 0).performClick();
        shadowOf(screen).clickMenuItem(R.id.action_share);
        // The share starts a wrapper intent; the mail intent is the one carried in its
        // EXTRA_INTENT.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Dear Dr. Anil Kulkarni,"));
        ArrayList<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, attached.size());
        assertTrue(attached.get(0).toString().endsWith("/cardiomax.html"));

        // Once downloaded, the same tap opens the brochure for a result instead of downloading
        // again.
        tapRow(list, "Cardiomax Detailing");
        Intent show = shadowOf(screen).getNextStartedActivityForResult().intent;
        AppCompatActivity gallery = start(show);
        // The title shows position over total, then the file name.
        assertEquals("1/1  cardiomax.html", gallery.getSupportActionBar().getTitle().toString());
        WebView page = nth(gallery.findViewById(R.id.pager), WebView.class, 0);
        // The web view loads the local file's uri, not a server address.
        assertEquals(Uri.fromFile(file).toString(), shadowOf(page).getLastLoadedUrl());
        gallery.onBackPressed();
        // The gallery's result is passed back by hand; after it, exactly one brochureTracking
        // entry must be queued.
        shadowOf(screen).receiveResult(show, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        assertEquals(1, queued("brochureTracking").size());

        // After syncing, the server holds one record tying brochure 1 to party 1001, and the local
        // queue is empty again.
        syncNow(main);
        List<JSONObject> viewed = server.store().list("brochuretracking", "rep1");
        assertEquals(1, viewed.size());
        assertEquals(1, viewed.get(0).getInt("brochureId"));
        assertEquals(1001, viewed.get(0).getInt("partyId"));
        assertTrue(queued("brochureTracking").isEmpty());
    }
}
