package com.zalrirel.android.ble.task;

import com.zalrirel.android.ble.core.gatt.service.oad.BlockCharacteristic;

/** Turns on the block characteristic's notifications: the device's block requests. */
class EnableNotificationTask extends CharacteristicNotificationTask {

    EnableNotificationTask() {
        // 100019 is the failure code, the same one the other OAD tasks use.
        super(BlockCharacteristic.SERVICE_UUID, BlockCharacteristic.BLOCK_UUID, false, true, 100019);
    }

    @Override
    protected String getTag() {
        return "EnableNotificationTask";
    }
}
