/*
 * Shows a color image and turns touches on it into a color: each touch point is mapped back to a
 * bitmap pixel, its channels are snapped by convert, and set paints the result into the indicator
 * and may pass it to the listener. The public set only repaints and never notifies, so a color
 * applied from outside does not echo back to the listener. Touch notices are rate-limited through
 * mLastNotifyTimeMillis, but the lift of the finger is always delivered.
 */
package com.zalrirel.android.app.base.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalrirel.android.app.base.app.R;
import com.zalrirel.android.util.Logger;

@SuppressLint("ClickableViewAccessibility")
public class ColorPicker extends FrameLayout implements View.OnTouchListener {
    private static final String TAG = "ColorPicker";

    private ImageView mImage;
    private ImageView mColorIndicator;
    private View mIndicatorLayout;
    private OnColorChangedListener mListener;

    /**
     * Time of the last listener call; it starts at 0, so the first touch after creation is not
     * throttled.
     */
    private long mLastNotifyTimeMillis;
    public ColorPicker(Context context) {
        this(context, null);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Logger.trace(TAG);

        final LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // the freshly inflated children.
        final View view = inflater.inflate(R.layout.widget_color_picker, this, true);
        mImage = (ImageView)view.findViewById(R.id.color_picker_background);
        mImage.setOnTouchListener(this);

        mColorIndicator = (ImageView)view.findViewById(R.id.color_picker_indicator);
        mIndicatorLayout = view.findViewById(R.id.layout_indicator);
    }

    /**
     * Snaps one channel: below 40 becomes 0, 40 to 99 becomes 100, and 100 or more is kept. For
     * example 30, 70 and 180 give 0, 100 and 180.
     */
    private int convert(int brightness) {
        if (brightness < 40) {
            return 0;
        } else if (brightness < 100) {
            return 100;
        } else {
            return brightness;
        }
    }

    private void set(int color, boolean broadcast) {
        set(color, broadcast, false);
    }
    private void set(int color, boolean broadcast, boolean forced) {
        // A broadcast of pure black is dropped before the indicator is repainted; alpha is not
        // checked. Touches outside the bitmap and pixels whose three channels are all below 40
        // produce this black. Non-broadcast calls paint black normally.
        if (broadcast && Color.red(color) == 0 &&
                Color.green(color) == 0 && Color.blue(color) == 0) {
            return;
        }
        // Assumes the indicator drawable is a LayerDrawable whose layer with id color is a
        // GradientDrawable; any other drawable makes these casts fail.
        final LayerDrawable layers = (LayerDrawable)mColorIndicator.getDrawable();
        final GradientDrawable gradient = (GradientDrawable)layers.findDrawableByLayerId(R.id.color);
        gradient.setColor(color);

        if (broadcast && mListener != null) {
            // The indicator is already repainted at this point, so a throttled touch still updates
            // the preview. With the last notice at 1000, a touch at 1200 is dropped and one at
            // 1251 is sent; a clock reading at or before the last notice is also dropped.
            final long now = System.currentTimeMillis();
            // Notify at most once every 250 ms unless forced
            if (!forced && (now <= mLastNotifyTimeMillis || now - mLastNotifyTimeMillis <= 250)) {
                return;
            }
            mLastNotifyTimeMillis = now;
            mListener.onColorChanged(color);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Logger.debug(TAG, "onTouch(" + v + ", " + event + ")");
        // The touch point is in view coordinates; inverting the image matrix undoes the
        // ImageView's scaling and offset, giving bitmap pixel coordinates.
        float[] xy = new float[] { event.getX(), event.getY() };
        Matrix inverse = new Matrix();
        ImageView view = (ImageView)v;
        view.getImageMatrix().invert(inverse);
        inverse.mapPoints(xy);
        int x = (int) xy[0];
        int y = (int) xy[1];

        // Requires the background drawable to be a BitmapDrawable.
        final Bitmap bitmap = ((BitmapDrawable)view.getDrawable()).getBitmap();
        final Rect imageBounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final int color;
        if (imageBounds.contains(x, y)) {
            final int pixel = bitmap.getPixel(x, y);
            final int r = convert(Color.red(pixel));
            final int g = convert(Color.green(pixel));
            final int b = convert(Color.blue(pixel));
            color = Color.rgb(r, g, b);
        } else {
            color = Color.BLACK;
        }

        // ACTION_UP forces the notice, so the final color reaches the listener even inside the 250
        // ms window.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            set(color, true, true);
        } else {
            set(color, true);
        }
        // Returning true consumes the gesture, so later move and up events keep arriving here.
        return true;
    }

    public void set(int color) {
        set(color, false);
    }

    public void setIndicatorShown(boolean visible) {
        // GONE also removes the indicator from layout, not only from sight.
        mIndicatorLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }
}
