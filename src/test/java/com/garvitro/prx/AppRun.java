package com.garvitro.prx;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.activity.ActivationActivity;
import com.garvitro.prx.activity.MainActivity;
import com.garvitro.prx.activity.PartyDetailActivity;
import com.garvitro.prx.activity.SearchActivity;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.activity.SyncService;
import com.garvitro.prx.app.App;
import com.garvitro.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Runs the app from its start against the stand-in company server: the launcher, activation
 * through its screen, and the sync that activation starts.
 */
public abstract class AppRun {
    protected StubServer server;
    protected App app;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        app = (App) RuntimeEnvironment.getApplication();
        app.getSessionHandler().putValue("httpUrl", server.url());
        // FileProvider keeps the folders it resolved in a static cache, but each test has its own storage.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** The bottom-bar screens' static isRunning flags outlive a test's activities in the sandbox. */
    @Before
    public void clearBottomBarFlags() throws Exception {
        for (String screen : new String[]{"MainActivity", "ReportsActivity", "AlertNotificationBroadcastActivity",
                "UserVisitActivity", "PlanActivity", "PendingTaskActivity"}) {
            java.lang.reflect.Field running = Class.forName("com.garvitro.prx.activity." + screen).getDeclaredField("isRunning");
            running.setAccessible(true);
            running.setBoolean(null, false);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds (AsyncTasks run on real threads). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the launcher as the device does and returns the activity it hands on to, if any. */
    protected Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Intent next = shadowOf(app).getNextStartedActivity();
        if (main.isFinishing() && next != null) {
            return start(next);
        }
        return main;
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Types the user name, then the password, on the activation screen. */
    protected void activate(ActivationActivity screen, String userName, String password) {
        ((EditText) screen.findViewById(R.id.txtUserName)).setText(userName);
        screen.findViewById(R.id.btnActivate).performClick();
        final EditText pwd = (EditText) screen.findViewById(R.id.txtPassword);
        waitFor(() -> pwd.getVisibility() == View.VISIBLE || dialogMessage() != null);
        if (pwd.getVisibility() != View.VISIBLE) return;
        pwd.setText(password);
        screen.findViewById(R.id.btnActivate).performClick();
        waitFor(() -> screen.isFinishing() || dialogMessage() != null);
    }

    /** Activates from the app's start, runs the sync that activation starts, opens the main screen. */
    protected MainActivity login(String userName, String password) {
        ActivationActivity screen = (ActivationActivity) launch();
        activate(screen, userName, password);
        assertTrue("activation failed: " + dialogMessage(), screen.isFinishing());
        runStartedSyncs();
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        return start(next);
    }

    /** Runs what each started SyncService would run, as SyncService does. */
    protected void runStartedSyncs() {
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (SyncService.class.getName().equals(service.getComponent().getClassName())) {
                new SyncImpl(app).startService(service);
                ShadowLooper.idleMainLooper();
            }
        }
    }

    /** The message of the newest alert dialog still showing, or null. */
    protected String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog) return null;
        CharSequence message = shadowOf(dialog).getMessage();
        return message == null ? null : message.toString();
    }

    /** Starts the screen last asked for (skipping the permission request, which has no component). */
    protected <T extends Activity> T next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent.getComponent() == null) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        T screen = start(intent);
        settle();
        return screen;
    }

    /** Clicks the dashboard entry with the label and starts the screen it opens. */
    protected <T extends Activity> T open(MainActivity main, int label) {
        ListView list = (ListView) main.findViewById(R.id.lstDashboard);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (main.getString(label).equals(String.valueOf(list.getAdapter().getItem(i)))) {
                shadowOf(list).performItemClick(i);
                T screen = next();
                ShadowLooper.idleMainLooper();
                return screen;
            }
        }
        throw new AssertionError("no dashboard entry " + main.getString(label));
    }

    /** Taps the item with the label (in any case) in the newest list dialog. */
    protected static void pick(String label) {
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (label.equalsIgnoreCase(String.valueOf(items.getItemAtPosition(i)))) {
                shadowOf(items).performItemClick(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /**
     * Finds the party by part of its name in the party list (of the party type's button, when a
     * type is given) and opens its page.
     */
    protected PartyDetailActivity openParty(MainActivity main, String type, String part) {
        SearchActivity search = open(main, R.string.parties);
        ShadowLooper.idleMainLooper();
        ViewGroup types = (ViewGroup) search.findViewById(R.id.dynamicButtonLayout);
        for (int i = 0; type != null && i < types.getChildCount(); i++) {
            if (type.equalsIgnoreCase(((TextView) types.getChildAt(i)).getText().toString())) {
                types.getChildAt(i).performClick();
            }
        }
        ((EditText) search.findViewById(R.id.txtSearch)).setText(part);
        ListView list = (ListView) search.findViewById(R.id.lst_party);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        PartyDetailActivity page = start(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        return page;
    }

    /** The device's fresh GPS fix. */
    protected void standAt(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
    }

    /** Taps the product row with the name and saves the quantity in the product dialog of the tag. */
    protected static void addProduct(Activity order, String tag, String name, String qty) {
        tapProduct(order, name);
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) order).getSupportFragmentManager().findFragmentByTag(tag);
        ((TextView) dialog.getView().findViewById(R.id.txtOrderQty)).setText(qty);
        dialog.getView().findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the product row with the name, which opens its dialog. */
    protected static void tapProduct(Activity screen, String name) {
        ListView products = (ListView) screen.findViewById(R.id.lstProducts);
        for (int i = 0; i < products.getAdapter().getCount(); i++) {
            View row = products.getAdapter().getView(i, null, products);
            if (name.equalsIgnoreCase(((TextView) row.findViewById(R.id.txtProduct)).getText().toString())) {
                shadowOf(products).performItemClick(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no product " + name);
    }

    /** Asserts that no dialog on screen still shows the view of the id, e.g. a form after its screen was re-created. */
    protected static void assertNoDialogShows(int viewId) {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing() && shown.findViewById(viewId) != null);
        }
    }

    /** Lets the screen's server calls finish (their progress dialog closes). */
    protected void settle() {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return !(d instanceof ProgressDialog) || !d.isShowing();
        });
    }

    protected static int row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (rowText(list, i).contains(text)) return i;
        }
        throw new AssertionError("no row " + text);
    }

    /** The texts a row shows, joined. */
    protected static String rowText(ListView list, int position) {
        StringBuilder sb = new StringBuilder();
        collect(list.getAdapter().getView(position, null, list), sb);
        return sb.toString();
    }

    protected static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    protected static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
