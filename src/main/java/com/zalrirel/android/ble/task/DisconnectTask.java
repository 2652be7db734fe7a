/*
 * Closes the GATT link and completes synchronously inside start, without waiting for a disconnect
 * callback; with Bluetooth off it completes without touching the GATT. It handles no messages.
 */
package com.zalrirel.android.ble.task;

import android.os.Message;

import com.zalrirel.android.ble.util.BluetoothUtils;

public class DisconnectTask extends BleTask {

    @Override
    public void start() {

        if (!BluetoothUtils.isBluetoothEnabled(device.getContext())) {
            listener.onComplete();
            return;
        }

        this.device.getGatt().disconnect();
        this.device.getGatt().close();

        this.listener.onComplete();
    }

    @Override
    public boolean handleMessage(Message msg) {

        return false;
    }

    @Override
    protected String getTag() {
        return "DisconnectTask";
    }

    @Override
    public void stop() {}
}
