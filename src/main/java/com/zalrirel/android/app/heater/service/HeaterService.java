/*
 * Plugs the heater into the base scanning service. It names the single service UUID the scan looks
 * for, and turns each matching advertiser into a Heater that already holds the signal strength the
 * scan saw.
 */
package com.zalrirel.android.app.heater.service;

import android.bluetooth.BluetoothDevice;

import com.zalrirel.android.app.base.ble.service.BleService;
import com.zalrirel.android.ble.connection.BleDevice;
import com.zalrirel.android.ble.model.heater.Heater;
import com.zalrirel.android.sdk.ble.gatt.profile.control.ControlService;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The heaters' service: finds the advertisers of the heater's control service.
 */
public class HeaterService extends BleService {

    @Override
    protected List<UUID> getServiceUuids() {
        // The scan matches on this one UUID only.
        return Collections.singletonList(ControlService.SERVICE_UUID);
    }

    @Override
    protected BleDevice createDevice(BluetoothDevice device, UUID serviceUuid, int rssi) {
        Heater heater = new Heater(this, device, getMainLooper());
        // Stored before the device is handed back, so the scan's RSSI is there before any
        // connection is made.
        heater.setRssi(rssi);
        return heater;
    }
}
