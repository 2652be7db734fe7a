/*
 * Draws a circular power dial: thumbs sit on a 260-degree arc around a fixed center and radius,
 * and a center view shows either the selected thumb's progress or an icon. A touch starts in
 * Thumb.onTouchEvent, which marks the thumb pressed and selected and then declines the event. This
 * view's onTouchEvent then receives the gesture and turns each move delta into Thumb.move. A
 * progress change repositions the thumb through updatePositionIfNeed, and the listener hears of it
 * only when the pressed thumb is released or replaced with a different integer value. In all-thumb
 * mode the numbered thumbs are hidden, and one shared thumb with id ID_ALL_THUMB is shown and
 * selected instead.
 */
package com.zalrirel.android.app.heater.appbase2.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrirel.android.app.heater.appbase2.R;
import com.zalrirel.android.util.Logger;

public class PowerSeekBar extends AbstractPowerSeekBar {

    private static final String TAG = "PowerSeekBar";
    private static final float START_ANGLE_OFFSET = 5f;
    /**
     * 225 degrees; calculateAngle subtracts the offset again, so progress 0 sits at 220 degrees.
     */
    private static final float START_ANGLE = 270f - 40f - START_ANGLE_OFFSET;

    /**
     * Arc center and radius in pixels, read from dimension resources and measured from this view's
     * top-left corner. Angles follow the math convention: counterclockwise, with 0 pointing right.
     */
    private final int centerX;
    private final int centerY;
    private final int radius;

    /**
     * Created lazily by the first startUsingAllThumb and kept afterwards; it is never put in
     * mThumbArray.
     */
    private Thumb mAllThumb;

    /**
     * mSelectedThumb is the thumb shown in the center view and drawn on top. mPressedThumb is the
     * thumb being dragged, from its ACTION_DOWN until the gesture ends or another press replaces
     * it.
     */
    private Thumb mSelectedThumb;
    private Thumb mPressedThumb;
    private SparseArray<Thumb> mThumbArray = new SparseArray<>();
    /**
     * Time of the last accepted press, used to drop presses that arrive within 100 ms of it.
     */
    private long mLastPressedTime;
    private PowerNumberView mPowerNumberView;

    public PowerSeekBar(Context context) {
        this(context, null);
    }

    public PowerSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PowerSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Logger.trace(TAG);

        centerX = getResources().getDimensionPixelSize(R.dimen.power_seekbar_x);
        centerY = getResources().getDimensionPixelSize(R.dimen.power_seekbar_y);
        radius = getResources().getDimensionPixelSize(R.dimen.power_seekbar_r);

        BackgroundView backgroundView = new BackgroundView(context);
        addView(backgroundView);

