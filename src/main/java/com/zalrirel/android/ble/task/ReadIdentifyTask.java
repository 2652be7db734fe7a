/*
 * Reads the identify characteristic on the block characteristic's service, and fails with 100019
 * like the other OAD tasks.
 */
package com.zalrirel.android.ble.task;

import com.zalrirel.android.ble.characteristic.identify.IdentifyCharacteristic;
import com.zalrirel.android.ble.core.gatt.service.oad.BlockCharacteristic;

/** Reads the image identify characteristic. */
class ReadIdentifyTask extends CharacteristicReadTask {

    ReadIdentifyTask() {
        super(BlockCharacteristic.SERVICE_UUID, IdentifyCharacteristic.identifyUuid, 100019);
    }

    @Override
    protected String getTag() {
        return "ReadIdentifyTask";
    }
}
