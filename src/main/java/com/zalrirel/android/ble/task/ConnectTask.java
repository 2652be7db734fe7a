/*
 * Opens the GATT connection and waits for the connection-state message 1008, consuming every such
 * message.
 */
package com.zalrirel.android.ble.task;

import android.bluetooth.BluetoothGatt;
import android.os.Message;

import com.zalrirel.android.util.MessageBundle;

public class ConnectTask extends BleTask {

    public void start() {
        this.device.getGatt().connect();
    }

    public boolean handleMessage(Message msg) {

        if (msg.what != 1008) {
            return false;
        }

        int status = (Integer) ((MessageBundle) msg.obj).get("attachment.gatt.status");
        int state = (Integer) ((MessageBundle) msg.obj).get("attachment.gatt.state");

        // Example: status success with STATE_CONNECTING is consumed and the task keeps waiting;
        // success with STATE_CONNECTED completes; any other status, or success with
        // STATE_DISCONNECTED, reports 100002.
        if (status == BluetoothGatt.GATT_SUCCESS) {

            if (state == BluetoothGatt.STATE_CONNECTED) {

                this.listener.onComplete();

                return true;
            }

            // intermediate states are ignored
            if (state != BluetoothGatt.STATE_DISCONNECTED) {
                return true;
            }
        }

        this.listener.onProgress(100002);
        return true;
    }

    @Override
    protected String getTag() {
        return "ConnectTask";
    }

    @Override
    public void stop() {}
}