        mPowerNumberView = new PowerNumberView(context);
        addView(mPowerNumberView);
    }

    /**
     * Removing and then re-adding puts each view last among the children, so it is drawn above the
     * rest; later array entries end up on top.
     */
    private void addViewsAgain(Thumb[] views) {
        for (Thumb view : views) {
            removeView(view);
            addView(view);
        }
    }

    private void hideAllThumb() {
        mAllThumb.setVisibility(GONE);
        setSelectedThumb(null);
    }

    private void hideNormalThumbs() {
        for (int i = 0; i < mThumbArray.size(); i++) {
            mThumbArray.valueAt(i).setVisibility(GONE);
        }
    }

    /**
     * When overlapping thumbs each receive the same ACTION_DOWN, the topmost one gets it first,
     * and the 100 ms window drops the others.
     */
    private void onThumbPressed(Thumb thumb) {
        long now = System.currentTimeMillis();
        if (now - mLastPressedTime < 100)
            return;

        setPressedThumb(thumb);
        setSelectedThumb(thumb);
        // Baseline for notifyProgressChangeIfNeed, which reports on release only if the integer
        // progress differs from it.
        thumb.saveProgressBeforeMove();

        mLastPressedTime = now;
    }

    /**
     * A drag's result is reported when its thumb is released here, so any path that replaces or
     * clears mPressedThumb fires onProgressChanged if the value moved.
     */
    private void setPressedThumb(Thumb thumb) {
        if (mPressedThumb != null)
            mPressedThumb.notifyProgressChangeIfNeed();
        mPressedThumb = thumb;
    }

    private void setSelectedThumb(Thumb thumb) {
        // Reselecting the current thumb does nothing, so onThumbSelected fires only on an actual
        // change.
        if (mSelectedThumb == thumb)
            return;

        if (mSelectedThumb != null)
            mSelectedThumb.setThumbSelected(false);

        mSelectedThumb = thumb;

        if (mSelectedThumb != null) {
            mSelectedThumb.setThumbSelected(true);
            // make selected thumb top
            addViewsAgain(new Thumb[] {mSelectedThumb});

            // Deselecting to null never reaches the listener.
            if (mListener != null)
                mListener.onThumbSelected(thumb.mId);
        }
    }

    /**
     * The all thumb becomes a child of this view only through the re-add in setSelectedThumb.
     */
    private void showAllThumb() {
        if (mAllThumb == null) {
            mAllThumb = new Thumb(getContext());
            mAllThumb.init(ID_ALL_THUMB, DISPLAY_ID_ALL_THUMB, sAllThumbProgress);
        }
        mAllThumb.setVisibility(VISIBLE);
        setSelectedThumb(mAllThumb);
    }

    private void showNormalThumbs() {
        for (int i = 0; i < mThumbArray.size(); i++) {
            mThumbArray.valueAt(i).setVisibility(VISIBLE);
        }
    }

    @Override
    public void addThumb(int id, int progress) {
        // Ids below 1 are rejected, which keeps ID_ALL_THUMB out of the normal range; progress
        // must be 0 to 100 and the id unused.
        if (id < 1)
            throw new RuntimeException("invalid id " + id);
        if (progress > 100 || progress < 0)
            throw new RuntimeException("invalid progress " + progress);
        if (mThumbArray.get(id) != null)
            throw new RuntimeException("duplicated id " + id);

        Thumb thumb = new Thumb(getContext());
        thumb.init(id, progress);

        mThumbArray.put(id, thumb);

        // Re-adding the selected thumb after the new one keeps the selected thumb on top.
        if (mSelectedThumb != null)
            addViewsAgain(new Thumb[] {thumb, mSelectedThumb});
        else
            addViewsAgain(new Thumb[] {thumb});
    }

    private float mLastX;
    private float mLastY;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mPressedThumb != null) {
                    // Only gestures that began on a thumb are tracked; touches elsewhere are
                    // consumed but ignored.
                    mLastX = event.getX();
                    mLastY = event.getY();
                    Logger.debug(TAG, "x=" + mLastX + ", y=" + mLastY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPressedThumb != null) {
                    float x = event.getX();
                    float y = event.getY();
                    Logger.debug(TAG, "x=" + x + ", y=" + y);
                    // The y delta is negated because screen y grows downward while arc angles
                    // count upward, so an upward drag gives a positive offsetY.
                    mPressedThumb.move(x - mLastX, mLastY - y);
                    mLastX = x;
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            // Ending the gesture releases the thumb, which reports its new value if the integer
            // progress changed.
            case MotionEvent.ACTION_CANCEL:
                if (mPressedThumb != null)
                    setPressedThumb(null);
                break;
            default:
                Logger.warn(TAG, "not handle");
                break;
        }

        // Returning true sends the rest of the gesture here after the thumb declined the
        // ACTION_DOWN.
        return true;
    }

    @Override
    public void removeAllThumb() {
        for (int i = 0; i < mThumbArray.size(); i++) {
            removeView(mThumbArray.valueAt(i));
        }
        mThumbArray.clear();
        // Deselecting switches the center view back to the icon, and clearing the pressed thumb
        // still reports its pending drag.
        setSelectedThumb(null);
        setPressedThumb(null);
    }

    @Override
    public void removeThumb(int id) {
        Thumb thumb = mThumbArray.get(id);
        if (thumb == null)
            throw new RuntimeException("invalid id " + id);

        mThumbArray.remove(id);

        if (mSelectedThumb == thumb)
            setSelectedThumb(null);

        if (mPressedThumb == thumb)
            setPressedThumb(null);

        removeView(thumb);
    }

    @Override
    public void selectThumb(int id) {
        // External selection is ignored while the user drags a thumb, so the dragged thumb stays
        // selected.
        if (mPressedThumb != null)
            return;
        Thumb thumb = mThumbArray.get(id);
        if (thumb != null)
            setSelectedThumb(thumb);
        else
            throw new RuntimeException("invalid id " + id);
    }

    @Override
    public void startUsingAllThumb() {
        // The mode flag makes repeated start or stop calls do nothing.
        if (!mAllThumbMode) {
            hideNormalThumbs();
            showAllThumb();
            mAllThumbMode = true;
        }
    }

    @Override
    public void stopUsingAllThumb() {
        if (mAllThumbMode) {
            hideAllThumb();
            showNormalThumbs();
            mAllThumbMode = false;
        }
    }

    @Override
    public void updateThumb(int id, int progress) {
        Thumb thumb = mThumbArray.get(id);
        if (thumb == null)
            throw new RuntimeException("invalid id " + id);
        if (progress < 0 || progress > 100)
            throw new RuntimeException("invalid progress " + progress);

        // Goes through Thumb.setProgress, so the thumb moves and the center text updates if it is
        // selected, but the listener is not told.
        thumb.setProgress(progress);
    }

    private class Thumb extends ImageView {

        public Thumb(Context context) {
            this(context, null);
        }

        public Thumb(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public Thumb(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);

            initLayoutParams();
            setWillNotDraw(false);
        }

        private int mId;
        /**
         * Kept as a double so small drag steps accumulate; the value is truncated to an int when
         * it is reported or displayed.
         */
        private double mProgress;
        private int mProgressBeforeMove;
        private boolean mSelected;
        private Paint mPaint;
        private float xOfText;
        private float yOfText;
        private String mDisplayId;
        private boolean mNeedChangeFontSize;

        /**
         * Last drawable size and progress used for placement; the -1 values force the first
         * updatePositionIfNeed call to compute.
         */
        private int mLastWidth = -1;
        private int mLastHeight = -1;
        private double mLastProgress = -1;

        private void adjustTextSizeIfNeed() {
            Logger.debug(TAG, "adjustTextSizeIfNeed");
            if (mNeedChangeFontSize) {
                Logger.debug(TAG, "width=" + mLastWidth + ", height=" + mLastHeight);
                // The id text may take at most a third of the thumb image in each direction.
                int textMaxWidth = mLastWidth / 3;
                int textMaxHeight = mLastHeight / 3;
                Logger.debug(TAG, "textMaxWidth=" + textMaxWidth + ", textMaxHeight=" + textMaxHeight);
                int textSize = 0;
                Rect rect = new Rect();
                // An empty id skips sizing and leaves mNeedChangeFontSize set, so sizing is tried
                // again on each draw.
                if (mDisplayId.length() == 0)
                    return;
                // The loop stops one past the first size that no longer fits, so the size is
                // stepped back by two afterwards.
                while (rect.width() <= textMaxWidth && rect.height() <= textMaxHeight) {
                    mPaint.setTextSize(textSize);
                    mPaint.getTextBounds(mDisplayId, 0, mDisplayId.length(), rect);
                    textSize += 1;
                }
                textSize -= 2;
                mPaint.setTextSize(textSize);
                mPaint.getTextBounds(mDisplayId, 0, mDisplayId.length(), rect);
                Logger.debug(TAG, "textSize=" + textSize);
                // Text is centered horizontally by Align.CENTER, and its baseline is put half the
                // text height below the middle, which roughly centers it vertically.
                xOfText = getWidth() / 2;
                yOfText = getHeight() / 2 + rect.height() / 2;
                mNeedChangeFontSize = false;
            }
        }

        private double calculateAngle() {
            // Maps progress 0 to 100 onto 220 down to -40 degrees, clockwise over the top: 0 gives
            // 220, 50 gives 90 (straight up), and 100 gives -40.
            return START_ANGLE - START_ANGLE_OFFSET - mProgress * 260.0 / 100.0;
        }

        private void createPaintIfNeed() {
            if (mPaint == null) {
                mPaint = new Paint();
                mPaint.setColor(Color.BLACK);
                mPaint.setTextAlign(Paint.Align.CENTER);
            }
        }

        private void initLayoutParams() {
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(ALIGN_PARENT_LEFT);
            layoutParams.addRule(ALIGN_PARENT_TOP);
            layoutParams.leftMargin = centerX;
            layoutParams.topMargin = centerY;
            setLayoutParams(layoutParams);
        }

        private void moveToLeft(double changePercent) {
            Logger.debug(TAG, "moveToLeft(" + changePercent + ")");
            // changePercent is a fraction of the full sweep, so 0.01 moves progress by 1; the
            // result is clamped at 0.
            double newProgress = mProgress - changePercent * 100;
            if (newProgress < 0)
                newProgress = 0;
            setProgress(newProgress);
        }

        private void moveToRight(double changePercent) {
            Logger.debug(TAG, "moveToRight(" + changePercent + ")");
            double newProgress = mProgress + changePercent * 100;
            Logger.debug(TAG, "newProgress=" + newProgress);
            if (newProgress > 100)
                newProgress = 100;
            setProgress(newProgress);
        }

        private void setNormalImage() {
            Logger.debug(TAG, "setNormalImage()");
            setImageResource(R.drawable.power_seekbar_thumb_ic);
            updatePositionIfNeed();
        }

        private void setProgress(double progress) {
            Logger.debug(TAG, "setProgress(" + progress + ")");
            // An unchanged value skips the relayout and the center-view update.
            if (progress == mProgress)
                return;
            mProgress = progress;
            updatePositionIfNeed();
            requestLayout();
            if (mSelectedThumb == this)
                mPowerNumberView.showProgress(this);
        }

        private void setSelectedImage() {
            Logger.debug(TAG, "setSelectedImage()");
            setImageResource(R.drawable.power_seekbar_thumb_selected_ic);
            updatePositionIfNeed();
        }

        private void updatePositionIfNeed() {
            Logger.debug(TAG, "updatePositionIfNeed()");
            // Needs a drawable, so it can only run after setImageResource. The layout params are
            // changed in place and take effect on the next layout pass.
            int width = getDrawable().getIntrinsicWidth();
            int height = getDrawable().getIntrinsicHeight();
            Logger.debug(TAG, "width=" + width + ", height=" + height);
            if (width == mLastWidth && height == mLastHeight && mLastProgress == mProgress)
                return;
            // Any change in size or position forces the text to be resized on the next draw.
            mNeedChangeFontSize = true;
            LayoutParams layoutParams = (LayoutParams) getLayoutParams();
            double angle = calculateAngle();
            Logger.debug(TAG, "xm=" + centerX + ", ym=" + centerY + ", r=" + radius
                        + ", angle=" + angle);
            // Finds the point on the arc. With center (300, 300), radius 200 and progress 50 (90
            // degrees), x = 300 and y = 100, and the margins then center the image on that point.
            int x = (int) (centerX + radius * Math.cos(Math.toRadians(angle)));
            int y = (int) (centerY - radius * Math.sin(Math.toRadians(angle)));
            Logger.debug(TAG, "x=" + x + ", y=" + y);
            layoutParams.leftMargin = x - width / 2;
            layoutParams.topMargin = y - height / 2;
            Logger.debug(TAG, "leftMargin=" + layoutParams.leftMargin + ", topMargin="
                    + layoutParams.topMargin);
            mLastWidth = width;
            mLastHeight = height;
            mLastProgress = mProgress;
        }

        public double getProgress() {
            return mProgress;
        }

        public void init(int id, int progress) {
            init(id, "" + id, progress);
        }

        public void init(int id, String displayId, int progress) {
            mId = id;
            mDisplayId = displayId;
            // init must run before the thumb is drawn or moved, because it sets the first image
            // and position.
            mProgress = progress;
            setNormalImage();
        }

        public void move(float offsetX, float offsetY) {
            Logger.debug(TAG, "move(" + offsetX + ", " + offsetY + ")");

            double distance = Math.sqrt(Math.pow(offsetX, 2) + Math.pow(offsetY, 2));
            Logger.debug(TAG, "distance=" + distance);

            // arc length in degrees, relative to the 260 degree sweep of the bar
            double changePercent = distance * 360 / (2 * Math.PI * radius) / 260;
            // Example: a 10 px drag with a 200 px radius is about 2.86 degrees of arc, a change of
            // 0.011, which moves progress by about 1.1.
            Logger.debug(TAG, "changePercent=" + changePercent);

            // Direction of the drag, in the same counterclockwise degrees as the thumb's position
            // angle.
            double radian = Math.atan2(offsetY, offsetX);
            Logger.debug(TAG, "atan2=" + radian);
            double angle = Math.toDegrees(radian);
            Logger.debug(TAG, "angle=" + angle);
            if (angle < 0) {
                // 0 ~ 360
                angle += 360;
                Logger.debug(TAG, "adjusted angle=" + angle);
            }

            double thumbAngle = calculateAngle();
            if (thumbAngle < 0) {
                // 0 ~ 360, as the drag's angle
                thumbAngle += 360;
            }
            Logger.debug(TAG, "thumbAngle=" + thumbAngle + ", angle=" + angle);
            // When the integer part of the difference is 0 or 180, the drag runs along the radius,
            // toward or away from the center, and is ignored.
            boolean diff180 = (int) Math.abs(thumbAngle - angle) % 180 == 0;
            if (diff180) {
                Logger.debug(TAG, "return");
                return;
            }

            // A drag pointing into the half-turn counterclockwise of the thumb's radius moves the
            // thumb counterclockwise, which lowers progress. Example: at progress 50 the thumb is
            // at 90 degrees; a rightward drag has angle 0, which is outside 90 to 270, so it moves
            // right and raises progress.
            if (thumbAngle <= 180) {
                if (angle > thumbAngle && angle < 180 + thumbAngle)
                    moveToLeft(changePercent);
                else
                    moveToRight(changePercent);
            } else {
                if (angle > thumbAngle - 180 && angle < thumbAngle)
                    moveToRight(changePercent);
                else
                    moveToLeft(changePercent);
            }
        }

        public void notifyProgressChangeIfNeed() {
            // Truncates, so a drag from 40 to 40.9 reports nothing.
            int nowProgress = (int) mProgress;
            if (nowProgress != mProgressBeforeMove && mListener != null)
                mListener.onProgressChanged(mId, nowProgress);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            createPaintIfNeed();
            adjustTextSizeIfNeed();
            // Draws the id, or ALL, over the thumb image. The paint and text size are set up
            // lazily here because the size depends on the current drawable dimensions.
            canvas.drawText(mDisplayId, xOfText, yOfText, mPaint);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning false lets the event fall through to any overlapping siblings and then to
            // PowerSeekBar.onTouchEvent, which handles the drag.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                onThumbPressed(this);
            return false;
        }

        public void saveProgressBeforeMove() {
            mProgressBeforeMove = (int) mProgress;
        }

        /**
         * Unlike View.setSelected, this swaps the thumb image and the center view: the selected
         * thumb's value is shown in the center; when it is deselected, the icon is shown instead.
         */
        public void setThumbSelected(boolean selected) {
            mSelected = selected;

            if (mSelected) {
                setSelectedImage();
                mPowerNumberView.showProgress(this);
            } else {
                setNormalImage();
                mPowerNumberView.showIcon();
            }
        }
    }

    private class BackgroundView extends ImageView {

        public BackgroundView(Context context) {
            this(context, null);
        }

        public BackgroundView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public BackgroundView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);

            setImageResource(R.drawable.power_seekbar_bg);
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(CENTER_IN_PARENT);
            setLayoutParams(layoutParams);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }
    }

    private class PowerNumberView extends RelativeLayout {

        private ImageView iconView;
        private TextView progressText;
        /**
         * True while iconView is the child; it starts false so the constructor's showIcon actually
         * adds the icon.
         */
        private boolean iconShown;

        public PowerNumberView(Context context) {
            this(context, null);
        }

        public PowerNumberView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public PowerNumberView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);

            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(CENTER_IN_PARENT);
            setLayoutParams(layoutParams);

            iconView = new ImageView(context);
            iconView.setImageResource(R.drawable.power_seekbar_initial_percent_ic);

            progressText = new TextView(context);
            progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                    R.dimen.power_seekbar_number_font_size));

            showIcon();
        }

        public void showIcon() {
            if (iconShown)
                return;
            removeAllViews();
            addView(iconView);
            iconShown = true;
        }

        public void showProgress(Thumb thumb) {
            // The text is refreshed even when it is already shown, so progress changes during a
            // drag appear; only the swap away from the icon is skipped in that case.
            progressText.setText(getContext().getString(
                    R.string.int_value, (int) thumb.getProgress()));
            if (!iconShown)
                return;
            removeAllViews();
            addView(progressText);
            iconShown = false;
        }
    }
}
