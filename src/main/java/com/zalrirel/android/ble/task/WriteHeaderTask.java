package com.zalrirel.android.ble.task;

import com.zalrirel.android.ble.core.characteristic.base.Characteristic;

/** Writes the new image's header to the image identify characteristic. */
class WriteHeaderTask extends OadWriteTask {

    WriteHeaderTask(byte[] header) {
        super(header);
    }

    @Override
    protected Characteristic createCharacteristic() {
        // Same target as WriteControlTask; only the bytes differ.
        return identify();
    }
}
