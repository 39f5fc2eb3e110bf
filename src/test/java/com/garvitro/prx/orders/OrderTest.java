/*
 * Exercises order taking, approval, status change, return, quotations and invoice payments as a
 * rep and as a manager. Most tests build the same order through takeOrder: Wellness Chemist with
 * Cardiomax 10 x10 and Glucosafe 500 x20, worth 1,695.00. They save it and wait for its timed push
 * with pushedInRealTime. Later changes reach the server through syncNow, which taps Sync Now and
 * runs the started sync services. The helpers move between screens by starting the next started
 * intent and idling the main looper, because screens fill themselves through posted work; results
 * are checked in the local database and in the server's per-user records.
 */
package com.garvitro.prx.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garvitro.prx.AppRun;
import com.garvitro.prx.R;
import com.garvitro.prx.activity.MainActivity;
import com.garvitro.prx.activity.OrderDetailActivity;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.Product;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderTest extends AppRun {

    @Test
    public void orderWithTwoProductsReachesTheServerWithBothLinesAndItsAmount() throws Exception {
        MainActivity main = login("rep1", "rep123");
        Activity list = open(main, R.string.order_list);
        Activity order = takeOrder(list, "Wellness Chemist");
        // 855.00 for Cardiomax 10 and 840.00 for Glucosafe 500 give 1,695.00, shown with grouping
        // and two decimals.
        assertEquals("Amount:1,695.00", text(order, R.id.txtTotal));
        // The supplier is already filled in although the test never picks one.
        assertEquals("Pune Pharma Distributors", text(order, R.id.txtDist));
        save(order);

        // Waits for the order's own push and runs it before the server is read.
        pushedInRealTime();
        List<JSONObject> orders = server.store().list("order", "rep1");
        assertEquals(1, orders.size());
        JSONObject sent = orders.get(0);
        assertEquals(1003, sent.getLong("partyId"));
        assertEquals(1005, sent.getLong("suppilerId"));
        assertEquals(1695.0, sent.getDouble("orderAmount"), 0.001);
        JSONArray lines = sent.getJSONArray("orderedProducts");
        assertEquals(2, lines.length());
        // Cardiomax 10's line carries 10 at 85.50, so 855.00; lines are found by product id, not
        // by position.
        assertEquals(855.0, line(lines, 301).getDouble("amount"), 0.001);
        assertEquals(20, line(lines, 302).getInt("qty"));
        // Once the push returns, the local order keeps the server's _id as its remote id.
        assertEquals(sent.getLong("_id"), app.getDbService(1).getPartyOrder().get(0).getRemoteId());
    }

    @Test
    public void orderWithoutASupplierOrWithNoProductIsRefused() {
        MainActivity main = login("rep1", "rep123");
        Activity order = takeOrder(open(main, R.string.order_list), "Wellness Chemist");
        // Picking the supplier list's first item leaves the order with no supplier, which the save
        // refuses.
        order.findViewById(R.id.txtDist).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        order.findViewById(R.id.action_button).performClick();
        assertEquals(order.getString(R.string.missing_supplier), dialogMessage());

        // Each pass removes the cart's current first product; the second row then moves up, so two
        // passes empty the cart.
        for (int i = 0; i < 2; i++) {
            ((ViewGroup) order.findViewById(R.id.layCart)).getChildAt(0).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        }
        order.findViewById(R.id.action_button).performClick();
        assertEquals(order.getString(R.string.please_add_atlease_one_product), dialogMessage());
        // Both refusals keep the screen open and store no order.
        assertFalse(order.isFinishing());
        assertTrue(app.getDbService(1).getPartyOrder().isEmpty());
    }

    @Test
    public void managersApprovalIsRecordedAndTheOrderShowsItAfterSync() throws Exception {
        MainActivity main = login("rep1", "rep123");
        save(takeOrder(open(main, R.string.order_list), "Wellness Chemist"));
        pushedInRealTime();
        // Clearing the token logs rep1 out so the manager can log in.
        app.getSessionHandler().setToken(null);
        main = login("manager1", "mgr123");

        // bottom bar Reports, then Approval, then the reportee's order
        main.findViewById(R.id.bottomBar_reports).performClick();
        Activity reports = start(shadowOf(app).getNextStartedActivity());
        ListView menu = (ListView) reports.findViewById(R.id.lstReport);
        // The approval entry is found by its label, so the test does not depend on the menu's
        // order.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (reports.getString(R.string.approval).equals(((IdValue) menu.getAdapter().getItem(i)).getValue())) {
                shadowOf(menu).performItemClick(i);
            }
        }
        Activity approvals = start(shadowOf(app).getNextStartedActivity());
        ListView pending = (ListView) approvals.findViewById(R.id.lstArea);
        // The pending list fills from the server in the background.
        waitFor(() -> pending.getAdapter().getCount() == 1);
        // opened, turned and left before its details arrive: the late reply is dropped, not bound to the gone screen
        PausedExecutorService replies = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(replies);
        shadowOf(pending).performItemClick(0);
        // Setup then recreate acts as a turn of the screen; back and destroy then end it before
        // any reply.
        ActivityController<OrderDetailActivity> left = Robolectric.buildActivity(OrderDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().recreate();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // The default executor comes back before the held work runs, so later requests run
        // normally; the held reply must not touch the destroyed screen.
        ShadowPausedAsyncTask.overrideExecutor(null);
        replies.runAll();
        ShadowLooper.idleMainLooper();

        // A second open, with nothing held, loads the details in full.
        shadowOf(pending).performItemClick(0);
        Activity detail = start(shadowOf(app).getNextStartedActivity());
        waitFor(() -> text(detail, R.id.txtStatus).length() > 0);
        // The order arrives with status New and its two product lines.
        assertEquals("New", text(detail, R.id.txtStatus));
        assertEquals("Arjun Patil", text(detail, R.id.txt_party));
        assertEquals(2, ((ListView) detail.findViewById(R.id.contactLst)).getAdapter().getCount());
        detail.findViewById(R.id.btn_approve).performClick();
        // Approving sends the change, and the screen closes once the server answers.
        waitFor(detail::isFinishing);
        JSONObject stored = server.store().list("order", "rep1").get(0);
        assertEquals("Approved", stored.getString("status"));
        // lastStatus keeps the status the order had before approval.
        assertEquals("New", stored.getString("lastStatus"));

        app.getSessionHandler().setToken(null);
        main = login("rep1", "rep123");
        ListView orders = (ListView) open(main, R.string.order_list).findViewById(R.id.lstorder);
        // Position 1 holds the saved order, the same row the other order-list steps use.
        View row = orders.getAdapter().getView(1, null, orders);
        assertEquals("Approved", ((TextView) row.findViewById(R.id.lblorderStatus)).getText().toString());
    }

    @Test
    public void orderStatusUpdateAndReturnFromTheListAreStoredAndReachTheServer() throws Exception {
        MainActivity main = login("rep1", "rep123");
        save(takeOrder(open(main, R.string.order_list), "Wellness Chemist"));
        pushedInRealTime();

        // The long-press menu's Update status entry opens the status screen for the saved order.
        Activity status = orderAction(main, R.string.update_status);
        assertEquals("New", text(status, R.id.txtStatus));
        status.findViewById(R.id.txtStatus).performClick();
        clickItem("Dispatched");
        ((TextView) status.findViewById(R.id.txtTrackingId)).setText("TRK-77");
        status.findViewById(R.id.btnSave).performClick();
        // Saving closes the screen and writes the status locally before any sync.
        assertTrue(status.isFinishing());
        assertEquals("Dispatched", app.getDbService(1).getPartyOrder().get(0).getStatus());
        syncNow(main);
        JSONObject sent = server.store().list("order", "rep1").get(0);
        assertEquals("Dispatched", sent.getString("status"));
        // The pushed update names Dispatched as the status, New as the one before it, and the
        // typed tracking id.
        assertEquals("New", sent.getString("lastStatus"));
        assertEquals("TRK-77", sent.getString("trackingId"));

        // return: Cardiomax 10 kept at 4, Glucosafe 500 sent back; the order is cancelled and re-taken as a new one
        Activity ret = orderAction(main, R.string.return_order);
        ViewGroup rows = (ViewGroup) ret.findViewById(R.id.layOrder);
        assertEquals(2, rows.getChildCount());
        // Rows are matched by product name, so their order does not matter: Cardiomax 10 is set to
        // 4, every other row to 0.
        for (int i = 0; i < 2; i++) {
            View row = rows.getChildAt(i);
            boolean kept = ((TextView) row.findViewById(R.id.lblProductName)).getText().toString().startsWith("Cardiomax 10");
            ((TextView) row.findViewById(R.id.txtOrderQty)).setText(kept ? "4" : "0");
        }
        shadowOf(ret).clickMenuItem(R.id.action_save_contact);
        assertTrue(ret.isFinishing());
        syncNow(main);
        List<JSONObject> orders = server.store().list("order", "rep1");
        // A return is stored as two orders: the first cancelled, the second new.
        assertEquals(2, orders.size());
        assertEquals("Cancel", orders.get(0).getString("status"));
        JSONArray cancelled = orders.get(0).getJSONArray("orderedProducts");
        assertEquals(2, cancelled.length());
        // The cancelled order keeps the original quantities, 10 and 20.
        assertEquals(10, line(cancelled, 301).getInt("qty"));
        assertEquals(20, line(cancelled, 302).getInt("qty"));
        assertEquals("New", orders.get(1).getString("status"));
        // Only the kept Cardiomax 10 remains: 4 at 85.50 gives 342.00.
        assertEquals(342.0, orders.get(1).getDouble("orderAmount"), 0.001);
        assertEquals(4, line(orders.get(1).getJSONArray("orderedProducts"), 301).getInt("qty"));
    }

    @Test
    public void phoneQuotationIsSavedSharedAndListedAndLeavesTheOrdersLines() {
        MainActivity main = login("rep1", "rep123");
        save(takeOrder(open(main, R.string.order_list), "Wellness Chemist"));
        pushedInRealTime();
        // The order's local id is kept to check later that the quotation left its lines alone.
        int orderId = app.getDbService(1).getPartyOrder().get(0).getId();
        open(main, R.string.quotation).findViewById(R.id.action_button).performClick();
        pickParty(start(shadowOf(app).getNextStartedActivity()), "Aundh Medicos");
        Activity quotation = start(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        // Twelve Venticlear Syrup at 64.00 each give the 768.00 checked below.
        addProduct(quotation, "quotationproduct", "Venticlear Syrup", "12");
        quotation.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Amount:768.00", text(quotation, R.id.txtTotal));
        // Marks the quotation as a phone one before sharing it.
        quotation.findViewById(R.id.btnPhone).performClick();
        shadowOf(quotation).clickMenuItem(R.id.action_share);
        // A one-slot array lets the lambda keep the intent it found; each poll takes one started
        // activity, so the wait ends on the share chooser and drops any other intent before it.
        Intent[] chooser = new Intent[1];
        waitFor(() -> (chooser[0] = shadowOf(app).getNextStartedActivity()) != null && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps the shared intent, which carries a PDF.
        assertEquals("application/pdf", share.getType());

        ListView list = (ListView) open(main, R.string.quotation).findViewById(R.id.lstorder);
        // The list holds two rows; the second is the new quotation, with its amount shown
        // unformatted.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Aundh Medicos", ((TextView) row.findViewById(R.id.lblOrderPartyName)).getText().toString());
        assertEquals("768.0", ((TextView) row.findViewById(R.id.lblorderAmt)).getText().toString());
        // a tapped quotation opens in the quotation screen
        shadowOf(list).performItemClick(1);
        Activity opened = start(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        assertEquals("Aundh Medicos", text(opened, R.id.txtParty));
        // Reopened, the quotation keeps its party, its phone mode and its one item.
        assertTrue(((RadioButton) opened.findViewById(R.id.btnPhone)).isChecked());
        assertEquals("Item: 1", text(opened, R.id.txtTotalProduct));
        // The earlier order still has both its lines.
        assertEquals(2, app.getDbService(1).getDetail(orderId).size());
        pushedInRealTime(); // the quotation's own push, so that it does not reach a later test
    }

    @Test
    public void productDialogsOpenWhenTheScreenTurnsCloseInsteadOfCrashing() {
        MainActivity main = login("rep1", "rep123");
        // Cardiomax 10 in a second packing, so that its row opens the packings' dialog
        Product pack = new Product();
        // A second saleable Cardiomax 10 with its own remote id and packing gives the product two
        // packings.
        pack.setRemoteId(306);
        pack.setName("Cardiomax 10");
        pack.setPacking("10x15");
        pack.setSaleable(true);
        app.getDbService(1).insertUpdateProduct(pack);
        // one dialog a screen: the first one's dismiss would take a later one off the back stack too
        for (String product : new String[]{"Cardiomax 10", "Glucosafe 500"}) {
            // A fresh order screen for each product keeps each dialog on its own screen.
            Activity order = orderScreen(open(main, R.string.order_list), "Wellness Chemist");
            tapProduct(order, product);
            // Recreating the screen acts as a turn; the open dialog must end up dismissed, not
            // left showing for the old screen.
            order.recreate();
            ShadowLooper.idleMainLooper();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }

        open(main, R.string.quotation).findViewById(R.id.action_button).performClick();
        pickParty(start(shadowOf(app).getNextStartedActivity()), "Aundh Medicos");
        Activity quotation = start(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        tapProduct(quotation, "Venticlear Syrup");
        quotation.recreate();
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void paymentAgainstASeededInvoiceReducesItsDueAndReachesTheServerWithItsPhoto() throws Exception {
        MainActivity main = login("rep1", "rep123");
        Activity payment = openInvoice(main, "INV-2501");
        // The seeded invoice owes 7,500.00.
        assertEquals("7,500.00", text(payment, R.id.txtDueAmount));
        payment.findViewById(R.id.btnPayMode).performClick();
        // The first pay mode is the one the server later receives as Cash.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ((TextView) payment.findViewById(R.id.txtAmount)).setText("2000");
        shadowOf(payment).clickMenuItem(R.id.action_camera);
        // The photo request goes out for a result and carries the output address.
        Intent capture = shadowOf(payment).getNextStartedActivityForResult().intent;
        // the camera writes the photo where the FileProvider address ("external" root) points
        String path = ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath().substring("/external/".length());
        // Writes a small file so the photo exists when the result arrives.
        Files.write(new File(Environment.getExternalStorageDirectory(), path).toPath(), new byte[]{1, 2, 3});
        shadowOf(payment).receiveResult(capture, Activity.RESULT_OK, null);
        payment.findViewById(R.id.action_button).performClick();
        assertTrue(payment.isFinishing());
        // 7,500 less the 2,000 paid leaves 5,500.
        assertEquals(5500.0, app.getDbService(1).getPartyInvoiceByRemoteId(1).getDueAmount(), 0.001);

        syncNow(main);
        JSONObject sent = server.store().list("partypayment", "rep1").get(0);
        assertEquals(2000.0, sent.getDouble("amount"), 0.001);
        // The payment names invoice 1, the same one whose due was reduced above.
        assertEquals(1, sent.getLong("partyInvoiceId"));
        assertEquals("Cash", sent.getString("paymentType"));
        // The photo reaches the server as its own file record for the party.
        JSONObject file = server.store().list("file", "rep1").get(0);
        assertEquals("PartyPaymentFiles", file.getString("fileType"));
        assertEquals(1003, file.getLong("partyId"));
        // Reopening the invoice shows the reduced due.
        assertEquals("5,500.00", text(openInvoice(main, "INV-2501"), R.id.txtDueAmount));
    }

    @Test
    public void paymentAboveTheDueAmountIsRefused() {
        MainActivity main = login("rep1", "rep123");
        Activity payment = openInvoice(main, "INV-2501");
        payment.findViewById(R.id.btnPayMode).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ((TextView) payment.findViewById(R.id.txtAmount)).setText("7501");
        payment.findViewById(R.id.action_button).performClick();

        assertEquals(payment.getString(R.string.payment_amount_greater_than_due_amount), ShadowToast.getTextOfLatestToast());
        assertFalse(payment.isFinishing());
        // No payment is stored for the invoice.
        assertTrue(app.getDbService(1).getPartyPaymentByInvoiceId(1).isEmpty());
    }

    /** Long-presses the order in the order list and picks the action of the label; starts the screen it opens. */
    private Activity orderAction(MainActivity main, int label) {
        // Calls the long-click listener directly on position 1 with no row view, which opens the
        // order's action menu.
        ListView orders = (ListView) open(main, R.string.order_list).findViewById(R.id.lstorder);
        orders.getOnItemLongClickListener().onItemLongClick(orders, null, 1, 1);
        // Picks the menu entry by its label text.
        clickItem(main.getString(label));
        Activity screen = start(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static void clickItem(String label) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items match by toString, and the looper runs after the click so the chosen action
            // takes effect; a label not in the list fails the test.
            if (label.equals(items.getAdapter().getItem(i).toString())) {
                shadowOf(dialog).clickOnItem(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /** Payment collection from the dashboard, then the invoice of the number. */
    private Activity openInvoice(MainActivity main, String invoiceNo) {
        ListView invoices = (ListView) open(main, R.string.cash_flow).findViewById(R.id.listdcr);
        for (int i = 0; i < invoices.getAdapter().getCount(); i++) {
            // Each row is built from the adapter to read its invoice number; endsWith allows text
            // before the number.
            View row = invoices.getAdapter().getView(i, null, invoices);
            if (((TextView) row.findViewById(R.id.lblInvoiceNo)).getText().toString().endsWith(invoiceNo)) {
                shadowOf(invoices).performItemClick(i);
                Activity payment = start(shadowOf(app).getNextStartedActivity());
                ShadowLooper.idleMainLooper();
                return payment;
            }
        }
        throw new AssertionError("no invoice " + invoiceNo);
    }

    /** OrderActivity pushes a saved order through SyncService ten seconds after saving (an earlier test's timer may start another first). */
    private void pushedInRealTime() {
        // Polls until a started sync service carries type order, then runs the started syncs.
        waitFor(() -> shadowOf(app).getAllStartedServices().stream().anyMatch(s -> "order".equals(s.getStringExtra("type"))));
        runStartedSyncs();
    }

    private void syncNow(MainActivity main) {
        // Taps Sync Now, then runs the sync services it started.
        open(main, R.string.synchronization).findViewById(R.id.btnSyncNow).performClick();
        runStartedSyncs();
    }

    /** From the order list: the add button, the party picked in the search, Cardiomax 10 x10 and Glucosafe 500 x20, the cart. */
    private Activity takeOrder(Activity list, String party) {
        Activity order = orderScreen(list, party);
        addProduct(order, "orderproduct", "Cardiomax 10", "10");
        addProduct(order, "orderproduct", "Glucosafe 500", "20");
        // The action button moves from the product list to the cart.
        order.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
        return order;
    }

    /** From the order list: the add button, then the party picked in the search; returns the order screen. */
    private Activity orderScreen(Activity list, String party) {
        list.findViewById(R.id.action_button).performClick();
        // The order list starts the party search for a result.
        Intent search = shadowOf(list).getNextStartedActivityForResult().intent;
        Activity parties = start(search);
        pickParty(parties, party);
        // Feeds the search's result back to the order list, which then starts the order screen.
        shadowOf(list).receiveResult(search, Activity.RESULT_OK, shadowOf(parties).getResultIntent());
        Activity order = start(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        return order;
    }

    /** Taps the chemists' tab, then the chemist of the name, in the party search. */
    private void pickParty(Activity search, String party) {
        ShadowLooper.idleMainLooper();
        ViewGroup types = (ViewGroup) search.findViewById(R.id.dynamicButtonLayout);
        for (int i = 0; i < types.getChildCount(); i++) {
            // Taps every type button whose text is CHEMIST and runs posted work after each.
            if ("CHEMIST".contentEquals(((TextView) types.getChildAt(i)).getText())) {
                types.getChildAt(i).performClick();
                ShadowLooper.idleMainLooper();
            }
        }
        ListView rows = (ListView) search.findViewById(R.id.lst_party);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each row is a cursor; the party must match its first_name column exactly.
            Cursor c = (Cursor) rows.getAdapter().getItem(i);
            if (party.equals(c.getString(c.getColumnIndex("first_name")))) {
                shadowOf(rows).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no party " + party);
    }

    /** Saves from the cart and answers No to adding a visit report. */
    private void save(Activity order) {
        order.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
        // The negative button answers No to adding a visit report, after which the order screen
        // finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(order.isFinishing());
    }

    private static JSONObject line(JSONArray lines, long productId) throws Exception {
        for (int i = 0; i < lines.length(); i++) {
            // Finds the line by productId; a product with no line fails the test.
            if (lines.getJSONObject(i).getLong("productId") == productId) {
                return lines.getJSONObject(i);
            }
        }
        throw new AssertionError("no line for " + productId);
    }
}
