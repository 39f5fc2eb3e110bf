/*
 * Runs the app in Robolectric against a local StubServer, opens the activity the package manager
 * names as launcher, and follows one hand-off if the launcher finished while starting another
 * screen. It prints every visible text of the final window, using the hint when the text is empty,
 * and writes a PNG of that window. The server URL has to be in the session handler before the
 * first activity is built, because the screens read it while they start. The finally block stops
 * the server even when a step throws.
 */
package com.garvitro.prx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvitro.prx.app.App;
import com.garvitro.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a device would: the stand-in company server on this machine, the app's server
 * setting pointed at it, the launcher activity from the manifest. Prints the texts on screen and
 * saves a screenshot to target/screenshots. Run: mvn -B test -Dtest=LauncherScreenshot
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherScreenshot {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        try {
            App app = (App) RuntimeEnvironment.getApplication();
            // The "httpUrl" value is stored before any activity is built, so the launcher's setup
            // already points at the local server.
            app.getSessionHandler().putValue("httpUrl", server.url());
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = show(intent);
            // The launcher hands on to the next screen (activation while no one is logged in).
            Intent next = shadowOf(app).getNextStartedActivity();
            // The next intent is followed only when the launcher is finishing. A launcher that
            // started something but stayed open is the one that gets saved.
            if (next != null && activity.isFinishing()) {
                activity = show(next);
            }
            save(activity);
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private Activity show(Intent intent) throws Exception {
        // The class comes from the intent's component name. An intent with no explicit component
        // would throw a NullPointerException here.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, resume and visible. Idling the main looper afterwards runs
        // posted work, so the printed tree includes views that are filled in later.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("== " + type.getSimpleName());
        print(activity.getWindow().getDecorView());
        return activity;
    }

    private void print(View view) {
        // A view that is invisible or gone is skipped together with its whole subtree, so none of
        // its children are printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) text = ((TextView) view).getHint();
            if (text != null && text.length() > 0) System.out.println(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    private void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. With the w360dp-h640dp-xhdpi qualifiers
        // and 2 pixels per dp, the screen is 720 by 1280 pixels. Drawing real pixels depends on
        // the NATIVE graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        // The file is named after the activity's simple class name, so a rerun overwrites the
        // earlier screenshot of the same screen.
        File file = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
