package com.garvitro.prx.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.garvitro.prx.AppRun;
import com.garvitro.prx.R;
import com.garvitro.prx.activity.MainActivity;
import com.garvitro.prx.activity.PartyDetailActivity;
import com.garvitro.prx.activity.SearchActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrmTest extends AppRun {

    @Test
    public void crmActivityWithProductsReachesServerAndIsListedOnThePartysCrmTab() throws Exception {
        MainActivity main = login("rep1", "rep123");
        PartyDetailActivity page = openParty(main, "kulk");
        tab(page, R.string.CRM);
        View crm = page.findViewById(android.R.id.tabcontent);
        waitFor(() -> crm.findViewById(R.id.txtNoData).getVisibility() == View.VISIBLE);
        crm.findViewById(R.id.btnAddCrm).performClick();
        Activity form = start(shadowOf(app).getNextStartedActivity());
        waitFor(() -> form.findViewById(R.id.txtCrmType) != null);
        assertEquals("Sponsorship", text(form, R.id.txtCrmType));
        form.findViewById(R.id.txtProposal).performClick();
        pick("Patient camp");

        form.findViewById(R.id.txtProducts).performClick();
        ShadowLooper.idleMainLooper();
        ListView products = (ListView) form.findViewById(R.id.lstDocProducts);
        waitFor(() -> products.getAdapter().getCount() > 0);
        clickProduct(products, "Cardiomax 10");
        DialogFragment packs = (DialogFragment) ((android.support.v4.app.FragmentActivity) form).getSupportFragmentManager().findFragmentByTag("crmproduct");
        ((EditText) packs.getDialog().findViewById(R.id.txtQty)).setText("10");
        packs.getDialog().findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
        form.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("855", text(form, R.id.txtBusinessExpected));
        ((EditText) form.findViewById(R.id.txtCost)).setText("2000");
        ((EditText) form.findViewById(R.id.txtRemark)).setText("Camp at the clinic");
        form.findViewById(R.id.btnSave).performClick();
        waitFor(form::isFinishing);

        List<JSONObject> sent = server.store().list("crm", "rep1");
        assertEquals(1, sent.size());
        JSONObject activity = sent.get(0);
        assertEquals(1001, activity.getLong("mclId"));
        assertEquals("Sponsorship / Patient camp", activity.getString("type") + " / " + activity.getString("service"));
        assertEquals(855, activity.getDouble("target"), 0.001);
        assertEquals(2000, activity.getDouble("value"), 0.001);
        assertEquals(301, activity.getJSONArray("products").getJSONObject(0).getLong("productId"));
        assertEquals(10, activity.getJSONArray("products").getJSONObject(0).getInt("qty"));

        PartyDetailActivity again = openParty(main, "kulk");
        tab(again, R.string.CRM);
        ListView list = (ListView) again.findViewById(R.id.lstCrm);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Sponsorship", text(row, R.id.lblCrmType));
        assertEquals("Patient camp", text(row, R.id.lblCrmService));
        assertEquals("Camp at the clinic", text(row, R.id.lblCrmRemark));
    }

    // ---- helpers ----

    /** Opens a dashboard entry by its label. */
    private <T extends Activity> T open(MainActivity main, int label) {
        ListView list = (ListView) main.findViewById(R.id.lstDashboard);
        String want = main.getString(label);
        for (int i = 0; i < list.getCount(); i++) {
            if (want.equals(list.getItemAtPosition(i))) {
                shadowOf(list).performItemClick(i);
                return start(shadowOf(app).getNextStartedActivity());
            }
        }
        throw new AssertionError("no entry " + want);
    }

    /** Finds the party by part of its name in the party list and opens its page. */
    private PartyDetailActivity openParty(MainActivity main, String part) {
        SearchActivity search = open(main, R.string.parties);
        ShadowLooper.idleMainLooper();
        ((EditText) search.findViewById(R.id.txtSearch)).setText(part);
        ListView list = (ListView) search.findViewById(R.id.lst_party);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        PartyDetailActivity page = start(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        return page;
    }

    /** Taps the party page's tab of the label. */
    private void tab(PartyDetailActivity page, int label) {
        TabWidget tabs = (TabWidget) page.findViewById(android.R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View tab = tabs.getChildTabViewAt(i);
            if (page.getString(label).equals(text(tab, android.R.id.title))) {
                tab.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no tab " + page.getString(label));
    }

    /** Taps the item with the label in the newest list dialog. */
    private void pick(String label) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (label.equalsIgnoreCase(String.valueOf(items.getItemAtPosition(i)))) {
                shadowOf(items).performItemClick(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /** Taps the product of the name in a product list whose rows carry the name in column 1. */
    private static void clickProduct(ListView products, String name) {
        for (int i = 0; i < products.getAdapter().getCount(); i++) {
            if (name.equals(((Cursor) products.getAdapter().getItem(i)).getString(1))) {
                shadowOf(products).performItemClick(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no product " + name);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
