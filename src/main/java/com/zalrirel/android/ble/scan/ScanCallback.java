package com.zalrirel.android.ble.scan;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

/** Hears the advertisers that a scan finds. */
public interface ScanCallback {

    /**
     * Called for each advertiser found, with a service UUID and its signal strength.
     */
    void onDeviceFound(BluetoothDevice device, UUID serviceUuid, int rssi);
}
