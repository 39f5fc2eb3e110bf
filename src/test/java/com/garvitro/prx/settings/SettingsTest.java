/*
 * Drives the settings area under Robolectric. Each test logs in through the shared base class and
 * reaches a settings row from the dashboard with setting. It then acts on that screen and checks
 * the views and what the fake server stored. The password cases go through changePassword, which
 * finds the dialog fragment by its tag, fills it and taps save. The profile-change case installs a
 * security manager only for the duration of the save and removes it afterwards.
 */
package com.garvitro.prx.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.AppRun;
import com.garvitro.prx.R;
import com.garvitro.prx.activity.MainActivity;
import com.garvitro.prx.activity.MyProfileActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppRun {

    /** From the dashboard's Settings entry, opens the settings row with the label. */
    private <T extends Activity> T setting(MainActivity main, int label) {
        // Settings is found by its label text rather than a fixed position, so the helper keeps
        // working if dashboard rows are reordered.
        ListView dashboard = (ListView) main.findViewById(R.id.lstDashboard);
        click(dashboard, row(dashboard, main.getString(R.string.settings)));
        // The settings list is read from the activity that next() yields after the click, under
        // the listView1 id.
        Activity settings = next();
        ListView rows = (ListView) settings.findViewById(R.id.listView1);
        click(rows, row(rows, settings.getString(label)));
        // Change password opens a dialog on the settings screen itself instead of starting a new
        // screen, so for that label the settings activity is returned; every other label started a
        // screen, which next() yields. The cast to T is unchecked, so a caller naming the wrong
        // activity type fails with a ClassCastException at its assignment.
        return label == R.string.change_password ? (T) settings : next();
    }

    /** Fills the change-password dialog the screen shows and saves. */
    private void changePassword(FragmentActivity host, String old, String next) {
        // Idling lets the fragment transaction that shows the dialog run; without it
        // findFragmentByTag can still return null.
        ShadowLooper.idleMainLooper();
        // The tag must match the one the screen shows the dialog with, space and case included.
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("Change Password");
        assertNotNull(dialog);
        // The fields are looked up on the fragment's Dialog, whose window holds the form, not on
        // the host activity.
        Dialog d = dialog.getDialog();
        ((EditText) d.findViewById(R.id.txtOldPassword)).setText(old);
        ((EditText) d.findViewById(R.id.txtNewPassword)).setText(next);
        ((EditText) d.findViewById(R.id.txtConfirmPassword)).setText(next);
        // Confirm was given the same value as the new password, so in the refused case only the
        // old password can differ from what the server expects; then save is tapped.
        d.findViewById(R.id.btnPasswordSave).performClick();
        // settle() is called so the work the save started has finished before the caller asserts
        // on it.
        settle();
    }

    @Test
    public void profileShowsTheActivatedUser() {
        // Each value below is one the fake server holds for rep1; the name is only checked by its
        // start, so more may follow it.
        MyProfileActivity profile = setting(login("rep1", "rep123"), R.string.my_profile);
        assertTrue(text(profile, R.id.lblProfileName).startsWith("Arjun"));
        assertEquals("Pune", text(profile, R.id.lblCityHQ));
        assertEquals("Medical Representative", text(profile, R.id.lblDesignation));
        assertEquals("Meera Nair", text(profile, R.id.lblManager));
        assertEquals("9822000102", text(profile, R.id.lblProfileMobile));
        assertEquals("arjun.patil@garvitro.example", text(profile, R.id.lblProfileEmail));
        assertEquals("rep1", text(profile, R.id.lblProfileUserName));
    }

    /** The dialog ends the process after a change; here the exit is refused so the test goes on. */
    @Test
    public void passwordChangedFromTheProfileLogsOutAndTheNewPasswordActivates() {
        MyProfileActivity profile = setting(login("rep1", "rep123"), R.string.my_profile);
        profile.findViewById(R.id.btnPassword).performClick();
        // The manager lets every permission check pass and turns any System.exit call into a
        // SecurityException carrying the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            changePassword(profile, "rep123", "rep456");
        } finally {
            // Removed in finally so a failing save cannot leave the exit check in place for later
            // tests in the same JVM.
            System.setSecurityManager(null);
        }
        // A null token shows the session was cleared by the change, and isFinishing shows the
        // profile screen closed.
        assertNull(app.getSessionHandler().getToken());
        assertTrue(profile.isFinishing());
        // Starts left over from the logout are cleared so they cannot be mistaken for those the
        // next login starts.
        shadowOf(app).clearNextStartedActivities();
        // Logging in with the new password is the check that the server now accepts it.
        login("rep1", "rep456");
    }

    @Test
    public void wrongOldPasswordIsRefusedWithTheServersMessage() {
        // With the change_password label the helper returns the settings screen, which hosts the
        // dialog, hence the FragmentActivity cast.
        Activity settings = setting(login("rep1", "rep123"), R.string.change_password);
        changePassword((FragmentActivity) settings, "nope", "rep456");
        assertEquals("Old password is not correct", dialogMessage());
        // The token is still the one the server issued for rep1, so a refused change leaves the
        // session in place.
        assertEquals(server.store().token("rep1"), app.getSessionHandler().getToken());
    }

    @Test
    public void giftMarkedReceivedIsRememberedOnTheServer() throws Exception {
        Activity gifts = setting(login("rep1", "rep123"), R.string.gift);
        ListView list = (ListView) gifts.findViewById(R.id.listdcr);
        // rep1 has two gift rows; Pen starts without the received-on text.
        assertEquals(2, list.getAdapter().getCount());
        int pen = row(list, "Pen");
        assertTrue(!rowText(list, pen).contains(gifts.getString(R.string.received_on)));
        click(list, pen);
        // The first item of the list dialog the tap opens is chosen, and settle() lets the request
        // reach the server.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settle();
        List<JSONObject> received = server.store().list("received", "rep1");
        assertEquals(1, received.size());
        assertEquals("gift", received.get(0).getString("type"));
        assertEquals(1, received.get(0).getInt("allocationId"));
        // The row is looked up again inside the condition because the list can be rebuilt after
        // the reply and Pen's position may change; waitFor repeats the check until the received-on
        // text appears.
        waitFor(() -> rowText(list, row(list, "Pen")).contains(gifts.getString(R.string.received_on)));
    }

    @Test
    public void holidaysAreListedByDate() {
        Activity holidays = setting(login("rep1", "rep123"), R.string.holiday);
        ListView list = (ListView) holidays.findViewById(R.id.listdcr);
        // Three holidays; Republic Day first and Christmas last shows the date order, and each
        // row's text starts with the name followed by a '|' separator.
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(rowText(list, 0).startsWith("Republic Day|"));
        assertTrue(rowText(list, 2).startsWith("Christmas|"));
    }
}
