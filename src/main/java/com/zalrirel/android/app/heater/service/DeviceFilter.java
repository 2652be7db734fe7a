package com.zalrirel.android.app.heater.service;

import com.zalrirel.android.ble.connection.BleDevice;

/**
 * A heater that reports its own operating mode (1 while it takes a firmware update).
 */
public interface DeviceFilter {

    interface LocalDevice {

        int getMode();
    }

    LocalDevice getLocalDevice();

    /** A heater taking a firmware update (mode 1) is left out of the power list. */
    static boolean isFiltered(BleDevice device) {
        // A device that is not a DeviceFilter is never filtered. Only mode 1, the update mode,
        // leaves a heater out.
        return device instanceof DeviceFilter && ((DeviceFilter) device).getLocalDevice().getMode() == 1;
    }

    /** The same for the timer list. */
    static boolean isExcluded(BleDevice device) {
        // This is the same rule as the power list, so a change to isFiltered changes both lists.
        return isFiltered(device);
    }

    /** Whether the device is a heater that takes the heater's update. */
    static boolean accepts(BleDevice device) {
        // Any DeviceFilter is accepted whatever its mode, including one that is already updating.
        return device instanceof DeviceFilter;
    }
}
