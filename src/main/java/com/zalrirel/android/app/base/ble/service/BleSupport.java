package com.zalrirel.android.app.base.ble.service;

import com.zalrirel.android.ble.connection.BleDevice;

/**
 * What the app knows of each device's firmware, answered by the callbacks the application
 * registers.
 */
public final class BleSupport {

    public interface SupportCallbacks {

        /** A newer firmware is there for the device. */
        boolean isUpdateAvailable(BleDevice device);

        /** The device's firmware may be updated by the app. */
        boolean isUpdateAllowed(BleDevice device);

        /** The asset holding the device's new firmware. */
        String getFirmwareFileName(BleDevice device);
    }

    /**
     * Null until setCallbacks is called. Until then every query answers false or null.
     */
    private static SupportCallbacks callbacks;

    private BleSupport() {
    }

    public static void setCallbacks(SupportCallbacks supportCallbacks) {
        callbacks = supportCallbacks;
    }

    public static boolean hasUpdate(BleDevice device) {
        return callbacks != null && callbacks.isUpdateAvailable(device);
    }

    /** The device's firmware may be written again, newer or not. */
    public static boolean isUpdatableHeater(BleDevice device) {
        return callbacks != null && callbacks.isUpdateAllowed(device);
    }

    public static String getFirmwareFileName(BleDevice device) {
        // Null when no callbacks are registered.
        return callbacks == null ? null : callbacks.getFirmwareFileName(device);
    }

    /** The error of a device whose update cannot start: update failed. */
    public static int getUpdateErrorCode(BleDevice device) {
        // The device is not consulted. Every device gets 20002.
        return 20002;
    }
}
