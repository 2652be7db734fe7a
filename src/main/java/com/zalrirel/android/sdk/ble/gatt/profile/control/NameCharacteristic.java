/*
 * Holds the device name as the characteristic's raw bytes, encoded as UTF-8 by setName.
 */
package com.zalrirel.android.sdk.ble.gatt.profile.control;

import com.zalrirel.android.ble.core.characteristic.base.Characteristic;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** The device's name, as UTF-8 bytes. */
public class NameCharacteristic extends Characteristic {

    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("00009f04-a37d-e411-bedb-50ed7800a5a5");

    @Override
    public UUID getUuid() {
        return CHARACTERISTIC_UUID;
    }

    public void setName(String name) {
        // Non-ASCII characters take two to four bytes each, so the 5-character name "Heizö"
        // becomes 6 bytes; a null name throws NullPointerException.
        rawValue = name.getBytes(StandardCharsets.UTF_8);
    }
}
