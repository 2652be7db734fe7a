package com.zalrirel.android.ble.device.product.control.profile.gatt.update;

import com.zalrirel.android.ble.core.characteristic.base.Characteristic;

import java.util.UUID;

/**
 * The update characteristic: written with a bootloader command frame, notified with the reply.
 */
public class UpdateCharacteristic extends Characteristic {

    public static final UUID ID = UUID.fromString("00060001-f8ce-11e4-abf4-0002a5d5c51b");

    @Override
    public UUID getUuid() {
        return ID;
    }

    public void setValue(byte[] value) {
        // The array is kept as given, and getValue hands back the same array, so a later change
        // shows in both.
        rawValue = value;
    }

    public byte[] getValue() {
        return rawValue;
    }
}
