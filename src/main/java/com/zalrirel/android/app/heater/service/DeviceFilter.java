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

    /** Whether the device is a heater that takes the heater's update. */
    static boolean accepts(BleDevice device) {
        return device instanceof DeviceFilter;
    }
}
