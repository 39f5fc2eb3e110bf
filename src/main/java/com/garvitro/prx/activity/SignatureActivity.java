/*
 * Builds a SignatureView in code, places it in the signature_pad layout and routes the three
 * buttons through onClick. Save renders the view to a bitmap, writes it to disk and finishes. A
 * failed write logs the error, shows a toast and keeps the screen open. SignatureView holds every
 * stroke in one Path, which touch events extend and onDraw paints.
 */
package com.garvitro.prx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.app.App;
import com.garvitro.prx.util.general.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/**
 * Lets the user sign with a finger. Save writes the signature as a PNG into the "signature"
 * attachment folder and returns RESULT_OK with the file's absolute path in the "signature" extra;
 * Cancel returns RESULT_CANCELED.
 */
public class SignatureActivity extends AbstractActivity implements View.OnClickListener {
    private SignatureView signatureView;

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.signature);
        signatureView = new SignatureView(this);
        ((ViewGroup) findViewById(R.id.signature_pad)).addView(signatureView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        findViewById(R.id.btnClear).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    @Override
    protected boolean enableHome() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnClear:
            // Resetting drops every stroke, so Save does nothing until the user draws again.
            signatureView.clear();
            break;
        case R.id.btnSave:
            // Nothing is saved until something has been drawn.
            if (!signatureView.isEmpty()) {
                save();
            }
            break;
        case R.id.btnCancel:
            setResult(RESULT_CANCELED);
            finish();
            break;
        default:
            break;
        }
    }

    private void save() {
        // The timestamp has one-second precision, so two saves within the same second produce the
        // same file name.
        String timestamp = CommonUtils.formatDateForDisplay(Calendar.getInstance().getTime(), "yyyyMMddHHmmss");
        File out = new File(App.getAttachmentDir(this, "signature"), "signature_" + timestamp + ".png");
        try {
            FileOutputStream fos = new FileOutputStream(out);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            signatureView.toBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            // The result stays unset and the activity stays open, so the user can retry or cancel.
            getMyApp().log("Error saving signature", e);
            Toast.makeText(this, R.string.error_saving_file, Toast.LENGTH_LONG).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("signature", out.getAbsolutePath()));
        finish();
    }

    /**
     * Drawing surface that records finger strokes as one path, black on white.
     */
    static class SignatureView extends View {
        /**
         * Anti-aliasing smooths the edges of diagonal and curved strokes.
         */
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Each ACTION_DOWN starts a new subpath with moveTo, so separate strokes are not joined by
         * a connecting line.
         */
        private final Path path = new Path();

        SignatureView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // The width scales with screen density, for example 5 px at density 1.0 and 10 px at
            // 2.0, so the stroke looks the same size on any screen.
            paint.setStrokeWidth(5f * context.getResources().getDisplayMetrics().density);
        }

        void clear() {
            path.reset();
            invalidate();
        }

        boolean isEmpty() {
            return path.isEmpty();
        }

        Bitmap toBitmap() {
            // The bitmap matches the view's current size in pixels. draw() paints the white
            // background before onDraw, so the PNG is black on white rather than transparent.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            return bitmap;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                // Returning true claims the gesture; without it no MOVE or UP events for this
                // touch would arrive.
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A MOVE event can batch earlier samples, and joining them before the current
                // point keeps fast strokes smooth. For example, a history size of 2 adds three
                // segments. On ACTION_UP a tap with no movement still adds a zero-length segment
                // at its start point.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                path.lineTo(x, y);
                // Asks for a redraw so onDraw shows the extended path.
                invalidate();
                return true;
            default:
                // Other actions, such as ACTION_CANCEL, are not handled and leave the path
                // unchanged.
                return false;
            }
        }
    }
}
