package com.zalrirel.android.sdk.ble.gatt.core;

import java.util.UUID;

/**
 * A characteristic's UUID and the bytes read, written or notified.
 */
public class CharacteristicData {

    public final UUID uuid;

    public final byte[] value;

    public CharacteristicData(UUID uuid, byte[] value) {
        this.uuid = uuid;
        // The array is kept as given, so whoever shares it sees changes made through it.
        this.value = value;
    }
}
