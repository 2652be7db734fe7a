/*
 * Writes a raw byte block as the controller settings characteristic. The request is a new
 * BluetoothController filled by setData, not one taken from the device profile. getController
 * casts the write base class's result.
 */
package com.zalrirel.android.device.task;

import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.ble.device.product.settings.BluetoothController;
import com.zalrirel.android.ble.task.CharacteristicWriteTask;

/** Writes the whole controller settings block. */
public class WriteControllerTask extends CharacteristicWriteTask {

    /**
     * Null until setData is called; the array is kept by reference and handed to setRawValue
     * unchanged.
     */
    private byte[] data;

    public void setData(byte[] data) {
        this.data = data;
    }

    public BluetoothController getController() {
        return (BluetoothController) result;
    }

    @Override
    protected Characteristic createRequest() {
        BluetoothController request = new BluetoothController();
        request.setRawValue(data);
        return request;
    }

    @Override
    protected int getErrorCode() {
        return 100601;
    }

    @Override
    protected String getTag() {
        return "WriteControllerTask";
    }
}
