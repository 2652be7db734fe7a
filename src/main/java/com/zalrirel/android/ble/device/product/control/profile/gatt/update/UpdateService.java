package com.zalrirel.android.ble.device.product.control.profile.gatt.update;

import java.util.UUID;

/** The heater's update (bootloader) service; it holds the update characteristic. */
public final class UpdateService {

    /**
     * The service of the update characteristic, which the heater offers while it runs in its
     * update mode.
     */
    public static final UUID ID = UUID.fromString("00060000-f8ce-11e4-abf4-0002a5d5c51b");

    private UpdateService() {
    }
}
