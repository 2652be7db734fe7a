package com.zalrirel.android.app.heater.appbase;

import android.os.Bundle;

import com.zalrirel.android.a.a.b.engineer.PasswordSettings;
import com.zalrirel.android.app.base.app.BaseFragment;
import com.zalrirel.android.ble.connection.BleDevice;

/**
 * Screen for one heater, named by the "key.device.address" argument; it leaves when the heater
 * is not connected.
 */
public abstract class HeaterBaseFragment extends BaseFragment {

    /** The heater this screen works on, or null if the manager does not know its address. */
    protected PasswordSettings device;

    /** The same device as looked up from the manager. */
    protected BleDevice target;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // deviceManager is already set in onAttach. An unknown address leaves target null.
        target = deviceManager.getDevice(getArguments().getString("key.device.address"));
        // A known device must be a PasswordSettings, or this cast throws. A null target stays
        // null.
        device = (PasswordSettings) target;
    }

    @Override
    public void onStart() {
        super.onStart();
        // State 3 is connected; any other state, or an unknown device, leaves the screen.
        if (target == null || target.getState() != 3) {
            goBack();
        } else {
            // onReset runs only for a connected heater.
            onReset();
        }
    }

    /** Brings the screen up to the heater's current values; called on each start. */
    protected void onReset() {
    }

    /** Leaves this screen. */
    protected void goBack() {
        close();
    }
}
