package com.zalrirel.android.ble.light.device.characteristic;

import java.util.UUID;

/** The controller module's service: channel values, presets, groups, names, timers, sensors, responses. */
public class ServiceIds {

    /**
     * Heater turns on its group-response notifications under this service.
     */
    public static final UUID CONTROL_SERVICE = UUID.fromString("00008e00-a37d-e411-bedb-50ed7800a5a5");
}
