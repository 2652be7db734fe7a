/*
 * Requests the connected device's RSSI and waits for the result message: on success the value is
 * stored for getRssi and the listener completes, otherwise the listener gets code 100006.
 */
package com.zalrirel.android.ble.task;

import android.bluetooth.BluetoothGatt;
import android.os.Message;

import com.zalrirel.android.util.MessageBundle;

public class ReadRssiTask extends BleTask {

    private int rssi;

    @Override
    public void start() {
        // onComplete is called once the RSSI update message arrives
        device.getGatt().readRssi();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1015: // RSSI update
                int status = (int) ((MessageBundle) msg.obj).get("attachment.gatt.status");
                int rssi = (int) ((MessageBundle) msg.obj).get("attachment.gatt.rssi");
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    listener.onProgress(100006);
                } else {
                    this.rssi = rssi;
                    listener.onComplete();
                }
                break;
        }
        // Returns false even for the RSSI message, so it is never reported as consumed.
        return false;
    }

    /**
     * Holds 0 until a successful read completes.
     */
    public int getRssi() {
        return rssi;
    }

    @Override
    protected String getTag() {
        return "ReadRssiTask";
    }

    @Override
    public void stop() {
    }
}
