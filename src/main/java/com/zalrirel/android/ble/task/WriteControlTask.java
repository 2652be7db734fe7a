package com.zalrirel.android.ble.task;

import com.zalrirel.android.ble.core.characteristic.base.Characteristic;

/** Writes the image identify characteristic, which asks the device for its image header. */
class WriteControlTask extends OadWriteTask {

    WriteControlTask(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected Characteristic createCharacteristic() {
        // Same target as WriteHeaderTask; only the bytes differ.
        return identify();
    }
}
