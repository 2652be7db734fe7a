/*
 * Defines the contract for a power seek bar that holds several numbered thumbs plus an optional
 * shared "all" thumb. It also stores the listener and the all-thumb mode flag that implementations
 * read and update.
 */
package com.zalrirel.android.app.heater.appbase2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class AbstractPowerSeekBar extends RelativeLayout {

    /**
     * Id reported for the shared all thumb. It is negative, so it cannot collide with normal thumb
     * ids, which PowerSeekBar requires to be at least 1.
     */
    public static final int ID_ALL_THUMB = -100;

    protected static final String DISPLAY_ID_ALL_THUMB = "ALL";
    /**
     * Progress, out of 100, that the all thumb starts at when it is first created.
     */
    protected static final int sAllThumbProgress = 50;

    public AbstractPowerSeekBar(Context context) {
        this(context, null);
    }

    public AbstractPowerSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractPowerSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void addThumb(int id, int progress);

    public abstract void removeAllThumb();

    public abstract void removeThumb(int id);

    public abstract void selectThumb(int id);

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public abstract void startUsingAllThumb();

    public abstract void stopUsingAllThumb();

    public abstract void updateThumb(int id, int progress);

    /**
     * May be null; implementations check it before calling.
     */
    protected Listener mListener;
    protected boolean mAllThumbMode;

    /**
     * onProgressChanged receives an integer progress after a drag; onThumbSelected is called
     * whenever a different, non-null thumb becomes selected.
     */
    public interface Listener {
        void onProgressChanged(int id, int progress);
        void onThumbSelected(int id);
    }
}
