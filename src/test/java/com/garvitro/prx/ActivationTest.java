/*
 * Robolectric tests of first start and activation against the test server started by AppRun. A
 * fresh start lands on the activation screen with the password field hidden. A seeded user's
 * activation stores the session and the user's record. A wrong password leaves the screen open
 * with the server's message. An empty user name is refused by a toast before the password step.
 */
package com.garvitro.prx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.garvitro.prx.activity.ActivationActivity;
import com.garvitro.prx.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest extends AppRun {

    @Test
    public void freshStartLandsOnActivation() {
        Activity first = launch();
        assertTrue(first instanceof ActivationActivity);
        assertEquals(View.GONE, first.findViewById(R.id.txtPassword).getVisibility());
    }

    @Test
    public void seededUserActivatesAndReachesTheMainScreen() {
        MainActivity main = login("rep1", "rep123");
        assertFalse(main.isFinishing());
        assertEquals("rep1", app.getSessionHandler().getUserName());
        // The saved token must be the one the server's store issued for this user.
        assertEquals(server.store().token("rep1"), app.getSessionHandler().getToken());
        assertEquals("Arjun", app.getDbService(1).getUser().getFirstName());
    }

    @Test
    public void wrongPasswordStaysWithTheServersMessage() {
        ActivationActivity screen = (ActivationActivity) launch();
        activate(screen, "rep1", "nope");
        assertFalse(screen.isFinishing());
        assertTrue(dialogMessage(), dialogMessage().toLowerCase().contains("password"));
        // A failed activation must store no token.
        assertEquals(null, app.getSessionHandler().getToken());
    }

    @Test
    public void emptyUserNameIsRefused() {
        ActivationActivity screen = (ActivationActivity) launch();
        ((EditText) screen.findViewById(R.id.txtUserName)).setText("");
        screen.findViewById(R.id.btnActivate).performClick();
        assertEquals(screen.getString(R.string.user_name_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        // The password step never opens after the refusal.
        assertEquals(View.GONE, screen.findViewById(R.id.txtPassword).getVisibility());
    }
}
