/*
 * Removes the bond with the device and completes once it is gone. start completes at once when
 * Bluetooth is off or no bond exists. Otherwise it calls removeBond and waits, completing when the
 * bond state reaches none, when Bluetooth turns off, or when message 1004 arrives.
 */
package com.zalrirel.android.ble.task;

import android.bluetooth.BluetoothDevice;
import android.os.Message;

import com.zalrirel.android.util.Logger;
import com.zalrirel.android.util.MessageBundle;
import com.zalrirel.android.ble.util.BluetoothUtils;

public class RemoveBondTask extends BleTask {

    private boolean keepRetrying = true;

    @Override
    public void start() {
        if (BluetoothUtils.isBluetoothEnabled(device.getContext())
                && device.getGatt().getBondState() != BluetoothDevice.BOND_NONE) {
            device.getGatt().removeBond();
            // Because keepRetrying is true, the task waits for a message after removeBond instead
            // of completing here.
            if (keepRetrying) {
                return;
            }
        }
        listener.onComplete();
    }

    @Override
    public boolean handleMessage(Message msg) {
        MessageBundle bundle;
        switch (msg.what) {
            case 1006: // bluetooth state change
                boolean on = (boolean) ((MessageBundle) msg.obj).get("attachment.ble.state");
                // With Bluetooth off the bond removal can no longer be waited on, so the task
                // ends.
                if (!on) {
                    listener.onComplete();
                }
                break;

            case 1007: // bond state change
                bundle = (MessageBundle) msg.obj;
                int status = (int) bundle.get("attachment.gatt.status");
                int state = (int) bundle.get("attachment.gatt.state");

                // Status 257 is reported as code 100000 whatever the bond state.
                if (status == 257) {
                    listener.onProgress(100000);
                } else {
                    if (state == BluetoothDevice.BOND_NONE) {
                        listener.onComplete();

                    } else {
                        Logger.error("RemoveBondTask", "why receive MSG_ON_BOND_STATE_CHANGE with status "
                                + status + " and state " + state);
                    }
                }

                // Only bond-state messages are marked consumed; every other case returns false.
                return true;

            case 1004:
                listener.onComplete();
                break;

            default:
                break;
        }
        return false;
    }

    @Override
    protected String getTag() {
        return "RemoveBondTask";
    }

    @Override
    public void stop() {
    }
}
