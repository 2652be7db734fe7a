package com.zalrirel.android.sdk.ble.gatt.profile.control;

import java.util.UUID;

/**
 * The heater's control service: the control characteristic and the two passwords.
 */
public final class ControlService {

    /**
     * The characteristics of this service differ from it only in the first group, 9f02 to 9f04.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("00009f00-a37d-e411-bedb-50ed7800a5a5");

    private ControlService() {
    }
}
