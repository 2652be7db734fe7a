package com.zalrirel.android.app.base.ble.service;

import com.zalrirel.android.ble.connection.BleDevice;

/**
 * Hears the devices of the service: added, changed (an event code and its argument) and removed.
 * Calls may come from any thread.
 */
public interface DeviceCallback {

    void onDeviceAdded(BleDevice device);

    /**
     * The meaning of arg depends on the event code what.
     */
    void onDeviceUpdated(BleDevice device, int what, Object arg);

    void onDeviceDeleted(BleDevice device);
}
