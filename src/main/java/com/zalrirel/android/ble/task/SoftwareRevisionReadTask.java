/*
 * Reads the software revision string through the revision read shared by its siblings.
 */
package com.zalrirel.android.ble.task;

import com.zalrirel.android.sdk.ble.gatt.profile.info.GattService;

class SoftwareRevisionReadTask extends RevisionReadTask {

    SoftwareRevisionReadTask() {
        super(GattService.SOFTWARE_REVISION_UUID);
    }
}
