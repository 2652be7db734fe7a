/*
 * Base for the OAD writes: a subclass picks the characteristic, and createRequest builds a new one
 * of it carrying the bytes given at construction. Every subclass shares error code 100019 and uses
 * its own class name as its tag. identify() and block() give the two characteristics a subclass
 * can pick.
 */
package com.zalrirel.android.ble.task;

import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.ble.core.gatt.service.oad.BlockCharacteristic;
import com.zalrirel.android.ble.characteristic.identify.IdentifyCharacteristic;

/**
 * Writes bytes to a characteristic of the OAD service. A failed write is 100019.
 */
abstract class OadWriteTask extends CharacteristicWriteTask {

    /**
     * Sent as given; getRequestBytes returns this same array.
     */
    private final byte[] bytes;

    OadWriteTask(byte[] bytes) {
        this.bytes = bytes;
    }

    /** A new characteristic of the one to write. */
    protected abstract Characteristic createCharacteristic();

    @Override
    protected Characteristic createRequest() {
        Characteristic request = createCharacteristic();
        request.setRawValue(bytes);
        return request;
    }

    public byte[] getRequestBytes() {
        return bytes;
    }

    @Override
    protected int getErrorCode() {
        return 100019;
    }

    @Override
    protected String getTag() {
        return getClass().getSimpleName();
    }

    static Characteristic identify() {
        return new IdentifyCharacteristic();
    }

    static Characteristic block() {
        return new BlockCharacteristic();
    }
}
