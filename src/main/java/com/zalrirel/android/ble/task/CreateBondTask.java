/*
 * Makes sure the device is bonded. It completes at once when already bonded; otherwise it starts
 * bonding and follows the bond-state message 1007.
 */
package com.zalrirel.android.ble.task;

import android.bluetooth.BluetoothDevice;
import android.os.Message;

import com.zalrirel.android.util.MessageBundle;

public class CreateBondTask extends BleTask {

    public void start() {

        int bondState = this.device.getGatt().getBondState();

        if (bondState == BluetoothDevice.BOND_BONDED) {
            // Completes inside start, so a parent must be ready for the callback before calling
            // start.
            this.listener.onComplete();
            return;
        }

        this.device.getGatt().createBond();
    }

    public boolean handleMessage(Message msg) {

        if (msg.what != 1007) {
            return false;
        }

        MessageBundle data = (MessageBundle) msg.obj;

        int status = (Integer) data.get("attachment.gatt.status");
        int state = (Integer) data.get("attachment.gatt.state");

        // Status 257 is checked before the bond state, so it takes precedence even when the state
        // is BOND_BONDED. BOND_BONDING matches no branch, and that message is consumed without a
        // callback.
        if (status == 257) {
            this.listener.onProgress(100017);
        } else if (state == BluetoothDevice.BOND_NONE) {
            this.listener.onProgress(100003);
        } else if (state == BluetoothDevice.BOND_BONDED) {
            this.listener.onComplete();
        }

        return true;
    }

    @Override
    protected String getTag() {
        return "CreateBondTask";
    }

    @Override
    public void stop() {}
}
