package com.zalrirel.android.app.heater.appbase;

import android.os.Bundle;

import com.zalrirel.android.ble.connection.BleDevice;
import com.zalrirel.android.ble.model.heater.Heater;

/**
 * Screen for one heater that sends requests to it; a pending request is cancelled when the screen
 * stops.
 */
public abstract class HeaterFragment extends HeaterBaseFragment {

    /** The heater that requests are sent to. */
    protected Heater heater;

    /** The same device, for matching device events. */
    protected BleDevice targetDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The device must also be a Heater, or this cast throws. An unknown address leaves both
        // fields null.
        heater = (Heater) device;
        targetDevice = target;
    }

    @Override
    public void onStop() {
        // Pending requests are cancelled before the base class unregisters the device listener.
        cancelRequest();
        super.onStop();
    }

    @Override
    protected void onReset() {
        // Every start redraws the screen from the heater's current values.
        refresh();
    }

    /** Shows the heater's current values. */
    protected void refresh() {
    }

    /** Drops what is shown for a request still pending. */
    protected void cancelRequest() {
    }
}
