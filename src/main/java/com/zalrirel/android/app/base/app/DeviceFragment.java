/*
 * Base fragment bound to one device, looked up only once, in onCreate, from its key.device.address
 * argument. Each onStart calls onConnected when the device exists and has state 3; otherwise it
 * calls onDisconnected, which closes the fragment unless overridden.
 */
package com.zalrirel.android.app.base.app;

import android.os.Bundle;

import com.zalrirel.android.ble.connection.BleDevice;

public abstract class DeviceFragment extends BaseFragment {

    protected BleDevice device;

    protected boolean isDisconnected() {
        return device == null || device.getState() != 3;
    }

    protected void onDisconnected() {
        close();
    }

    protected abstract void onConnected();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        device = deviceManager.getDevice(getArguments().getString("key.device.address"));
    }

    @Override
    public void onStart() {
        super.onStart();

        if (isDisconnected()) {
            onDisconnected();
        } else {
            onConnected();
        }
    }
}
