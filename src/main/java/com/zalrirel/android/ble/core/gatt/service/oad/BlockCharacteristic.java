package com.zalrirel.android.ble.core.gatt.service.oad;

import com.zalrirel.android.ble.core.characteristic.base.Characteristic;

import java.util.UUID;

/**
 * The OAD image block characteristic: written with a block, notified with the index of the block
 * the device wants next.
 */
public class BlockCharacteristic extends Characteristic {

    /**
     * The OAD service that holds the block characteristic. getUuid answers only with the block id.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");

    public static final UUID BLOCK_UUID = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");

    @Override
    public UUID getUuid() {
        return BLOCK_UUID;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into it changes this
     * characteristic's value.
     */
    public byte[] getValue() {
        return rawValue;
    }
}
