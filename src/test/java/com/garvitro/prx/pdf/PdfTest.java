/*
 * Drives the app's screens to share a daily visit report and an order summary, then checks the PDF
 * that the share carries. Each test builds its data through the UI with visit and pickParty, using
 * login, open, start and waitFor from AppRun. It then triggers the share, and shared takes the
 * chooser intent and reads the attached file's bytes from external storage. pdfText checks the
 * file's cross-reference table and page tree and returns every shown string, one per line, for the
 * assertions to search.
 */
package com.garvitro.prx.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.AppRun;
import com.garvitro.prx.R;
import com.garvitro.prx.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs under Robolectric, so each click and looper idle happens on the test thread and the shadows
 * record the started intents.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfTest extends AppRun {

    @Test
    public void sharedDailyReportHoldsBothVisitsWithTheirProducts() throws Exception {
        // rep1's visit screen, where both visits are recorded through the same activity.
        Activity dcr = open(login("rep1", "rep123"), R.string.visits);
        visit(dcr, "Doctor", "Kulkarni", "Cardiomax 10", "5");
        visit(dcr, "Doctor", "Joshi", "Glucosafe 500", "3");
        // The first row of the visit list is selected before sharing, yet both visits must appear
        // in the PDF, so the report covers more than that row.
        shadowOf((ListView) dcr.findViewById(R.id.listdcr)).performItemClick(0);
        // Runs the work posted by the click, so the share menu item acts on the selected state.
        ShadowLooper.idleMainLooper();
        shadowOf(dcr).clickMenuItem(R.id.action_share);

        String text = pdfText(shared("Daily Report"));
        // pdfText puts each shown string on its own line, so the doctor's name and the product
        // line can be matched as separate substrings.
        assertTrue(text, text.contains("Dr. Anil Kulkarni") && text.contains("Cardiomax 10 Sample 5"));
        assertTrue(text, text.contains("Dr. Sunita Joshi") && text.contains("Glucosafe 500 Sample 3"));
        // The count line must agree with the two visits saved above.
        assertTrue(text, text.contains("Total visits: 2"));
    }

    @Test
    public void sharedOrderHoldsItsLinesAndTotal() throws Exception {
        MainActivity main = login("rep1", "rep123");
        Activity list = open(main, R.string.order_list);
        list.findViewById(R.id.action_button).performClick();
        Intent search = shadowOf(list).getNextStartedActivityForResult().intent;
        Activity parties = start(search);
        pickParty(parties, "CHEMIST", "Wellness Chemist");
        shadowOf(list).receiveResult(search, Activity.RESULT_OK, shadowOf(parties).getResultIntent());
        // The order screen is the next activity the list starts once it has the chosen party.
        Activity order = start(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        addProduct(order, "orderproduct", "Cardiomax 10", "10");
        addProduct(order, "orderproduct", "Glucosafe 500", "20");
        order.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
        // the cart saves a new visit order and asks for a daily report (its share does the same), so the
        // order is shared once saved, from the order list
        order.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
        // Declining the dialog that the second press raises leaves the order saved, so it can be
        // shared from the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ListView orders = (ListView) open(main, R.string.order_list).findViewById(R.id.lstorder);
        // The test relies on the order saved above being at position 1 of the reopened list.
        shadowOf(orders).performItemClick(1);
        Activity saved = start(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        shadowOf(saved).clickMenuItem(R.id.action_share);

        String text = pdfText(shared("Order Summary"));
        assertTrue(text, text.contains("Party: Wellness Chemist"));
        // Each table cell is a separate shown string, and empty cells give blank lines: name,
        // pack, quantity, an empty cell, rate, an empty cell, amount. Quantity 10 at 85.50 gives
        // 855.00.
        assertTrue(text, text.contains("Cardiomax 10\n10x10\n10\n\n85.50\n\n855.00\n"));
        // Quantity 20 at 42.00 gives 840.00.
        assertTrue(text, text.contains("Glucosafe 500\n10x15\n20\n\n42.00\n\n840.00\n"));
        // The totals add the lines: 10 + 20 = 30 units and 855.00 + 840.00 = 1,695.00, with a
        // grouping comma.
        assertTrue(text, text.contains("Total\n30\n\n1,695.00\n"));
    }

    /** The share sheet's intent: its subject and the PDF it carries, read through the app's FileProvider. */
    private byte[] shared(String subject) throws Exception {
        // The one-element array lets the lambda keep the intent that it pulls.
        Intent[] chooser = new Intent[1];
        // Each poll consumes the next started activity, so any intents started before the chooser
        // are dropped until a chooser appears or waitFor gives up.
        waitFor(() -> (chooser[0] = shadowOf(app).getNextStartedActivity()) != null && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        // The chooser wraps the actual send intent in EXTRA_INTENT, which carries the type,
        // subject and stream.
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        assertEquals(subject, share.getStringExtra(Intent.EXTRA_SUBJECT));
        // the app's FileProvider hands out files of external storage under "external"
        String path = ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().substring("/external/".length());
        // The remainder of the URI path is taken as a path relative to the external storage
        // directory.
        return Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), path).toPath());
    }

    /**
     * Checks the file's PDF structure (header, an xref entry at each object, page tree, trailer) and returns the
     * text its pages show; PDFWriter writes page streams unfiltered, so the Tj strings are read as they stand.
     */
    private static String pdfText(byte[] bytes) {
        // ISO-8859-1 maps each byte to exactly one char, so string indices equal the byte offsets
        // that the xref table records.
        String pdf = new String(bytes, StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-1.4\n"));
        // The trailer must end the file exactly ($). It captures the object count (/Size) and the
        // byte offset of the xref table (startxref).
        Matcher trailer = Pattern.compile("trailer\n<< /Size (\\d+) /Root 1 0 R >>\nstartxref\n(\\d+)\n%%EOF\n$").matcher(pdf);
        assertTrue(trailer.find());
        int size = Integer.parseInt(trailer.group(1)), xref = Integer.parseInt(trailer.group(2));
        // startxref must point at the xref keyword, followed by a single subsection that starts at
        // object 0 and has Size entries.
        assertTrue(pdf.startsWith("xref\n0 " + size + "\n", xref));
        // After the split, entries[0] is "xref", entries[1] is the subsection header and
        // entries[2] is object 0's free entry, so object i's entry is entries[2 + i]. For object 3
        // that is entries[5], whose first 10 characters are its byte offset.
        String[] entries = pdf.substring(xref).split("\n");
        // Object 0 is the free-list head and has no object body, so checking starts at 1.
        for (int i = 1; i < size; i++)
            assertTrue(pdf.startsWith(i + " 0 obj\n", Integer.parseInt(entries[2 + i].substring(0, 10))));
        // Object 1 must be the catalog, and it must name object 2 as the page tree that the page
        // check below relies on.
        assertTrue(pdf.startsWith("1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>", Integer.parseInt(entries[3].substring(0, 10))));
        Matcher pages = Pattern.compile("/Type /Pages /Kids \\[ ((?:\\d+ 0 R )+)\\] /Count (\\d+)").matcher(pdf);
        assertTrue(pages.find());
        int count = Integer.parseInt(pages.group(2));
        assertTrue(count > 0);
        // Counts the page objects whose parent is object 2 by splitting on that marker. The file
        // ends with %%EOF, so the last piece is never empty and split drops nothing.
        assertEquals(count, pdf.split("/Type /Page /Parent 2 0 R").length - 1);
        StringBuilder text = new StringBuilder();
        // Matches a parenthesised string followed by " Tj". Inside it, a backslash and the
        // character after it are taken as a pair, so an escaped ")" does not end the match.
        Matcher shown = Pattern.compile("\\(((?:\\\\.|[^\\\\)])*)\\) Tj").matcher(pdf);
        while (shown.find())
            text.append(shown.group(1).replaceAll("\\\\(.)", "$1")).append('\n');
        return text.toString();
    }

    /** From the visit list, as DcrTest records one: a field work visit to the party, one product sampled, saved. */
    private void visit(Activity dcr, String partyType, String party, String product, String sample) {
        // The action button opens a dialog that lists the work types.
        dcr.findViewById(R.id.action_button).performClick();
        AlertDialog works = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < works.getListView().getCount(); i++)
            if ("Field Work".equals(String.valueOf(works.getListView().getItemAtPosition(i))))
                shadowOf(works.getListView()).performItemClick(i);
        ShadowLooper.idleMainLooper();
        Intent search = shadowOf(dcr).getNextStartedActivityForResult().intent;
        Activity s = start(search);
        ShadowLooper.idleMainLooper();
        ((EditText) s.findViewById(R.id.txtSearch)).setText(party);
        pickParty(s, partyType, null);
        // Passes the search's result code and intent back to the visit screen, as the system would
        // on return.
        shadowOf(dcr).receiveResult(search, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        ShadowLooper.idleMainLooper();
        ((LinearLayout) dcr.findViewById(R.id.layProduct)).getChildAt(0).findViewById(R.id.btn_light).performClick();
        ShadowLooper.idleMainLooper();
        ListView products = (ListView) dcr.findViewById(R.id.lstDocProducts);
        // The product adapter fills asynchronously; until it does, the loop below would find no
        // rows.
        waitFor(() -> products.getAdapter() != null && products.getAdapter().getCount() > 0);
        for (int i = 0; i < products.getAdapter().getCount(); i++)
            if (product.equals(((Cursor) products.getAdapter().getItem(i)).getString(1)))
                shadowOf(products).performItemClick(i);
        ShadowLooper.idleMainLooper();
        ((EditText) dcr.findViewById(R.id.txtSampleQty1)).setText(sample);
        // Save, followed by two more action-button presses; each press is followed by an idle so
        // that its posted work finishes before the next.
        dcr.findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
        dcr.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
        dcr.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** In the party search: the party type's tab, then the party of the name (or the only one found). */
    private void pickParty(Activity search, String partyType, String party) {
        ShadowLooper.idleMainLooper();
        // The party-type tabs are views added at run time; each tab's text is compared without
        // regard to case, so "Doctor" also matches "DOCTOR".
        ViewGroup types = (ViewGroup) search.findViewById(R.id.dynamicButtonLayout);
        for (int i = 0; i < types.getChildCount(); i++)
            if (partyType.equalsIgnoreCase(((TextView) types.getChildAt(i)).getText().toString()))
                types.getChildAt(i).performClick();
        ListView rows = (ListView) search.findViewById(R.id.lst_party);
        // Waits for rows. With no name given, it also waits until exactly one row remains, which
        // is the row the typed search narrowed to.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0 && (party != null || rows.getAdapter().getCount() == 1));
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Cursor c = (Cursor) rows.getAdapter().getItem(i);
            // Only the first_name column is compared, and the first row that matches is clicked.
            if (party == null || party.equals(c.getString(c.getColumnIndex("first_name")))) {
                shadowOf(rows).performItemClick(i);
                return;
            }
        }
        // Reached when no row matched the name, or when the list was empty.
        throw new AssertionError("no party " + party);
    }

}
