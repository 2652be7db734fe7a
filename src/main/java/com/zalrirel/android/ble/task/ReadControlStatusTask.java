package com.zalrirel.android.ble.task;

import com.zalrirel.android.ble.characteristic.control.ControlCharacteristic;
import com.zalrirel.android.sdk.ble.gatt.profile.control.ControlService;

/** Reads the control characteristic's status once the device has named its image. */
class ReadControlStatusTask extends CharacteristicReadTask {

    ReadControlStatusTask() {
        // Uses the OAD failure code 100019, though it reads from the control service.
        super(ControlService.SERVICE_UUID, ControlCharacteristic.controlUuid, 100019);
    }

    @Override
    protected String getTag() {
        return "ReadControlStatusTask";
    }
}
