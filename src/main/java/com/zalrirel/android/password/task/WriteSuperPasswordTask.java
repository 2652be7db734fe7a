package com.zalrirel.android.password.task;

import com.zalrirel.android.ble.core.gatt.request.CharacteristicRequest;
import com.zalrirel.android.ble.task.CharacteristicWriteTask;
import com.zalrirel.android.a.a.b.engineer.task.PasswordWriteTask;
import com.zalrirel.android.ble.device.profile.service.gatt.security.characteristic.SecurityService;
import com.zalrirel.android.ble.device.profile.service.gatt.security.characteristic.SuperPasswordCharacteristic;

/**
 * Writes through the super password characteristic in create or verify mode. A failure is reported
 * as 100104, which other tasks check for.
 */
public class WriteSuperPasswordTask extends CharacteristicWriteTask {
    private final byte[] data;
    private final PasswordWriteTask.WriteMode mode;
    private final byte[] key;
    private final boolean flag;

    WriteSuperPasswordTask(byte[] data, PasswordWriteTask.WriteMode mode, byte[] key, boolean flag) {
        this.data = data;
        this.mode = mode;
        this.key = key;
        this.flag = flag;
    }

    @Override
    protected CharacteristicRequest createRequest() {
        // The cast assumes the profile maps this UUID to a SuperPasswordCharacteristic.
        SuperPasswordCharacteristic request = (SuperPasswordCharacteristic) bleManager.getProfile()
                .getService(SecurityService.SERVICE_UUID)
                .getCharacteristic(SuperPasswordCharacteristic.CHARACTERISTIC_UUID);
        switch (mode) {
            case CREATE:
                request.create(data, key, flag);
                break;
            case VERIFY:
                request.verify(data, key, flag);
                break;
            // Any mode other than CREATE or VERIFY throws rather than sending a request.
            default:
                throw new RuntimeException();
        }
        return request;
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
