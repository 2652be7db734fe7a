/*
 * Base for the revision reads: a subclass passes only the characteristic UUID. Every read targets
 * GattService.SERVICE_UUID and fails with 100004.
 */
package com.zalrirel.android.ble.task;

import com.zalrirel.android.ble.connection.GattProfile;
import com.zalrirel.android.sdk.ble.gatt.profile.info.GattService;

import java.util.UUID;

/**
 * Reads one revision string of the Device Information service.
 */
abstract class RevisionReadTask extends CharacteristicReadTask {

    RevisionReadTask(UUID characteristicUuid) {
        super(GattService.SERVICE_UUID, characteristicUuid, 100004);
    }

    /**
     * Casts the stored read result to a text characteristic.
     */
    public GattProfile.TextCharacteristic getCharacteristic() {
        return (GattProfile.TextCharacteristic) result;
    }

    @Override
    protected String getTag() {
        return getClass().getSimpleName();
    }
}
