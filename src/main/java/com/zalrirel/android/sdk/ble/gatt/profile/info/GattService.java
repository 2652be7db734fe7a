/*
 * Holds the UUIDs of the standard Device Information service and of its hardware, firmware and
 * software revision string characteristics. Each is a 16-bit assigned number placed on the
 * Bluetooth base UUID. The private constructor keeps the class from being instantiated.
 */
package com.zalrirel.android.sdk.ble.gatt.profile.info;

import java.util.UUID;

/**
 * The Device Information service and its revision strings.
 */
public final class GattService {

    public static final UUID SERVICE_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");

    public static final UUID HARDWARE_REVISION_UUID = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");

    public static final UUID FIRMWARE_REVISION_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");

    public static final UUID SOFTWARE_REVISION_UUID = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");

    private GattService() {
    }
}
