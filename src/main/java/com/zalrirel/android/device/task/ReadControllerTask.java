/*
 * Reads the controller settings characteristic of the control service and exposes the result as a
 * BluetoothController. The service, characteristic and code are all fixed in the constructor.
 */
package com.zalrirel.android.device.task;

import com.zalrirel.android.ble.device.product.settings.BluetoothController;
import com.zalrirel.android.ble.task.CharacteristicReadTask;
import com.zalrirel.android.sdk.ble.gatt.profile.control.ControlService;

/** Reads the controller settings block. */
public class ReadControllerTask extends CharacteristicReadTask {

    public ReadControllerTask() {
        super(ControlService.SERVICE_UUID, BluetoothController.CHARACTERISTIC_UUID, 100601);
    }

    public BluetoothController getController() {
        // Cast of the read base class's result; TiltSensitivityReadTask builds on this getter.
        return (BluetoothController) result;
    }

    @Override
    protected String getTag() {
        return "ReadControllerTask";
    }
}
