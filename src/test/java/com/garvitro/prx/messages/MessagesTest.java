/*
 * Drives the app's messaging screens: the alert badge and broadcast list, chat between a rep and a
 * manager, the manager's compose screen, and push messages handed to the messaging service. Each
 * test logs in through the inherited helpers and acts on views. It then checks the screens, the
 * local database and the records the test server stored. Tests that switch user clear the session
 * token and the started-activity queue, so the next login and screen lookup start clean. The alert
 * screen's static running flag is reset around every test.
 */
package com.garvitro.prx.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.AppRun;
import com.garvitro.prx.R;
import com.garvitro.prx.activity.AlertNotificationBroadcastActivity;
import com.garvitro.prx.activity.BroadcastActivity;
import com.garvitro.prx.activity.ChatCommunicationActivity;
import com.garvitro.prx.activity.FCMMessagingService;
import com.garvitro.prx.activity.MainActivity;
import com.garvitro.prx.activity.OrderDetailActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppRun {

    /** Statics outlive a test in the sandbox; a fresh process starts with no Alert screen running. */
    @Before
    @After
    public void noAlertScreenRunning() {
        // Clearing it on both sides covers a flag left by an earlier test class as well as one
        // left by this class's own tests.
        AlertNotificationBroadcastActivity.isRunning = false;
    }

    private String badge(Activity main) {
        // Runs posted work first, so the counter shows the count after the last change rather than
        // a stale one.
        ShadowLooper.idleMainLooper();
        View counter = main.findViewById(R.id.bottom_bar_alert_counter);
        // A hidden counter yields an empty string, not its leftover text; the push test reads that
        // empty string as zero.
        return counter.getVisibility() == View.VISIBLE ? text(main, R.id.bottom_bar_alert_counter) : "";
    }

    /**
     * The click goes to the alert icon's parent view; the screen it starts is returned.
     */
    private Activity openAlert(MainActivity main) {
        ((View) main.findViewById(R.id.bottomBar_alert).getParent()).performClick();
        return next();
    }

    /** Opens the chat with a colleague from the dashboard's chat list. */
    private ChatCommunicationActivity chatWith(MainActivity main, String name) {
        // Opens the chat list, finds the colleague's row by name and taps it; the started chat
        // screen is returned.
        Activity users = open(main, R.string.chat_center);
        ListView list = (ListView) users.findViewById(R.id.lstChatUser);
        click(list, row(list, name));
        return next();
    }

    @Test
    public void seededBroadcastShowsAndOpeningItMarksItReadAndLowersTheBadge() {
        MainActivity main = login("rep1", "rep123");
        assertEquals("2", badge(main)); // the seeded alert and broadcast
        Activity alert = openAlert(main);
        assertTrue(alert instanceof AlertNotificationBroadcastActivity);
        shadowOf(alert).clickMenuItem(R.id.action_broadcast);
        Activity broadcasts = next();
        ListView list = (ListView) broadcasts.findViewById(R.id.lstBroadcast);
        assertEquals(1, list.getAdapter().getCount());
        // Builds the first row's view straight from the adapter, so its text and typeface can be
        // read without laying out the list.
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtMessage);
        assertEquals("Submit last month's expenses by the 5th", row.getText().toString());
        // A bold message marks the broadcast as unread before it is opened.
        assertEquals(Typeface.BOLD, row.getTypeface().getStyle());

        click(list, 0);
        BroadcastActivity one = next();
        assertEquals("Submit last month's expenses by the 5th", text(one, R.id.txtMessage));
        // Opening the broadcast marks it read in the local database, which drops the relaunched
        // dashboard's badge from 2 to 1.
        assertTrue(app.getDbService(1).getBroadcastByRemoteId(1).isRead());
        assertEquals("1", badge(launch()));
    }

    @Test
    public void chatMessageReachesTheOtherUsersConversation() throws Exception {
        ChatCommunicationActivity chat = chatWith(login("rep1", "rep123"), "Meera Nair");
        ((EditText) chat.findViewById(R.id.txtMessage)).setText("Reached Ruby Hall, meeting at 4?");
        chat.findViewById(R.id.btnSendMsg).performClick();
        // Lets the send reach the test server before its chat records are read.
        settle();
        List<JSONObject> sent = server.store().list("chat", "rep1");
        assertEquals(1, sent.size());
        // The stored message is addressed to the id the test expects for Meera Nair.
        assertEquals(101, sent.get(0).getInt("to"));

        // Clearing the token ends rep1's session; clearing the started activities keeps the next
        // lookup from returning a screen left over from rep1.
        app.getSessionHandler().setToken(null);
        shadowOf(app).clearNextStartedActivities();
        chat = chatWith(login("manager1", "mgr123"), "Arjun Patil");
        ListView list = (ListView) chat.findViewById(R.id.lstChat);
        // The manager's conversation with the rep holds exactly the one message rep1 sent.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Reached Ruby Hall, meeting at 4?|", rowText(list, 0));
    }

    @Test
    public void emptyChatMessageIsRefused() {
        ChatCommunicationActivity chat = chatWith(login("rep1", "rep123"), "Meera Nair");
        chat.findViewById(R.id.btnSendMsg).performClick();
        // Runs the posted toast before its text is read.
        ShadowLooper.idleMainLooper();
        assertEquals(chat.getString(R.string.write_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) chat.findViewById(R.id.lstChat)).getAdapter().getCount());
        // Nothing reaches the server for any user, and nothing is added to the local list.
        assertTrue(server.store().list("chat").isEmpty());
    }

    @Test
    public void composedMessageIsStoredOncePerChosenReportee() {
        Activity inbox = open(login("manager1", "mgr123"), R.string.inbox);
        ((ViewGroup) inbox.findViewById(R.id.action_button)).getChildAt(0).performClick();
        Activity compose = next();
        compose.findViewById(R.id.txtTo).performClick();
        // The reportee picker allows several choices: items 0 and 1 are ticked, then OK confirms
        // both.
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(pick).clickOnItem(0);
        shadowOf(pick).clickOnItem(1);
        pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The chosen names are joined with a comma and no space.
        assertEquals("Arjun Patil,Sana Shaikh", text(compose, R.id.txtTo));
        ((EditText) compose.findViewById(R.id.txtSubject)).setText("Review");
        ((EditText) compose.findViewById(R.id.txtCompose)).setText("Team review on Friday");
        shadowOf(compose).clickMenuItem(R.id.action_save_contact);

        // Sorting by to_id gives a fixed row order, 102 for Arjun Patil and then 103 for Sana
        // Shaikh, each row carrying the same message text.
        Cursor c = app.getDbService(1).executeSelect("select to_id, to_name, msg from txn_message order by to_id", new String[0]);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("102 Arjun Patil Team review on Friday", c.getInt(0) + " " + c.getString(1) + " " + c.getString(2));
        c.moveToNext();
        assertEquals("103 Sana Shaikh Team review on Friday", c.getInt(0) + " " + c.getString(1) + " " + c.getString(2));
        c.close();
    }

    /** Hands a message with these data pairs to the app's messaging service, as Firebase does. */
    private void deliver(String... pairs) {
        Bundle data = new Bundle();
        // The arguments are read as key, value pairs; an odd count throws an
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            data.putString(pairs[i], pairs[i + 1]);
        }
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()).putExtras(data);
        // Resolves the messaging action as the platform would, so the test fails if the manifest
        // no longer routes it to FCMMessagingService.
        assertEquals(FCMMessagingService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        // Creates the service with the intent and starts it with flags 0 and start id 1.
        Robolectric.buildService(FCMMessagingService.class, intent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    /** How many popups with the message the screen has shown. */
    private static long popupsOn(Activity screen, String message) {
        // A dialog's context wraps the activity, so its base context is compared with the screen;
        // String.valueOf turns a null message into the text null, which never matches.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && ((ContextWrapper) d.getContext()).getBaseContext() == screen
                && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count();
    }

    @Test
    public void pushMessagesAreListedBySenderAndOpenTheOrderTheyName() {
        MainActivity main = login("manager1", "mgr123");
        // The badge may already show a count, or be empty when it is hidden.
        String before = badge(main);
        deliver("title", "Order", "message", "Order 7 booked", "type", "order", "remoteId", "7",
                "userId", "102", "userName", "Arjun Patil", "date", "20261216", "time", "1030");
        deliver("title", "Report", "message", "Day report sent", "type", "dcr", "remoteId", "0",
                "userId", "103", "userName", "Sana Shaikh", "reportDate", "20261216", "date", "20261216", "time", "1845");
        // The open main screen shows the newest message and counts both.
        assertEquals("Day report sent", dialogMessage());
        // The first push also produced its own popup on the dashboard, shown once.
        assertEquals(1, popupsOn(main, "Order 7 booked"));
        // Both pushes add to the count: an empty badge becomes 2, and a badge of 3 would become 5.
        assertEquals(String.valueOf((before.isEmpty() ? 0 : Integer.parseInt(before)) + 2), badge(main));

        // The alert screen groups messages by sender, one row each.
        ListView senders = (ListView) openAlert(main).findViewById(R.id.msgLst);
        assertEquals(2, senders.getAdapter().getCount());
        // Each sender row shows the sender, a count of 1, the message and the time passed to
        // deliver.
        assertEquals("Arjun Patil|1|Order 7 booked||1030|", rowText(senders, row(senders, "Arjun Patil")));
        assertEquals("Sana Shaikh|1|Day report sent||1845|", rowText(senders, row(senders, "Sana Shaikh")));

        ListView history = (ListView) open(main, R.string.notifications).findViewById(R.id.msgLst);
        row(history, "Day report sent");
        click(history, row(history, "Order 7 booked"));
        // Tapping the order message starts the order detail screen with the push's remoteId as
        // orderId.
        Intent order = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(7, order.getIntExtra("orderId", 0));
    }
}
