/*
 * Builds the write request for the super password characteristic, fetched from the device
 * profile's control service and prepared with the password in CREATE or VERIFY mode. Its error
 * code 100104 is the one SetPasswordTask checks for in its super check step, where it maps to
 * 100114.
 */
package com.zalrirel.android.security.tasks;

import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.a.a.b.engineer.task.PasswordWriteTask;
import com.zalrirel.android.sdk.ble.gatt.profile.control.ControlService;
import com.zalrirel.android.sdk.ble.gatt.profile.control.SuperPasswordCharacteristic;

/**
 * 마스터 암호 기록 태스크
 */
public class WriteSuperPasswordTask extends PasswordWriteTask {

    public WriteSuperPasswordTask(PasswordWriteTask.WriteMode mode, String password) {
        super(mode, password);
    }

    @Override
    protected Characteristic createRequest() {
        // The cast assumes the profile returns a SuperPasswordCharacteristic for this UUID.
        SuperPasswordCharacteristic request = (SuperPasswordCharacteristic) device.getProfile()
                .getService(ControlService.SERVICE_UUID).getCharacteristic(SuperPasswordCharacteristic.CHARACTERISTIC_UUID);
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
        return "WriteSuperPasswordTask";
    }

    @Override
    protected int getErrorCode() {
        // SetPasswordTask also sends 100104 itself when super authorization fails, so both
        // failures map to the same code.
        return 100104;
    }
}
