/*
 * Base dialog for a single device, looked up by the address in its key.device.address argument. On
 * every start, the device is fetched again. The dialog is popped off the back stack unless that
 * device exists and is in state 3, in which case onConnected runs.
 */
package com.zalrirel.android.app.base.app;

import android.os.Bundle;

import com.zalrirel.android.ble.connection.BleDevice;

/**
 * Bluetooth 接続機器を制御するダイアログです.
 * 機器の取得や状態監視等の基本的な操作が内包されています.
 */
public abstract class DeviceDialogFragment extends BaseDialogFragment {

    protected BleDevice device;

    /**
     * A missing device counts as disconnected, the same as any state other than 3.
     */
    protected boolean isDisconnected() {
        return device == null || device.getState() != 3;
    }

    protected void popBackStack() {
        getFragmentManager().popBackStack();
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
        // A tab shown again may be given another device.
        device = deviceManager.getDevice(getArguments().getString("key.device.address"));

        if (isDisconnected()) {
            popBackStack();
        } else {
            onConnected();
        }
    }
}
