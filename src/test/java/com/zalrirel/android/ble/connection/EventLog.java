package com.zalrirel.android.ble.connection;

import com.zalrirel.android.app.base.app.DeviceManager;
import com.zalrirel.android.app.base.ble.service.DeviceCallback;

import java.util.ArrayList;

/** The devices' events as "what arg", for a device, the service or the manager to report to. */
public class EventLog extends ArrayList<String> implements DeviceCallback, DeviceManager.DeviceListener {

    @Override
    public void onDeviceAdded(BleDevice device) {
    }

    @Override
    public void onDeviceUpdated(BleDevice device, int what, Object arg) {
        // Additions and deletions are not recorded. A null arg is recorded as "null".
        add(what + " " + arg);
    }

    @Override
    public void onDeviceDeleted(BleDevice device) {
    }
}
