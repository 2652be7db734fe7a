package com.zalrirel.android.app.heater.service;

/**
 * A heater that reports its own operating mode (1 while it takes a firmware update).
 */
public interface DeviceFilter {

    interface LocalDevice {

        int getMode();
    }

    LocalDevice getLocalDevice();
}
