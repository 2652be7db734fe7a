package com.zalrirel.android.ble.device.common.task;

import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.ble.device.product.control.profile.gatt.update.UpdateCharacteristic;
import com.zalrirel.android.ble.device.product.control.task.firmware.frame.Frame;
import com.zalrirel.android.ble.task.CharacteristicWriteTask;

/**
 * Asks the device to restart in its update mode: the bootloader's enter command, written while
 * the application runs. The device then drops the link.
 */
public class SwitchModeTask extends CharacteristicWriteTask {

    @Override
    protected Characteristic createRequest() {
        UpdateCharacteristic request = new UpdateCharacteristic();
        // Command 0x38 with no data gives the seven bytes 01 38 00 00 C7 FF 17.
        request.setValue(new Frame(0x38, new byte[0]).toBytes());
        return request;
    }

    @Override
    protected int getErrorCode() {
        // The code that a failed write of this request is reported with.
        return 101200;
    }

    @Override
    protected String getTag() {
        return "SwitchModeTask";
    }
}
