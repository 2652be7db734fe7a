/*
 * Builds the write request for the admin password characteristic. createRequest fetches that
 * characteristic from the device profile's control service and prepares it with the password in
 * CREATE or VERIFY mode. getErrorCode gives 100103, the same code SetPasswordTask sends itself
 * when admin authorization fails.
 */
package com.zalrirel.android.security.tasks;

import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.a.a.b.engineer.task.PasswordWriteTask;
import com.zalrirel.android.sdk.ble.gatt.profile.control.AdminPasswordCharacteristic;
import com.zalrirel.android.sdk.ble.gatt.profile.control.ControlService;

/**
 * 구동자 암호 기록 태스크
 */
public class WriteAdminPasswordTask extends PasswordWriteTask {

    public WriteAdminPasswordTask(PasswordWriteTask.WriteMode mode, String password) {
        super(mode, password);
    }

    @Override
    protected Characteristic createRequest() {
        // The cast assumes the profile returns an AdminPasswordCharacteristic for this UUID.
        AdminPasswordCharacteristic request = (AdminPasswordCharacteristic) device.getProfile()
                .getService(ControlService.SERVICE_UUID).getCharacteristic(AdminPasswordCharacteristic.CHARACTERISTIC_UUID);
        // A mode other than CREATE or VERIFY returns the characteristic as fetched, with no
        // password set on it here.
        switch (mode) {
            case CREATE:
                request.create(password);
                break;

            case VERIFY:
                request.verify(password);
                break;

            default:
                break;
        }

        return request;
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
