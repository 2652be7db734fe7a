package com.zalrirel.android.app.heater.appbase;

import com.zalrirel.android.app.base.ble.service.BleSupport;
import com.zalrirel.android.app.base.app.BaseApplication;

/** The heater app: its firmware policy is HeaterFirmwareChecker's. */
public class HeaterApplication extends BaseApplication {

    @Override
    protected BleSupport.SupportCallbacks createSupportCallbacks() {
        // A new checker is made on each call.
        return new HeaterFirmwareChecker();
    }
}
