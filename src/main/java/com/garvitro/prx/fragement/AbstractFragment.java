/*
 * Base screen fragment: onCreateView inflates the subclass layout from getResourceId and passes it
 * to init, and the instance is retained across configuration changes. It also runs an
 * image-attachment flow. selectImage offers camera or gallery, onCamera and onGallery start the
 * outside activity with a request code, and onActivityResult routes each result to onImageCapture,
 * which calls the saveImage hook and then redraws the grid through bindImages. Subclasses feed
 * that grid by overriding getAttachments, and receive recognised speech through onSpeechToText. A
 * weakly held MsgListner lets another component receive messages without this fragment keeping it
 * alive.
 */
package com.garvitro.prx.fragement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.AbstractActivity;
import com.garvitro.prx.activity.GalleryAdapter;
import com.garvitro.prx.app.App;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.OrderFiles;
import com.garvitro.prx.util.file.FileHelper;
import com.garvitro.prx.util.general.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractFragment extends Fragment implements MsgListner {
    /**
     * These request codes are passed to startActivityForResult, and onActivityResult tells results
     * apart by them, so they must stay distinct.
     */
    protected final static int GALLERY = 3000;
    protected final static int CAPTURE = 2000;
    protected final static int SPEAK = 5000;
    protected final static int CAMSCANNER = 4000;
    /**
     * path is the file the camera writes to and is saved in the state bundle. flow names the
     * attachment folder and file prefix for the pending result; it is not in the bundle and
     * survives only with the retained instance.
     */
    String path;
    String camscanPath;
    String flow;

    ListView lstView;

    protected abstract int getResourceId();

    /**
     * Called from onCreateView with the new root before it is returned. getView() is still null at
     * this point, so subclasses must use the view argument.
     */
    protected void init(View view, Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(getResourceId(), container, false);
        init(view, savedInstanceState);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);

        // Restores the pending camera file, so a capture result that arrives after the activity is
        // re-created still finds the photo.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
    }

    public AbstractActivity getAppActivity() {
        return (AbstractActivity) getActivity();
    }

    public DbInvoker getDbService() {
        return ((AbstractActivity) getActivity()).getDbService();
    }

    public boolean onBackPress() {
        return true;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    private String parent;
    /**
     * The weak reference lets the listener be collected while this fragment still refers to it;
     * getMsgListner then returns null.
     */
    private WeakReference<MsgListner> msgListner;

    public MsgListner getMsgListner() {
        return msgListner != null ? msgListner.get() : null;
    }

    @Override
    public void onMsg(MsgType msgType, Bundle payLoad) {

    }

    protected ListView getListView() {
        return lstView;
    }

    public void setMsgListner(MsgListner msgListner) {
        if (msgListner != null)
            this.msgListner = new WeakReference<MsgListner>(msgListner);
        else
            this.msgListner = null;
    }

    public String getPath(Uri uri) {
        // Reads the DATA column of the first row, so the URI must resolve to at least one row that
        // has that column.
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().getContentResolver().query(uri,
                projection, null, null, null);
        cursor.moveToFirst();
        String value = cursor.getString(cursor.getColumnIndex(projection[0]));
        cursor.close();
        return value;
    }

    public String getRealPathFromURI(Uri uri) {

        if (uri.toString().contains("file:")) {
            return uri.getPath();
        } else if (uri.toString().contains("content:")) {

            Cursor cursor = null;
            try {
                String[] proj = { MediaStore.Images.Media.DATA };
                cursor = getAppActivity().getContentResolver().query(uri, proj,
                        null, null, null);
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            return null;
        }

    }

    GalleryAdapter imageAdapter;

    protected void selectImage(String flow) {
        final String f = flow;
        final CharSequence[] items = { "Camera", "Gallery" };
        AlertDialog.Builder builder = new AlertDialog.Builder(getAppActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Items are matched by label rather than index, so renaming an entry in items
                // needs the same change here.
                if (items[item].equals("Camera")) {
                    onCamera(f);
                } else if (items[item].equals("Gallery")) {
                    onGallery(f);
                }
            }
        });
        builder.show();

    }

    protected String newPathPostFix(String path, String postfix) {
        // Example: "/x/img.jpg" with "scan" gives "/x/img_scan.jpg". With no dot, the extension is
        // empty and the whole path is the name, so "/x/img" gives "/x/img_scan.".
        String extention = StringUtils.substringAfterLast(path, ".");
        String filename = StringUtils.substringBeforeLast(path, ".");
        return filename + "_" + postfix + "." + extention;
    }

    public void onCamera(String flow) {
        String extraPath;
        this.flow = flow;
        // The name is flow_yyyyMMddHHmmss.jpg, so two captures in the same second share a name. In
        // that case createNewFile returns false without throwing, and the existing file is reused.
        String timestamp = CommonUtils.formatDateForDisplay(
                Calendar.getInstance().getTime(), "yyyyMMddHHmmss");
        extraPath = flow + "_" + timestamp + ".jpg";
        File out = new File(App.getAttachmentDir(getAppActivity(), flow),
                extraPath);
        try {
            // Creating the empty file first means a missing folder or write failure shows a toast
            // before the camera opens.
            out.createNewFile();
        } catch (Exception e) {
            Toast.makeText(getAppActivity(), "Error Creating file",
                    Toast.LENGTH_LONG).show();
            return;
        }
        // onActivityResult reads the photo location from this field, not from the result intent.
        path = out.getAbsolutePath();
        Intent photoCaptureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                CommonUtils.fromFile(getActivity(), out));
        startActivityForResult(photoCaptureIntent, CAPTURE);
    }

    protected void speechToText(String msg) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                Locale.getDefault().toString().replace('_', '-'));
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, msg);

        try {
            startActivityForResult(intent, SPEAK);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getAppActivity(),
                    "Speech to text not supported",
                    Toast.LENGTH_LONG).show();
        }
    }

    protected void onSpeechToText(String value) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Order matters. A CAMSCANNER result that is not OK is caught before the generic non-OK
        // return and falls back to the unscanned photo at path. Every other non-OK result is
        // dropped.
        if (resultCode != Activity.RESULT_OK && requestCode == CAMSCANNER) {
            onImageCapture(path);
        } else if (resultCode != Activity.RESULT_OK) {
            return;
        } else if (requestCode == SPEAK) {
            if (data != null) {
                ArrayList<String> matches = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (matches != null && matches.size() > 0) {
                    // Only the first entry of the results is passed on; a missing or empty list is
                    // ignored.
                    String result = matches.get(0);
                    onSpeechToText(result);
                }
            }
            return;
        } else if (requestCode == CAPTURE) {
            onImageCapture(path);
        } else if (requestCode == GALLERY) {
            // The picked image is copied into the attachment folder under the same
            // flow_timestamp.jpg naming as camera shots, so onImageCapture receives a file path
            // rather than the picker's URI. Any IOException, including failing to open the URI,
            // ends in a toast and no attachment.
            try {
                String extraPath;
                String timestamp = CommonUtils.formatDateForDisplay(
                        Calendar.getInstance().getTime(), "yyyyMMddHHmmss");
                extraPath = flow + "_" + timestamp + ".jpg";
                File out = new File(App.getAttachmentDir(getAppActivity(), flow),
                        extraPath);
                Uri uri = data.getData();
                InputStream is = getAppActivity().getContentResolver()
                        .openInputStream(uri);
                FileHelper.copyFile(is, out);
                onImageCapture(out.getAbsolutePath());
            } catch (IOException e) {
                Toast.makeText(getAppActivity(), "Error Saving file",
                        Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

    private void onCamScan() {
        try {
            // Hands the captured photo to a scanner app and asks for the output at path plus
            // "_scan". Any failure, including no app handling the action, is swallowed and no scan
            // starts.
            Intent camscan = new Intent("com.intsig.camscanner.ACTION_SCAN");
            Uri output;
            output = Uri.fromFile(new File(path));
            camscanPath = newPathPostFix(path, "scan");
            camscan.putExtra(Intent.EXTRA_STREAM, output);
            camscan.putExtra("scanned_image", camscanPath);
            startActivityForResult(camscan, CAMSCANNER);
        } catch (Throwable t) {

        }
    }

    protected void saveImage(String path) {

    }

    /**
     * saveImage runs first so that bindImages, which reads getAttachments afresh, can include the
     * new file.
     */
    protected void onImageCapture(String path) {
        saveImage(path);
        bindImages();
    }

    public void removeImage(int position) {
        // Removes from whatever list getAttachments returns, and bindImages calls it again. The
        // removal therefore shows only if that method returns the same list on each call.
        getAttachments().remove(position);
        Toast.makeText(getAppActivity(), R.string.image_removed,
                Toast.LENGTH_SHORT).show();

        bindImages();
    }

    protected List<OrderFiles> getAttachments() {
        // The default returns a new empty list on every call, so without an override the grid
        // stays empty.
        return new ArrayList<OrderFiles>();
    }

    private void onImageSelection(final int position) {
        String[] actions = { getResources().getString(R.string.delete) };
        new AlertDialog.Builder(getAppActivity())
                .setItems(actions, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Index 0 is the only action offered, Delete.
                        if (which == 0) {
                            getAttachments().remove(position);
                            Toast.makeText(getAppActivity(),
                                    R.string.image_removed, Toast.LENGTH_SHORT)
                                    .show();
                            bindImages();
                        }

                    }
                }).create().show();
    }

    protected void initImageView() {
        // Must run after the view exists, because it reads getView(). It also creates
        // imageAdapter, which bindImages needs before it can fill the grid.
        GridView gridView = (GridView) getView().findViewById(
                R.id.gridGallery);
        gridView.setFastScrollEnabled(true);
        imageAdapter = new GalleryAdapter(getAppActivity());
        gridView.setAdapter(imageAdapter);

        if (getAttachments().size() > 0) {
        } else {
            getView().findViewById(R.id.cardImage).setVisibility(View.GONE);
        }
        ((ViewSwitcher) getView().findViewById(R.id.viewSwitcher))
                .setDisplayedChild(1);
        // Child 1 of the switcher is shown first, and bindImages below switches to child 0 once
        // attachments exist.
        final ImageView imageView = (ImageView) getView().findViewById(
                R.id.imgSinglePick);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                OrderFiles item = (OrderFiles) parent
                        .getItemAtPosition(position);
                // A tap opens the image popup with this fragment and the tapped position.
                ImagePopup.viewPopup(AbstractFragment.this, item, position);
            }
        });
        bindImages();
    }

    protected void bindImages() {
        GridView gridView = (GridView) getView().findViewById(R.id.gridGallery);
        View cardView = getView().findViewById(R.id.cardImage);
        // Layouts without the gallery views stop here, before imageAdapter is touched.
        if (gridView == null || cardView == null)
            return;

        List<OrderFiles> orderFiles = getAttachments();
        // The adapter is rebuilt from scratch each time so it mirrors the list exactly, for
        // example after a removal.
        imageAdapter.clear();
        imageAdapter.addAll(orderFiles);

        if (orderFiles.size() > 0) {
            getView().findViewById(R.id.cardImage).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.cardImage).setVisibility(View.GONE);
        }

        imageAdapter.notifyDataSetChanged();
        ViewSwitcher imageSwitcher = (ViewSwitcher) getView().findViewById(
                R.id.viewSwitcher);
        // Child 0 is shown when there is at least one attachment, and child 1 when there are none.
        if (imageSwitcher != null)
            imageSwitcher
                    .setDisplayedChild(getAttachments().size() != 0 ? 0 : 1);
    }

    protected void onGallery(String flow) {
        // flow is stored now because the GALLERY branch of onActivityResult takes the folder and
        // file name from it.
        this.flow = flow;
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, GALLERY);
    }

}
