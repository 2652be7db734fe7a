/*
 * Starts GATT service discovery and ends on the discovery result message 1009: success completes,
 * and any other status reports 100004. Other messages return false.
 */
package com.zalrirel.android.ble.task;

import android.bluetooth.BluetoothGatt;
import android.os.Message;

import com.zalrirel.android.util.MessageBundle;

public class DiscoverTask extends BleTask {

    public void start() {
        this.device.getGatt().discoverServices();
    }

    public boolean handleMessage(Message msg) {

        if (msg.what != 1009) {
            return false;
        }

        int status = (Integer) ((MessageBundle) msg.obj).get("attachment.gatt.status");

        if (status != BluetoothGatt.GATT_SUCCESS) {
            this.listener.onProgress(100004);
        } else {
            this.listener.onComplete();
        }

        return true;
    }

    @Override
    protected String getTag() {
        return "DiscoverTask";
    }

    @Override
    public void stop() {}
}
