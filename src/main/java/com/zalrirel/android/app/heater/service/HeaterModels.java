package com.zalrirel.android.app.heater.service;

import com.zalrirel.android.ble.model.heater.Heater;

/**
 * What a heater offers by its kind.
 */
public final class HeaterModels {

    private HeaterModels() {
    }

    /** A heater that runs its update mode offers only its details, not its settings. */
    public static boolean isLimited(Heater heater) {
        // This is the same test as the power list: only a DeviceFilter in mode 1 is limited.
        return DeviceFilter.isFiltered(heater);
    }
}
