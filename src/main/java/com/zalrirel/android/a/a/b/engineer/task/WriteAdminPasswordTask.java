/*
 * Supplies the admin password characteristic, filled for verify or create, as the request of a
 * password write; the failure code it returns is 100103.
 */
package com.zalrirel.android.a.a.b.engineer.task;

import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.sdk.ble.gatt.profile.control.AdminPasswordCharacteristic;
import com.zalrirel.android.sdk.ble.gatt.profile.control.ControlService;

public class WriteAdminPasswordTask extends PasswordWriteTask {

    public WriteAdminPasswordTask(WriteMode writeMode, String password) {
        super(writeMode, password);
    }

    @Override
    protected Characteristic createRequest() {

        // The characteristic is looked up in the device profile's control service, and the
        // password is loaded into that object instead of a newly built one.
        AdminPasswordCharacteristic adminPasswordCharacteristic = (AdminPasswordCharacteristic) this.device
            .getProfile().getService(ControlService.SERVICE_UUID)
            .getCharacteristic(AdminPasswordCharacteristic.CHARACTERISTIC_UUID);

        // A mode that matches neither case leaves the characteristic as the profile held it.
        switch (this.mode) {
            case VERIFY:

                adminPasswordCharacteristic.verify(this.password);

                break;
            case CREATE:

                adminPasswordCharacteristic.create(this.password);

                break;
        }

        return adminPasswordCharacteristic;
    }

    @Override
    protected String getTag() {
        return "WriteAdminPasswordTask";
    }

    @Override
    protected int getErrorCode() {
        return 100103;
    }
}
