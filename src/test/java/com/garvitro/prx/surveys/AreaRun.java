package com.garvitro.prx.surveys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.AppRun;
import com.garvitro.prx.R;
import com.garvitro.prx.activity.MainActivity;
import com.garvitro.prx.model.IdValue;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** What the surveys, campaigns and brochures tests share: the ways in and out of their screens. */
abstract class AreaRun extends AppRun {

    /** Sends what is queued, as the user does: Synchronization, then Sync now. */
    void syncNow(MainActivity main) {
        open(main, R.string.synchronization).findViewById(R.id.btnSyncNow).performClick();
        runStartedSyncs();
    }

    /** Taps the row of a list whose text shows the label. */
    static void tapRow(ListView list, String label) {
        ShadowLooper.idleMainLooper();
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> row = texts(list.getAdapter().getView(i, null, list));
            if (row.contains(label)) {
                shadowOf(list).performItemClick(i);
                ShadowLooper.idleMainLooper();
                return;
            }
            seen.addAll(row);
        }
        throw new AssertionError("no row " + label + " in " + seen);
    }

    /** The texts of the visible text views under a view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The n-th view of a type under a view, in layout order. */
    static <T extends View> T nth(View root, Class<T> type, int n) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found.get(n);
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> found) {
        if (type.isInstance(v)) {
            found.add(type.cast(v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), type, found);
        }
    }

    /** Picks an item of the newest list dialog. */
    static void pick(int item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Takes the signature the screen asked for (Attachments, then Signature on the survey
     * questions): draws a stroke on SignatureActivity, saves it and hands the result back.
     */
    void sign(Activity questions) {
        questions.findViewById(R.id.lay_img).performClick();
        pick(2);
        Intent request = shadowOf(questions).getNextStartedActivityForResult().intent;
        Activity pad = start(request);
        View surface = ((ViewGroup) pad.findViewById(R.id.signature_pad)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 90, 60, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 140, 30, 0));
        pad.findViewById(R.id.btnSave).performClick();
        shadowOf(questions).receiveResult(request, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Local ids the sync queue holds for a type. */
    List<Integer> queued(String type) {
        List<Integer> ids = new ArrayList<>();
        for (IdValue v : app.getDbService(1).getObjectToSync()) {
            if (type.equalsIgnoreCase(v.getValue())) {
                ids.add(v.getId());
            }
        }
        return ids;
    }
}
