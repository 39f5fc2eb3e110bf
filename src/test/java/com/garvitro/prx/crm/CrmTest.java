/*
 * Tests a party's CRM, target, sales, stock-taking and competitor-analysis flows end to end, each
 * from a fresh login in the base class AppRun, tapping through screens as a user would. Screens
 * the app starts are taken from the shadow application's started-activity queue and launched with
 * start. Results are checked in the server's store and, for queued analysis rows, in the local
 * database. Product lists are backed by cursors, so the helpers find rows by cursor columns, and
 * dialogs are reached through their fragment tags. Many taps post work, so each is followed by
 * idling the main looper or by waitFor before the next read.
 */
package com.garvitro.prx.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.garvitro.prx.AppRun;
import com.garvitro.prx.R;
import com.garvitro.prx.activity.DcrActivity;
import com.garvitro.prx.activity.MainActivity;
import com.garvitro.prx.activity.PartyDetailActivity;
import com.garvitro.prx.activity.SearchActivity;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.activity.SyncService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CrmTest extends AppRun {

    @Test
    public void crmActivityWithProductsReachesServerAndIsListedOnThePartysCrmTab() throws Exception {
        MainActivity main = login("rep1", "rep123");
        // The search text picks party 1001, as the later mclId assertion shows.
        PartyDetailActivity page = openParty(main, "Doctor", "kulk");
        tab(page, R.string.CRM);
        View crm = page.findViewById(android.R.id.tabcontent);
        // The CRM tab shows txtNoData once its empty list has loaded, which is the signal to start
        // adding.
        waitFor(() -> crm.findViewById(R.id.txtNoData).getVisibility() == View.VISIBLE);
        crm.findViewById(R.id.btnAddCrm).performClick();
        Activity form = start(shadowOf(app).getNextStartedActivity());
        waitFor(() -> form.findViewById(R.id.txtCrmType) != null);
        // The form preselects "Sponsorship" as the type.
        assertEquals("Sponsorship", text(form, R.id.txtCrmType));
        form.findViewById(R.id.txtProducts).performClick();
        ShadowLooper.idleMainLooper();
        ListView products = (ListView) form.findViewById(R.id.lstDocProducts);
        waitFor(() -> products.getAdapter().getCount() > 0);
        clickProduct(products, "Cardiomax 10");
        // Choosing a product opens the "crmproduct" dialog fragment, where 10 packs are entered.
        Dialog packs = dialog(form, "crmproduct");
        ((EditText) packs.findViewById(R.id.txtQty)).setText("10");
        packs.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
        form.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
        // The form computes the expected business from the chosen products. 10 packs of Cardiomax
        // 10 give 855, and the same 855 is sent as the activity's target.
        assertEquals("855", text(form, R.id.txtBusinessExpected));
        form.findViewById(R.id.txtProposal).performClick();
        pick("Patient camp");
        ((EditText) form.findViewById(R.id.txtCost)).setText("2000");
        ((EditText) form.findViewById(R.id.txtRemark)).setText("Camp at the clinic");
        form.findViewById(R.id.btnSave).performClick();
        waitFor(form::isFinishing);

        List<JSONObject> sent = server.store().list("crm", "rep1");
        assertEquals(1, sent.size());
        JSONObject activity = sent.get(0);
        assertEquals(1001, activity.getLong("mclId"));
        // Type and service are joined so a single assertion checks both fields.
        assertEquals("Sponsorship / Patient camp", activity.getString("type") + " / " + activity.getString("service"));
        assertEquals(855, activity.getDouble("target"), 0.001);
        assertEquals(2000, activity.getDouble("value"), 0.001);
        assertEquals(301, activity.getJSONArray("products").getJSONObject(0).getLong("productId"));
        assertEquals(10, activity.getJSONArray("products").getJSONObject(0).getInt("qty"));

        // A new page for the same party must list the saved activity with its type, service and
        // remark.
        PartyDetailActivity again = openParty(main, "Doctor", "kulk");
        tab(again, R.string.CRM);
        ListView list = (ListView) again.findViewById(R.id.lstCrm);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Sponsorship", text(row, R.id.lblCrmType));
        assertEquals("Patient camp", text(row, R.id.lblCrmService));
        assertEquals("Camp at the clinic", text(row, R.id.lblCrmRemark));
    }

    @Test
    public void targetSetForAProductReadsBackOnTheTargetViewAndATargetLeftEmptyIsRefused() throws Exception {
        // This party has id 1003, as the saved target shows. Its target view starts with two
        // products, the first at 120.
        PartyDetailActivity page = openParty(login("rep1", "rep123"), "Chemist", "wellness");
        page.findViewById(R.id.lin_lay_header).findViewWithTag("PARTY_TARGET").performClick();
        Activity targets = start(shadowOf(app).getNextStartedActivity());
        ListView view = (ListView) targets.findViewById(R.id.lstProducts);
        waitFor(() -> view.getAdapter().getCount() == 2);
        assertEquals("Target:120", text(view.getAdapter().getView(0, null, view), R.id.txtTarget));

        // The action button switches to a product picker with more than the two targeted products.
        // The list is looked up again because the view may have been replaced.
        targets.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
        ListView products = (ListView) targets.findViewById(R.id.lstProducts);
        waitFor(() -> products.getAdapter().getCount() > 2);
        clickProduct(products, "Dermacool Cream");
        Dialog packs = dialog(targets, "partytargetproduct");
        // Saving the pack dialog with no quantity and then saving the screen is refused with a
        // toast, and nothing reaches the "target" store.
        packs.findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
        targets.findViewById(R.id.action_button).performClick();
        assertEquals("No Records to Save", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().list("target").isEmpty());

        clickProduct(products, "Dermacool Cream");
        packs = dialog(targets, "partytargetproduct");
        ((EditText) packs.findViewById(R.id.txtQty)).setText("75");
        packs.findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
        targets.findViewById(R.id.action_button).performClick();
        // After 75 is saved, the target view shows three products, with Dermacool Cream at index
        // 1. The list is fetched inside the wait because it can be replaced.
        waitFor(() -> ((ListView) targets.findViewById(R.id.lstProducts)).getAdapter().getCount() == 3);
        ListView readBack = (ListView) targets.findViewById(R.id.lstProducts);
        View row = readBack.getAdapter().getView(1, null, readBack);
        assertEquals("Dermacool Cream", text(row, R.id.lblProductName));
        assertEquals("Target:75", text(row, R.id.txtTarget));
        JSONObject saved = server.store().list("target", "rep1").get(0);
        assertEquals(1003, saved.getLong("partyId"));
        // The target's month is the current month as yyyyMM.
        assertEquals(new SimpleDateFormat("yyyyMM", Locale.US).format(new Date()), saved.getString("month"));
    }

    @Test
    public void targetDialogReCreatedByTheSystemClosesInsteadOfCrashing() {
        PartyDetailActivity page = openParty(login("rep1", "rep123"), "Chemist", "wellness");
        page.findViewById(R.id.lin_lay_header).findViewWithTag("PARTY_TARGET").performClick();
        Activity targets = start(shadowOf(app).getNextStartedActivity());
        waitFor(() -> ((ListView) targets.findViewById(R.id.lstProducts)).getAdapter().getCount() == 2);
        targets.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
        ListView products = (ListView) targets.findViewById(R.id.lstProducts);
        waitFor(() -> products.getAdapter().getCount() > 2);
        clickProduct(products, "Dermacool Cream");
        // The activity is recreated while the product dialog is open. The test then expects no
        // dialog with the lyProducts layout to be showing.
        targets.recreate();
        ShadowLooper.idleMainLooper();
        assertNoDialogShows(R.id.lyProducts);
    }

    @Test
    public void salesEnteredForAMonthAreSentAndShowOnTheNextFetch() throws Exception {
        PartyDetailActivity page = openParty(login("rep1", "rep123"), "Chemist", "wellness");
        tab(page, R.string.SALES);
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        // Uses last month, formatted as "MMM yy", the way the month picker labels it.
        String month = new SimpleDateFormat("MMM yy", Locale.US).format(last.getTime());
        Activity sales = enterSales(page, month);
        clickProduct((ListView) sales.findViewById(R.id.lstDocProducts), "Cardiomax 10");
        Dialog packs = dialog(sales, "saleproduct");
        ((EditText) packs.findViewById(R.id.txtQty)).setText("40");
        ((EditText) packs.findViewById(R.id.txtClosingQty)).setText("12");
        packs.findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
        sales.findViewById(R.id.action_button).performClick();
        waitFor(sales::isFinishing);
        JSONObject sent = server.store().list("sales", "rep1").get(0);
        // 40 is entered as quantity and 12 as closing, but qty is sent as 28, that is 40 − 12. The
        // 12 goes as closingBal, and the month is last month as yyyyMM.
        assertEquals(new SimpleDateFormat("yyyyMM", Locale.US).format(last.getTime()) + " 301 28 12", sent.getString("month") + " "
                + sent.getLong("productId") + " " + sent.getInt("qty") + " " + sent.getInt("closingBal"));

        Activity again = enterSales(page, month);
        ListView products = (ListView) again.findViewById(R.id.lstDocProducts);
        // Reopening the same month must show the saved entry in the row: 40 entered, 28 sale, 12
        // closing.
        waitFor(() -> saleOf(products, "Cardiomax 10").contains("Sale :  0 / 40 / 28 / 12"));
    }

    @Test
    public void stockTakingConfirmsAPendingInvoiceFirstAndItsQuantityIsTheMonthsReceipt() throws Exception {
        MainActivity main = login("rep1", "rep123");
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        // Stores a delivered order for party 1005 from last month with invoice PI-9001 and two
        // products, under an empty user key. org.json accepts the single-quoted text.
        server.store().add("order", "", new JSONObject("{'partyId': 1005, 'status': 'Delivered', 'invoiceNo': 'PI-9001', 'orderDate': '"
                + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(last.getTime())
                + "', 'orderedProducts': [{'productId': 301, 'productName': 'Cardiomax 10', 'qty': 50},"
                + " {'productId': 303, 'productName': 'Venticlear Syrup', 'qty': 24}]}"));
        PartyDetailActivity page = openParty(main, "Stockist", "pune pharma");
        page.findViewById(R.id.lin_lay_header).findViewWithTag("TAKE_STOCK").performClick();
        Activity stock = start(shadowOf(app).getNextStartedActivity());
        waitFor(() -> stock.findViewById(R.id.lstInvoices) != null);
        ListView invoices = (ListView) stock.findViewById(R.id.lstInvoices);
        View invoice = invoices.getAdapter().getView(0, null, invoices);
        assertEquals("PI-9001", text(invoice, R.id.lblInvoiceNum));
        // Confirming the invoice asks for a month, given as last month's short name. The confirm
        // button then goes GONE and one invoiceconfirm row is sent.
        invoice.findViewById(R.id.btnConfirm).performClick();
        pick(new SimpleDateFormat("MMM", Locale.US).format(last.getTime()));
        waitFor(() -> invoices.getAdapter().getView(0, null, invoices).findViewById(R.id.btnConfirm).getVisibility() == View.GONE);
        assertEquals(1, server.store().list("invoiceconfirm", "rep1").size());

        stock.findViewById(R.id.btnContinue).performClick();
        ShadowLooper.idleMainLooper();
        pick(new SimpleDateFormat("MMM yy", Locale.US).format(last.getTime()));
        ListView products = (ListView) stock.findViewById(R.id.lstDocProducts);
        // Last month's stock entry now shows the invoice's 50 units of Cardiomax 10 as received:
        // "0 / 50 / 0 / 0".
        waitFor(() -> saleOf(products, "Cardiomax 10").contains("Sale :  0 / 50 / 0 / 0"));

        // Venticlear Syrup's price may change: 8 left, 10 ordered at 70; the order started on saving carries that rate
        clickProduct(products, "Venticlear Syrup");
        Dialog entry = dialog(stock, "saleproduct");
        ((EditText) entry.findViewById(R.id.txtClosingQty)).setText("8");
        ((EditText) entry.findViewById(R.id.txtOrderQty)).setText("10");
        ((EditText) entry.findViewById(R.id.txtOrderRate)).setText("70");
        entry.findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
        stock.findViewById(R.id.action_button).performClick();
        waitFor(stock::isFinishing);
        Activity order = next();
        // The 10 units ordered at rate 70 total 10 × 70 = 700.00 on the order screen that opens
        // after saving, which is taken through the base class's next().
        assertEquals("Amount:700.00", text(order, R.id.txtTotal));
    }

    @Test
    public void productsOfAVisitGoToCompetitorAnalysisAreQueuedAndUploaded() throws Exception {
        DcrActivity dcr = open(login("rep1", "rep123"), R.string.visits);
        ShadowLooper.idleMainLooper();
        dcr.findViewById(R.id.action_button).performClick();
        pick("Field Work");
        // Choosing Field Work starts the party search for a result. The test runs that
        // SearchActivity itself and passes its result code and intent back to the visit screen
        // with receiveResult.
        Intent search = shadowOf(dcr).getNextStartedActivityForResult().intent;
        SearchActivity s = start(search);
        ShadowLooper.idleMainLooper();
        ((EditText) s.findViewById(R.id.txtSearch)).setText("Kulkarni");
        ListView parties = (ListView) s.findViewById(R.id.lst_party);
        waitFor(() -> parties.getAdapter() != null && parties.getAdapter().getCount() == 1);
        shadowOf(parties).performItemClick(0);
        shadowOf(dcr).receiveResult(search, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        ShadowLooper.idleMainLooper();
        ((LinearLayout) dcr.findViewById(R.id.layProduct)).getChildAt(0).findViewById(R.id.btn_light).performClick();
        ShadowLooper.idleMainLooper();
        ListView products = (ListView) dcr.findViewById(R.id.lstDocProducts);
        waitFor(() -> products.getAdapter() != null && products.getAdapter().getCount() > 0);
        clickProduct(products, "Cardiomax 10");
        ((EditText) dcr.findViewById(R.id.txtSampleQty1)).setText("2");
        dcr.findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
        dcr.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) dcr.findViewById(R.id.txtVisitRemark)).setText("Uses a rival statin");

        shadowOf(dcr).clickMenuItem(R.id.actionCompetitive);
        // The competitive menu item asks for confirmation. After the positive button, the started
        // intents are skipped until the one for PartyDetailActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(app).getNextStartedActivity();
        while (!PartyDetailActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        start(next);
        ShadowLooper.idleMainLooper();
        // Exactly one ProductAnalysis row is queued locally. The sync uploads it as party 1001 and
        // product 301 and leaves the queue empty.
        assertEquals(1, app.getDbService(1).getObjectToSync("ProductAnalysis").size());
        new SyncImpl(app).startService(new Intent(app, SyncService.class));
        List<JSONObject> sent = server.store().list("productanalysis", "rep1");
        assertEquals(1, sent.size());
        assertEquals("1001 301", sent.get(0).getLong("partyId") + " " + sent.get(0).getLong("productId"));
        assertTrue(app.getDbService(1).getObjectToSync("ProductAnalysis").isEmpty());
    }

    @Test
    public void productAnalysisFromThePartysCompetitorTabIsQueuedAndUploaded() throws Exception {
        PartyDetailActivity page = openParty(login("rep1", "rep123"), "Doctor", "kulk");
        tab(page, R.string.COMPETITOR);
        View tab = page.findViewById(android.R.id.tabcontent);
        // The competitor tab first shows noData, which confirms it loaded empty before adding.
        waitFor(() -> tab.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        tab.findViewById(R.id.action_button).performClick();
        Activity analysis = start(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        ListView products = (ListView) analysis.findViewById(R.id.lstDocProducts);
        waitFor(() -> products.getAdapter().getCount() > 0);
        clickProduct(products, "Cardiomax 10");
        Dialog add = dialog(analysis, "dcrproduct");
        ((EditText) add.findViewById(R.id.txtCurrentQty)).setText("40");
        ((EditText) add.findViewById(R.id.txtProductRemark)).setText("Prefers a rival statin");
        add.findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, app.getDbService(1).getObjectToSync("ProductAnalysis").size());

        new SyncImpl(app).startService(new Intent(app, SyncService.class));
        List<JSONObject> sent = server.store().list("productanalysis", "rep1");
        assertEquals(1, sent.size());
        // The 40 entered as current quantity is sent as saleQty, along with the product remark.
        assertEquals("1001 301 40 Prefers a rival statin", sent.get(0).getLong("partyId") + " " + sent.get(0).getLong("productId")
                + " " + sent.get(0).getInt("saleQty") + " " + sent.get(0).getString("remark"));
    }

    // ---- helpers ----

    /** Taps the party page's tab of the label. */
    private void tab(PartyDetailActivity page, int label) {
        // Depends on the RealTabHost shadows, so the TabWidget holds the real indicators. Each
        // tab's title text is matched against the label's string.
        TabWidget tabs = (TabWidget) page.findViewById(android.R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View tab = tabs.getChildTabViewAt(i);
            if (page.getString(label).equals(text(tab, android.R.id.title))) {
                tab.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // A label with no matching tab fails the test at once instead of reading the wrong tab's
        // content.
        throw new AssertionError("no tab " + page.getString(label));
    }

    /** Taps the product of the name in a product list of cursor rows. */
    private static void clickProduct(ListView products, String name) {
        for (int i = 0; i < products.getAdapter().getCount(); i++) {
            // Each adapter item is the cursor moved to row i, and the name is read by its column
            // name.
            Cursor row = (Cursor) products.getAdapter().getItem(i);
            if (name.equals(row.getString(row.getColumnIndex("name")))) {
                shadowOf(products).performItemClick(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no product " + name);
    }

    /** From the party page's sales tab: the sales entry screen, for the month of the label. */
    private Activity enterSales(PartyDetailActivity page, String month) {
        page.findViewById(android.R.id.tabcontent).findViewById(R.id.action_button).performClick();
        Activity sales = start(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        pick(month);
        return sales;
    }

    /** What a product row of the sales entry list shows as entered. */
    private static String saleOf(ListView products, String name) {
        for (int i = 0; i < products.getAdapter().getCount(); i++) {
            // Reads column index 1 as the name. It returns "" when the product is absent, so a
            // waitFor using contains keeps waiting instead of throwing.
            if (name.equals(((Cursor) products.getAdapter().getItem(i)).getString(1))) {
                return text(products.getAdapter().getView(i, null, products), R.id.txtSaleQty);
            }
        }
        return "";
    }

    /** The dialog of the dialog fragment shown under the tag. */
    private static Dialog dialog(Activity screen, String tag) {
        // If no fragment has the tag, the cast yields null and getDialog throws a
        // NullPointerException.
        return ((DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
