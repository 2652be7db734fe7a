package com.zalrirel.android.app.base.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zalrirel.android.ble.connection.BleDevice;

/**
 * Base of the screens and dialogs that follow devices: takes the host activity's device manager
 * and receives its device events while started.
 */
public abstract class BaseDialogFragment extends DialogFragment implements DeviceManager.DeviceListener {

    /** The host activity's manager; set on attach, so it is there from onCreate on. */
    protected DeviceManager deviceManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BluetoothActivity. Any other activity makes this cast throw.
        deviceManager = ((BluetoothActivity) getActivity()).getManager();
    }

    /**
     * Uses the main looper, so the replay runs on the UI thread after the current onStart has
     * returned.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Each device's state as event 10000, for a screen that has just started. */
    private final Runnable replayStates = new Runnable() {
        @Override
        public void run() {
            for (BleDevice device : deviceManager.getDevices().values()) {
                // Every known device is replayed, whatever its state, with the state passed as the
                // argument.
                onDeviceUpdated(device, 10000, device.getState());
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // The listener is registered before the replay is posted, so no event arriving in between
        // is lost.
        deviceManager.registerListener(this);
        // A screen that starts again empties its lists in its own onStart; the states follow it.
        handler.post(replayStates);
    }

    @Override
    public void onStop() {
        // The pending replay is removed first, so it never runs after the listener is gone.
        handler.removeCallbacks(replayStates);
        deviceManager.unregisterListener(this);
        super.onStop();
    }

    @Override
    public void onDeviceAdded(BleDevice device) {
    }

    @Override
    public void onDeviceUpdated(BleDevice device, int what, Object arg) {
    }

    @Override
    public void onDeviceDeleted(BleDevice device) {
    }

    /** Tag for this fragment's log lines. */
    protected String getLogTag() {
        return getDialogTag();
    }

    /** Tag of this dialog; the class name unless a subclass names it. */
    protected String getDialogTag() {
        return getClass().getSimpleName();
    }

    /** Hides the soft keyboard if a field of the activity holds the focus. */
    protected void hideKeyboard() {
        View focus = getActivity().getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
