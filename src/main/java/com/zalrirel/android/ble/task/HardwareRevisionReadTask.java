/*
 * Reads the hardware revision string through the revision read shared by its siblings.
 */
package com.zalrirel.android.ble.task;

import com.zalrirel.android.sdk.ble.gatt.profile.info.GattService;

class HardwareRevisionReadTask extends RevisionReadTask {

    HardwareRevisionReadTask() {
        super(GattService.HARDWARE_REVISION_UUID);
    }
}
