/*
 * Covers survey answering, its sync, the pending-party counts and the attachments screen.
 * questionsFor reaches a party's question screen through the survey and party lists. Tests answer
 * through the template views, attach a photo and a signature with the shared helpers, and save.
 * They then check the fake server's survey and file records and the local sync queue. One test
 * adds a second survey to the server's seed before login. The last also closes the attachments
 * screen before its paused load runs.
 */
package com.garvitro.prx.surveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.AttachmentViewActivity;
import com.garvitro.prx.activity.MainActivity;
import com.garvitro.prx.app.App;
import com.garvitro.prx.model.QuestionOptionBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest extends AreaRun {

    /** Dashboard, Surveys, the survey, then the party: the question screen. */
    private Activity questionsFor(MainActivity main, String party) {
        Activity surveys = open(main, R.string.surveys);
        ListView list = (ListView) surveys.findViewById(R.id.msgLst);
        // The survey row shows its title and the number of parties still to answer, two before any
        // save.
        assertEquals("[Prescription habits, Total 2]", texts(list.getChildAt(0)).toString());
        tapRow(list, "Prescription habits");
        Activity parties = start(shadowOf(app).getNextStartedActivity());
        ListView partyList = (ListView) parties.findViewById(R.id.msgLst);
        tapRow(partyList, party);
        return start(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void surveyAnsweredWithPhotoAndSignatureReachesTheServer() throws Exception {
        MainActivity main = login("rep1", "rep123");
        List<String> options = new ArrayList<>();
        // The options are read from the local database after login, showing the login sync stored
        // them.
        for (QuestionOptionBean option : app.getDbService(1).getQuestionOption()) {
            options.add(option.getTitle());
        }
        assertEquals("[Yes, No]", options.toString());
        Activity questions = questionsFor(main, "Dr. Anil Kulkarni");
        // The first compound button is the first option, which the server later reports as option
        // 111, Yes.
        nth(questions.findViewById(R.id.tmpl_view), CompoundButton.class, 0).performClick();
        // The first text field answers the free-text question, which appears as question 12 in the
        // results.
        nth(questions.findViewById(R.id.tmpl_view), EditText.class, 0).setText("Cardiomax");
        ((EditText) questions.findViewById(R.id.txtFeedback)).setText("Prefers statins early");

        questions.findViewById(R.id.img_camera).performClick();
        // The first item of the attachment dialog is the camera, which is started for a result.
        pick(0);
        Intent camera = shadowOf(questions).getNextStartedActivityForResult().intent;
        // The file is taken as the folder's first entry, as the camera request is expected to have
        // created it there.
        File photo = App.getAttachmentDir(questions, "surveyFiles").listFiles()[0];
        // Three bytes make the file non-empty, so the size check on the server side passes.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF});
        shadowOf(questions).receiveResult(camera, Activity.RESULT_OK, null);
        // The signature is the second attachment, so the gallery then holds two entries.
        sign(questions);
        assertEquals(2, ((GridView) questions.findViewById(R.id.gridGallery)).getAdapter().getCount());

        questions.findViewById(R.id.btnSave).performClick();
        // A valid save closes the question screen, and syncNow then sends it.
        assertTrue(questions.isFinishing());
        syncNow(main);

        List<JSONObject> sent = server.store().list("survey", "rep1");
        assertEquals(1, sent.size());
        JSONObject answer = sent.get(0);
        assertEquals(1, answer.getInt("surveyId"));
        assertEquals(1001, answer.getInt("partyId"));
        assertEquals("Prefers statins early", answer.getString("feedback"));
        JSONArray results = answer.getJSONArray("results");
        // Results come in question order: the chosen option first, then the free-text answer.
        assertEquals(2, results.length());
        assertEquals(111, results.getJSONObject(0).getInt("selectedOptionId"));
        assertEquals("Yes", results.getJSONObject(0).getString("selectedOption"));
        assertEquals(12, results.getJSONObject(1).getInt("questionId"));
        assertEquals("Cardiomax", results.getJSONObject(1).getString("selectedOption"));
        List<JSONObject> files = server.store().list("file", "rep1");
        assertEquals(2, files.size());
        for (JSONObject f : files) {
            assertEquals("surveyFiles", f.getString("fileType"));
            assertEquals(1, f.getInt("surveyId"));
            assertEquals(1001, f.getInt("partyId"));
            assertTrue(f.getInt("size") > 0);
        }
        // The photo goes up first as .jpg, then the signature as .png.
        assertTrue(files.get(0).getString("fileName").endsWith(".jpg"));
        assertTrue(files.get(1).getString("fileName").endsWith(".png"));
        // Both the survey and its files left the queue; queued matches the type name ignoring
        // case.
        assertTrue(queued("Survey").isEmpty() && queued("surveyFiles").isEmpty());

        // the answered party has left the survey's pending list
        ListView list = (ListView) open(main, R.string.surveys).findViewById(R.id.msgLst);
        assertEquals("[Prescription habits, Total 1]", texts(list.getChildAt(0)).toString());
    }

    @Test
    public void answeringOneSurveyLeavesThePartysOtherSurveyPending() throws Exception {
        // the company runs a second survey for the same party type
        Field seed = server.store().getClass().getDeclaredField("seed");
        // The store's seed field is private, so reflection opens it; the added survey targets
        // partyTypeId 1 and has no questions.
        seed.setAccessible(true);
        ((JSONObject) seed.get(server.store())).getJSONArray("survey").put(new JSONObject()
                .put("id", 2).put("title", "Sampling feedback").put("partyTypeId", 1).put("questions", new JSONArray()));
        // The survey is added before login so that login's sync brings it down.
        MainActivity main = login("rep1", "rep123");
        Activity questions = questionsFor(main, "Dr. Anil Kulkarni");
        nth(questions.findViewById(R.id.tmpl_view), CompoundButton.class, 0).performClick();
        ((EditText) questions.findViewById(R.id.txtFeedback)).setText("Prefers statins early");
        questions.findViewById(R.id.btnSave).performClick();
        assertTrue(questions.isFinishing());

        ListView list = (ListView) open(main, R.string.surveys).findViewById(R.id.msgLst);
        assertEquals("[Prescription habits, Total 1]", texts(list.getChildAt(0)).toString());
        // Only the answered survey drops to one party; the new one still counts both.
        assertEquals("[Sampling feedback, Total 2]", texts(list.getChildAt(1)).toString());
    }

    @Test
    public void feedbackAndOneAnswerAreNeededToSave() {
        MainActivity main = login("rep1", "rep123");
        Activity questions = questionsFor(main, "Dr. Sunita Joshi");
        // A save with no feedback is refused with a dialog before answers are checked.
        questions.findViewById(R.id.btnSave).performClick();
        assertEquals(questions.getString(R.string.please_enter_feedback), dialogMessage());

        ((EditText) questions.findViewById(R.id.txtFeedback)).setText("Busy clinic");
        questions.findViewById(R.id.btnSave).performClick();
        // With feedback but no answer the refusal is a toast; the screen stays open and nothing is
        // queued.
        assertEquals(questions.getString(R.string.please_enter_atleat_one_question), ShadowToast.getTextOfLatestToast());
        assertFalse(questions.isFinishing());
        assertTrue(queued("Survey").isEmpty());
    }

    @Test
    public void attachmentFoldersShowTheAppsFilesAndOneIsDeleted() {
        MainActivity main = login("rep1", "rep123");
        // Signing writes a file into the signature folder, which is read as its first entry below.
        sign(questionsFor(main, "Dr. Sunita Joshi"));
        File signature = App.getAttachmentDir(app, "signature").listFiles()[0];

        Activity attachments = open(main, R.string.attachments);
        GridView grid = (GridView) attachments.findViewById(R.id.gallery);
        // The folders are read asynchronously, so the test waits for the single tile.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        ShadowLooper.idleMainLooper();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // Each tile shows the folder name and today's date in yyyy-MM-dd; trim drops surrounding
        // spaces.
        assertEquals("signature On " + today, texts(grid.getChildAt(0)).get(0).trim());
        shadowOf(grid).performItemClick(0);
        Intent view = shadowOf(attachments).getNextStartedActivityForResult().intent;
        // Tapping the tile starts a viewer for a result, with the file's uri as data.
        assertEquals(Uri.fromFile(signature), view.getData());
        // The main screen it starts shows that image over the dashboard.
        start(view);
        // The image sits in the dialog's custom area, as that area's first child.
        ViewGroup custom = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom);
        Bitmap shown = ((BitmapDrawable) ((ImageView) custom.getChildAt(0)).getDrawable()).getBitmap();
        BitmapFactory.Options file = new BitmapFactory.Options();
        file.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the file's dimensions without decoding pixels.
        BitmapFactory.decodeFile(signature.getPath(), file);
        assertTrue(file.outWidth > 0);
        // The shown bitmap must have the file's exact width and height, so the image is not
        // scaled.
        assertEquals(file.outWidth + "x" + file.outHeight, shown.getWidth() + "x" + shown.getHeight());

        grid.showContextMenuForChild(grid.getChildAt(0));
        // The second item of the tile's context menu, confirmed with the positive button, removes
        // the file and empties the grid.
        pick(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(signature.exists());
        assertEquals(0, grid.getAdapter().getCount());

        // left (back) before its folders are read, the screen drops the late result instead of crashing
        PausedExecutorService loading = new PausedExecutorService();
        // AsyncTasks now go to a paused executor, so the folder load of the next screen stays
        // pending.
        ShadowPausedAsyncTask.overrideExecutor(loading);
        ListView dashboard = (ListView) main.findViewById(R.id.lstDashboard);
        shadowOf(dashboard).performItemClick(row(dashboard, main.getString(R.string.attachments)));
        // The new screen is built, then paused, stopped and destroyed before its load runs.
        Robolectric.buildActivity(AttachmentViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().pause().stop().destroy();
        // Running the load now hands its result to the destroyed screen; the test passes if
        // nothing throws.
        loading.runAll();
        ShadowLooper.idleMainLooper();
    }
}
