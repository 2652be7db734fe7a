/*
 * Builds the request that writes a password to the super password characteristic of the control
 * service, set to create or verify according to the mode. Failures carry 100104, and
 * SetPasswordTask, which runs this write in its state 0, reports such a failure as 100114.
 */
package com.zalrirel.android.password.task;

import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.ble.task.CharacteristicWriteTask;
import com.zalrirel.android.a.a.b.engineer.task.PasswordWriteTask;
import com.zalrirel.android.sdk.ble.gatt.profile.control.ControlService;
import com.zalrirel.android.sdk.ble.gatt.profile.control.SuperPasswordCharacteristic;

public class WriteSuperPasswordTask extends CharacteristicWriteTask {
    private final byte[] data;
    private final PasswordWriteTask.WriteMode mode;
    private final byte[] key;
    private final boolean fromStorage;

    WriteSuperPasswordTask(byte[] key, PasswordWriteTask.WriteMode mode, byte[] data, boolean fromStorage) {
        this.data = data;
        this.mode = mode;
        this.key = key;
        this.fromStorage = fromStorage;
    }

    @Override
    protected Characteristic createRequest() {
        SuperPasswordCharacteristic request = (SuperPasswordCharacteristic) device.getProfile()
                .getService(ControlService.SERVICE_UUID)
                .getCharacteristic(SuperPasswordCharacteristic.CHARACTERISTIC_UUID);
        switch (mode) {
            case CREATE:
                // data is decoded with the platform default charset, the same one the callers used
                // in getBytes.
                request.create(new String(data));
                break;
            case VERIFY:
                request.verify(new String(data));
                break;
            default:
                // CREATE and VERIFY are the only modes handled; any other throws RuntimeException.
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
