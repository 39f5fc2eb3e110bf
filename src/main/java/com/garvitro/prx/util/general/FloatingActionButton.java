/*
 * Builds a circular floating button in code and attaches it to a parent layout. Builder collects
 * gravity, dp margins, an icon and a fill color, converting dp to pixels with the screen density.
 * create() makes the view, gives its paint the color plus a drop shadow, turns the icon into a
 * bitmap, picks LinearLayout or FrameLayout params and adds the view to the parent. onDraw then
 * reads that shared paint and bitmap on every frame.
 */
package com.garvitro.prx.util.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Round action button drawn in code: a filled, shadowed circle with an icon in its middle. It is
 * built and placed into a parent layout with Builder.
 */
public class FloatingActionButton extends View {
    private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint drawablePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;

    public FloatingActionButton(Context context) {
        super(context);
        setWillNotDraw(false);
        // Software rendering is needed because hardware-accelerated canvases on older Android
        // versions ignore the shadow layer that setColor puts on the circle paint.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setClickable(true);
    }

    private void setColor(int color) {
        buttonPaint.setColor(color);
        // Blur radius 10 px and an offset of 3.5 px straight down, in black at alpha 100 of 255,
        // so the shadow falls below the circle.
        buttonPaint.setShadowLayer(10f, 0f, 3.5f, Color.argb(100, 0, 0, 0));
        invalidate();
    }

    private void setDrawable(Drawable drawable) {
        // A BitmapDrawable is drawn from its own bitmap. Any other drawable is painted once into a
        // new bitmap at its intrinsic size. Sizes are clamped to at least 1, because drawables
        // such as ColorDrawable report -1 and createBitmap rejects sizes below 1.
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable != null) {
            int w = Math.max(drawable.getIntrinsicWidth(), 1);
            int h = Math.max(drawable.getIntrinsicHeight(), 1);
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        } else {
            bitmap = null;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dividing by 2.6 rather than 2 leaves room for the shadow. At 72 dp on a density-2 screen
        // the view is 144 px, so the radius is about 55.4 px and about 16.6 px stay free on each
        // side. The icon is drawn centered at its own pixel size and is not scaled.
        float radius = Math.min(getWidth(), getHeight()) / 2.6f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, buttonPaint);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, (getWidth() - bitmap.getWidth()) / 2f,
                    (getHeight() - bitmap.getHeight()) / 2f, drawablePaint);
        }
    }

    /**
     * Builds a button and adds it to the parent. Size and margins are in dp.
     */
    public static class Builder {
        private final Context context;
        private final ViewGroup parent;
        private int gravity = Gravity.BOTTOM | Gravity.RIGHT;
        private Drawable drawable;
        private int color = Color.WHITE;
        private int size;
        private final float scale;
        /**
         * Left, top, right and bottom margins, already in pixels; all stay 0 unless withMargins is
         * called.
         */
        private final int[] margins = new int[4];

        public Builder(Context context, ViewGroup parent) {
            this.context = context;
            this.parent = parent;
            this.scale = context.getResources().getDisplayMetrics().density;
            // The default size is 72 dp, and no builder method changes it.
            this.size = toPx(72);
        }

        private int toPx(int dp) {
            // Adding 0.5 before truncating rounds to the nearest pixel: 72 dp at density 1.5 gives
            // 108.5, which becomes 108.
            return (int) (dp * scale + 0.5f);
        }

        public Builder withGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder withMargins(int left, int top, int right, int bottom) {
            margins[0] = toPx(left);
            margins[1] = toPx(top);
            margins[2] = toPx(right);
            margins[3] = toPx(bottom);
            return this;
        }

        public Builder withDrawable(Drawable drawable) {
            this.drawable = drawable;
            return this;
        }

        public Builder withButtonColor(int color) {
            this.color = color;
            return this;
        }

        /**
         * Each call creates a new view and adds it to the parent, so calling create twice puts two
         * buttons on screen.
         */
        public FloatingActionButton create() {
            FloatingActionButton button = new FloatingActionButton(context);
            button.setColor(color);
            button.setDrawable(drawable);
            ViewGroup.MarginLayoutParams params;
            // A LinearLayout parent gets its own params type so the gravity is kept. Every other
            // parent gets FrameLayout params with the gravity.
            if (parent instanceof LinearLayout) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.gravity = gravity;
                params = lp;
            } else {
                params = new FrameLayout.LayoutParams(size, size, gravity);
            }
            params.setMargins(margins[0], margins[1], margins[2], margins[3]);
            parent.addView(button, params);
            return button;
        }
    }
}
