package com.zalrirel.android.ble.task;

import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.ble.core.gatt.service.oad.BlockCharacteristic;

/** Writes one image block; the response is the block as the device took it. */
class WriteBlockTask extends OadWriteTask {

    WriteBlockTask(byte[] block) {
        super(block);
    }

    @Override
    protected Characteristic createCharacteristic() {
        // Goes to the block characteristic, while the header and control writes go to identify.
        return block();
    }

    public BlockCharacteristic getResponse() {
        // The cast requires the result to be a block characteristic.
        return (BlockCharacteristic) result;
    }
}
