/*
 * Shows an order image in a dialog and lets the user pan it with one finger and pinch-zoom it with
 * two. The static viewPopup inflates the popup layout and loads the image through Glide. It uses
 * the local file when it exists and the file's URL otherwise, and it adds a Delete button only for
 * files not yet synced. The view is its own touch listener: onTouch runs a NONE/DRAG/ZOOM state
 * machine, snapshots the matrix when a gesture starts, and rebuilds the displayed matrix from that
 * snapshot on every move.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garvitro.prx.R;
import com.garvitro.prx.model.OrderFiles;

import java.io.File;

public class ImagePopup extends AppCompatImageView implements View.OnTouchListener {

    private static final String TAG = "Touch";
    /**
     * The matrix currently drawn; on each move it is rebuilt from savedMatrix rather than updated
     * in place.
     */
    Matrix matrix = new Matrix();
    /**
     * Snapshot taken on ACTION_DOWN and ACTION_POINTER_DOWN. Every move applies the whole offset
     * or scale to this snapshot, so small per-event changes never compound.
     */
    Matrix savedMatrix = new Matrix();
    int mode = NONE;
    /**
     * Where the first finger went down, in view coordinates; the drag offset is measured from
     * here.
     */
    PointF start = new PointF();
    /**
     * Pinch centre, fixed when the second finger lands; scaling pivots on it for the whole zoom.
     */
    PointF mid = new PointF();
    /**
     * Finger spacing at the start of the pinch, used as the divisor for the zoom ratio.
     */
    float oldDist = 1f;
    private static final float MAX_ZOOM = 1f;
    private static final float MIN_ZOOM = 1f;
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;

    public ImagePopup(Context context) {
        super(context);
    }

    public ImagePopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds and shows the popup for one file; position is handed back to frg.removeImage when
     * Delete is pressed.
     */
    public static void viewPopup(final AbstractFragment frg, final OrderFiles files,  final int position){
        AlertDialog.Builder upldView = new AlertDialog.Builder(frg.getAppActivity());
        View v = LayoutInflater.from(frg.getAppActivity()).inflate(R.layout.image_popup,null);

        // The popup layout must declare this class for R.id.imageView, otherwise the cast fails.
        ImagePopup imageView = (ImagePopup)v.findViewById(R.id.imageView);
        try {
            // Each popup inflates a fresh view instance, so the gesture fields start from their
            // defaults every time.
            imageView.setOnTouchListener(imageView);

            File file = new File(files.getImagePath());


            // A local copy takes priority, and the remote URL is used only when the path does not
            // exist; both loads keep the source in Glide's disk cache.
            if (file.exists()) {
                Glide.with(frg).load(Uri.fromFile(file)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
            } else {
                Glide.with(frg).load(files.getUrl()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
            }
        }catch (Exception ex){
            // Any failure while loading logs, shows a toast and returns before the dialog is
            // built, so no popup appears.
            frg.getAppActivity().getMyApp().log("Image popup",ex);
            Toast.makeText(frg.getAppActivity(),"Error loading image !!", Toast.LENGTH_LONG).show();
            return;
        }
        upldView.setView(v);
        // The empty listener is enough, because AlertDialog dismisses itself after a button click.
        upldView.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Only unsynced files can be deleted; synced ones get just the Close button.
        if(!files.isSync()) {
            upldView.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    frg.removeImage(position);
                }
            });
        }
        upldView.show();
    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView)v;
        // setImageMatrix only takes effect in MATRIX scale type; on first switch, start from the
        // fitted matrix so the image keeps its current placement.
        if (view.getScaleType() != ImageView.ScaleType.MATRIX) {
            matrix.set(view.getImageMatrix());
            view.setScaleType(ImageView.ScaleType.MATRIX);
        }
        float scale;

        dumpEvent(event);
        // Handle touch events here...
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // Starts a drag from the current matrix.
            case MotionEvent.ACTION_DOWN:   // first finger down only
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                Log.d(TAG, "mode=DRAG" ); // write to LogCat
                mode = DRAG;
                break;

            // Falls through to POINTER_UP, so lifting either finger ends the gesture. After a
            // pinch, the finger still down does not drag until a new ACTION_DOWN.
            case MotionEvent.ACTION_UP: // first finger lifted

            case MotionEvent.ACTION_POINTER_UP: // second finger lifted

                mode = NONE;
                Log.d(TAG, "mode=NONE" );
                break;

            case MotionEvent.ACTION_POINTER_DOWN: // first and second finger down

                // The 5-pixel guard keeps ZOOM off when the fingers nearly coincide, since that
                // would give a tiny divisor and a jumpy scale.
                oldDist = spacing(event);
                Log.d(TAG, "oldDist=" + oldDist);
                if (oldDist > 5f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                    Log.d(TAG, "mode=ZOOM" );
                }
                break;

            case MotionEvent.ACTION_MOVE:

                if (mode == DRAG) { //movement of first finger
                    // Example: a finger that went down at (100,200) and is now at (130,180)
                    // translates the snapshot by (30,-20).
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y); //create the transformation in the matrix of points
                }
                else if (mode == ZOOM) { //pinch zooming
                    float newDist = spacing(event);
                    Log.d(TAG, "newDist=" + newDist);
                    if (newDist > 5f) {
                        matrix.set(savedMatrix);
                        // Example: fingers 100 px apart at the start and 150 px now give scale 1.5
                        // around mid; at 50 px the scale is 0.5.
                        scale = (newDist / oldDist); //setting the scaling of the
                        // matrix...if scale > 1 means
                        // zoom in...if scale < 1 means
                        // zoom out
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }
                }
                break;
        }

        // Applied after every event, including events that left the matrix unchanged.
        view.setImageMatrix(matrix);
        return true; // indicate event was handled
    }

    /**
     * Euclidean distance between pointer indexes 0 and 1. It is reached only from pointer-down and
     * ZOOM moves, when two fingers are down.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    /**
     * Writes into the given point instead of returning a new one, so the mid field is reused.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /** Show an event in the LogCat view, for debugging */
    private void dumpEvent(MotionEvent event) {
        String names[] = { "DOWN" ,"UP" ,"MOVE" ,"CANCEL" ,"OUTSIDE" ,"POINTER_DOWN" ,"POINTER_UP" ,"7?" ,"8?" ,"9?" };
        StringBuilder sb = new StringBuilder();
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        sb.append("event ACTION_" ).append(names[actionCode]);
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN || actionCode == MotionEvent.ACTION_POINTER_UP) {
            // For pointer actions the upper bits hold the index of the pointer that went down or
            // up, and the shift extracts it.
            sb.append("(pid " ).append(action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            sb.append(")" );
        }
        sb.append("[" );
        // Appends each pointer as its index, id and whole-pixel position, separated by semicolons.
        for (int i = 0; i < event.getPointerCount(); i++) {
            sb.append("#" ).append(i);
            sb.append("(pid " ).append(event.getPointerId(i));
            sb.append(")=" ).append((int) event.getX(i));
            sb.append("," ).append((int) event.getY(i));
            if (i + 1 < event.getPointerCount())
                sb.append(";" );
        }
        sb.append("]" );
        Log.d("Touch Events ---------", sb.toString());
    }
}
