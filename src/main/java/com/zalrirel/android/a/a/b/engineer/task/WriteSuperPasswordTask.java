/*
 * Supplies the super password characteristic, filled for verify or create, as the request of a
 * password write; the failure code it returns is 100104.
 */
package com.zalrirel.android.a.a.b.engineer.task;

import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.sdk.ble.gatt.profile.control.ControlService;
import com.zalrirel.android.sdk.ble.gatt.profile.control.SuperPasswordCharacteristic;

public class WriteSuperPasswordTask extends PasswordWriteTask {

    public WriteSuperPasswordTask(WriteMode writeMode, String password) {
        super(writeMode, password);
    }

    @Override
    protected Characteristic createRequest() {

        // The characteristic is looked up in the device profile's control service, and the
        // password is loaded into that object instead of a newly built one.
        SuperPasswordCharacteristic superPasswordCharacteristic = (SuperPasswordCharacteristic) this.device
            .getProfile().getService(ControlService.SERVICE_UUID)
            .getCharacteristic(SuperPasswordCharacteristic.CHARACTERISTIC_UUID);

        // A mode that matches neither case leaves the characteristic as the profile held it.
        switch (this.mode) {
            case VERIFY:
                superPasswordCharacteristic.verify(this.password);

                break;
            case CREATE:
                superPasswordCharacteristic.create(this.password);
                break;
        }

        return superPasswordCharacteristic;
    }

    @Override
    protected String getTag() {
        return "WriteSuperPasswordTask";
    }

    @Override
    protected int getErrorCode() {
        return 100104;
    }
}
