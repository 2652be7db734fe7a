package com.zalrirel.android.app.heater.service;

import com.zalrirel.android.ble.model.settings.DeviceSettings;

/** A device whose features the screens reach through its settings. */
public interface HeaterDeviceWrapper {

    DeviceSettings getSettings();
}
