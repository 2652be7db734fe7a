/*
 * Ties the shared password encoding (mode byte then UTF-8) to the admin password's UUID within the
 * control service.
 */
package com.zalrirel.android.sdk.ble.gatt.profile.control;

import java.util.UUID;

/** The admin password of the control service. */
public class AdminPasswordCharacteristic extends PasswordCharacteristic {

    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("00009f03-a37d-e411-bedb-50ed7800a5a5");

    @Override
    public UUID getUuid() {
        return CHARACTERISTIC_UUID;
    }
}
