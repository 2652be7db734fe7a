/*
 * Sets up process-wide logging and then hands BLE support a set of callbacks when the application
 * is created. Subclasses override createSupportCallbacks to change the firmware update answers; by
 * default updates are refused, none are available and no firmware file name is given.
 */
package com.zalrirel.android.app.base.app;

import android.app.Application;
import android.content.pm.PackageManager;

import com.zalrirel.android.app.base.ble.service.BleSupport;
import com.zalrirel.android.ble.connection.BleDevice;
import com.zalrirel.android.util.Logger;

public class BaseApplication extends Application {

    private void initLogger() {
        try {
            // The version name comes from the package's own info. The last argument is the
            // negation of the DEBUG boolean resource.
            Logger.init(getPackageName(), getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionName, !getResources().getBoolean(R.bool.DEBUG));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debug("ApplicationMain", "", e);
        }
    }

    private void initDeviceSupport() {
        BleSupport.setCallbacks(createSupportCallbacks());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initLogger();
        initDeviceSupport();
    }

    /**
     * Called once from onCreate, and its result goes straight to BleSupport.setCallbacks, so an
     * override takes effect for the whole process.
     */
    protected BleSupport.SupportCallbacks createSupportCallbacks() {
        return new BleSupport.SupportCallbacks() {
            @Override
            public boolean isUpdateAllowed(BleDevice device) {
                return false;
            }

            @Override
            public boolean isUpdateAvailable(BleDevice device) {
                return false;
            }

            @Override
            public String getFirmwareFileName(BleDevice device) {
                return null;
            }
        };
    }
}
