/*
 * A read task bound to the control service's control characteristic. getCharacteristic hands back
 * the read result, cast to the control type, once the read has run.
 */
package com.zalrirel.android.a.a.b.engineer.task;

import com.zalrirel.android.ble.characteristic.control.ControlCharacteristic;
import com.zalrirel.android.ble.task.CharacteristicReadTask;
import com.zalrirel.android.sdk.ble.gatt.profile.control.ControlService;

/**
 * Reads the control characteristic: the security state bits. A failed read is 100100.
 */
public class CheckSecurityStateTask extends CharacteristicReadTask {

    public CheckSecurityStateTask() {
        super(ControlService.SERVICE_UUID, ControlCharacteristic.controlUuid, 100100);
    }

    public ControlCharacteristic getCharacteristic() {
        return (ControlCharacteristic) result;
    }

    @Override
    protected String getTag() {
        return "CheckSecurityStateTask";
    }
}
