/*
 * Decides, from the hardware, firmware and application versions a heater reports, whether a newer
 * image exists, whether flashing is permitted, and which image file to use. isUpdateAvailable and
 * isUpdateAllowed pick targets from the same chain of hardware branches and differ only in the
 * final comparison. getFirmwareFileName walks a matching chain to return a name. Versions are
 * floats compared with == against literals, so a branch matches only when the reported value
 * equals that float exactly.
 */
package com.zalrirel.android.app.heater.appbase;

import com.zalrirel.android.app.base.ble.service.BleSupport.SupportCallbacks;
import com.zalrirel.android.ble.connection.BleDevice;
import com.zalrirel.android.ble.model.heater.Heater;

/**
 * Per hardware version, holds target versions for update checks. targetAppVersion is compared
 * against the device's application version and targetFirmwareVersion against its firmware version.
 * The three methods must list the same hardware versions.
 */
class HeaterFirmwareChecker implements SupportCallbacks {
    @Override
    public boolean isUpdateAvailable(BleDevice bleDevice) {
        // The cast requires a Heater; any other BleDevice throws ClassCastException.
        Heater device = (Heater) bleDevice;
        // Defaults apply when a branch sets only one target. Hardware 8.1 keeps targetAppVersion
        // 3.6, and the 3.x, 4.x and 5.0 branches keep targetFirmwareVersion 3.1.
        float targetAppVersion = 3.6f;
        float targetFirmwareVersion = 3.1f;
        boolean result = false;
        // The first matching branch wins; hardware matching none reaches the final else and
        // returns false.
        if (device.getDeviceInfo().getVersion().getHardwareVersion() == 3.0f) {
            targetAppVersion = 3.3f;
        } else if(device.getDeviceInfo().getVersion().getHardwareVersion() == 5.0f) {
            targetAppVersion = 3.4f;
        } else if(device.getDeviceInfo().getVersion().getHardwareVersion() == 3.1f) {
            targetAppVersion = 3.3f;
        } else if (device.getDeviceInfo().getVersion().getHardwareVersion() == 3.2f) {
            targetAppVersion = 3.2f;
        } else if(device.getDeviceInfo().getVersion().getHardwareVersion() == 4.0f || device.getDeviceInfo().getVersion().getHardwareVersion() == 4.1f) {
            targetAppVersion = 3.7f;
        } else if(device.getDeviceInfo().getVersion().getHardwareVersion() == 8.1f) {
            targetFirmwareVersion = 3.6f;
        } else if(device.getDeviceInfo().getVersion().getHardwareVersion() == 8.2f) {
            // For hardware 8.2, only firmware 3.7 is handled; any other firmware returns false at
            // once.
            if(device.getDeviceInfo().getVersion().getFirmwareVersion() == 3.7f){
                targetFirmwareVersion = 3.7f;
                targetAppVersion = 3.7f;
            } else {
                return false;
            }
        } else if (device.getDeviceInfo().getVersion().getHardwareVersion() == 8.3f && device.getDeviceInfo().getVersion().getFirmwareVersion() == 3.7f) {
            // Hardware 8.3 with firmware other than 3.7 does not match here and ends in the else,
            // returning false.
            targetFirmwareVersion = 3.7f;
            targetAppVersion = 3.8f;
        } else {
            return result;
        }
        {
            float deviceFirmwareVersion = device.getDeviceInfo().getVersion().getFirmwareVersion() ;
            float deviceAppVersion =device.getDeviceInfo().getVersion().getApplicationVersion() ;

            // No target may be below the device's version, and at least one must be above it.
            // Hardware 3.0 targets app 3.3 and firmware 3.1. A device at app 3.2 and firmware 3.1
            // gives true, and one at app 3.3 and firmware 3.1 gives false because nothing is
            // newer. A device at firmware 3.2 gives false because the firmware target is below it.
            if(targetAppVersion >= deviceAppVersion && targetFirmwareVersion >= deviceFirmwareVersion &&
                (targetAppVersion > deviceAppVersion || targetFirmwareVersion > deviceFirmwareVersion)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean isUpdateAllowed(BleDevice bleDevice) {
        Heater device = (Heater) bleDevice;
        // Same defaults and branches as isUpdateAvailable, so both methods agree on which hardware
        // is handled.
        float targetAppVersion = 3.6f;
        float targetFirmwareVersion = 3.1f;
        boolean result = false;
        if(device.getDeviceInfo().getVersion().getHardwareVersion() == 3.0f) {
            targetAppVersion = 3.3f;
        } else if (device.getDeviceInfo().getVersion().getHardwareVersion() == 5.0f) {
            targetAppVersion = 3.4f;
        } else if(device.getDeviceInfo().getVersion().getHardwareVersion() == 3.1f) {
            targetAppVersion = 3.3f;
        } else if(device.getDeviceInfo().getVersion().getHardwareVersion() == 3.2f) {
            targetAppVersion = 3.2f;
        } else if(device.getDeviceInfo().getVersion().getHardwareVersion() == 4.0f || device.getDeviceInfo().getVersion().getHardwareVersion() == 4.1f) {
            targetAppVersion = 3.7f;
        } else if(device.getDeviceInfo().getVersion().getHardwareVersion() == 8.1f) {
            targetFirmwareVersion = 3.6f;
        } else if(device.getDeviceInfo().getVersion().getHardwareVersion() == 8.2f) {
            if(device.getDeviceInfo().getVersion().getFirmwareVersion() == 3.7f){
                targetFirmwareVersion = 3.7f;
                targetAppVersion = 3.7f;
            } else {
                return false;
            }
        } else if (device.getDeviceInfo().getVersion().getHardwareVersion() == 8.3f && device.getDeviceInfo().getVersion().getFirmwareVersion() == 3.7f) {
            targetFirmwareVersion = 3.7f;
            targetAppVersion = 3.8f;
        } else {
            return result;
        }

        float deviceFirmwareVersion = device.getDeviceInfo().getVersion().getFirmwareVersion() ;
        float deviceAppVersion =device.getDeviceInfo().getVersion().getApplicationVersion() ;

        // There is no strict check here, so a device already at both targets is still allowed.
        // Hardware 3.0 at app 3.3 and firmware 3.1 is allowed but not available.
        if(targetAppVersion >= deviceAppVersion && targetFirmwareVersion >= deviceFirmwareVersion) {
            result = true;
        }

        return result;
    }

    @Override
    public String getFirmwareFileName(BleDevice bleDevice) {
        Heater device = (Heater) bleDevice;
        // Stays null when no branch matches, including hardware 8.2 or 8.3 with firmware other
        // than 3.7.
        String result = null;
        if (device.getDeviceInfo().getVersion().getHardwareVersion() == 3.0f) {
            result = "W310_v3.3_HW3.0_20161125";
        } else if(device.getDeviceInfo().getVersion().getHardwareVersion() == 5.0f) {
            result = "W311T_v3.4_HW5.0_20170410";
        } else if(device.getDeviceInfo().getVersion().getHardwareVersion() == 3.1f) {
            result = "W312_v3.3_HW3.1_20161125";
        } else if(device.getDeviceInfo().getVersion().getHardwareVersion() == 3.2f) {
            result = "W314_v3.2_HW3.2_20160512";
        } else if(device.getDeviceInfo().getVersion().getHardwareVersion() == 4.0f) {
            // Hardware 4.0 and 4.1 share targets in the other methods but get separate file names
            // here.
            result = "W315-01_v3.7_20171123";
        } else if(device.getDeviceInfo().getVersion().getHardwareVersion() == 4.1f) {
            result = "W315-04_v3.7_20171123";
        } else if(device.getDeviceInfo().getVersion().getHardwareVersion() == 8.1f) {
            // Only the 8.x names carry a .cyacd extension; the others are bare names.
            result = "w318_3.6_20180309_01.cyacd";
        } else if(device.getDeviceInfo().getVersion().getHardwareVersion() == 8.2f) {
            if(device.getDeviceInfo().getVersion().getFirmwareVersion() == 3.7f){
                result = "w318_HW8.2_FW3.7_AP3.7.cyacd";
            }
        } else if (device.getDeviceInfo().getVersion().getHardwareVersion() == 8.3f && device.getDeviceInfo().getVersion().getFirmwareVersion() == 3.7f) {
            result = "w318_HW8.3_FW3.7_AP3.8.cyacd";
        }

        return result;
    }
}
