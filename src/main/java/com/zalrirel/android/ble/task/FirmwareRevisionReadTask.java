/*
 * Reads the firmware revision string through the revision read shared by its siblings.
 */
package com.zalrirel.android.ble.task;

import com.zalrirel.android.sdk.ble.gatt.profile.info.GattService;

class FirmwareRevisionReadTask extends RevisionReadTask {

    FirmwareRevisionReadTask() {
        super(GattService.FIRMWARE_REVISION_UUID);
    }
}
