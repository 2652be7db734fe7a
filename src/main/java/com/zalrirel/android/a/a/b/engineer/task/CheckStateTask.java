/*
 * A composite of two steps run in order: a write of the given name to the name characteristic,
 * then a read of the security state. The name is copied onto the device object only after the
 * write completes, and getResult exposes the control characteristic that the read returned.
 */
package com.zalrirel.android.a.a.b.engineer.task;

import com.zalrirel.android.ble.characteristic.control.ControlCharacteristic;
import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.ble.task.CharacteristicWriteTask;
import com.zalrirel.android.ble.task.CompositeTask;
import com.zalrirel.android.sdk.ble.gatt.profile.control.NameCharacteristic;

/**
 * Renames the device, then reads its security state. Any failure becomes 100105.
 */
public class CheckStateTask extends CompositeTask {

    private final String name;

    public CheckStateTask(String name) {
        this.name = name;
    }

    @Override
    public void start() {
        executeSubTask(new CharacteristicWriteTask() {
            @Override
            protected Characteristic createRequest() {
                NameCharacteristic request = new NameCharacteristic();
                request.setName(name);
                return request;
            }

            @Override
            protected int getErrorCode() {
                return 100105;
            }

            @Override
            protected String getTag() {
                return "WriteNameTask";
            }
        }, 0);
    }

    @Override
    public void onProgress(int error) {
        // Progress from either step is reported under this task's own code, whatever code the
        // sub-task gave.
        listener.onProgress(100105);
    }

    @Override
    public void onComplete() {
        // State 0 is the rename step that start() launched. Any other state, such as 1 for the
        // read, ends the composite.
        if (state == 0) {
            device.updateName(name);
            executeSubTask(new CheckSecurityStateTask(), 1);
        } else {
            listener.onComplete();
        }
    }

    public ControlCharacteristic getResult() {
        // The cast holds only while subTask is the security-state read started in step 1.
        return ((CheckSecurityStateTask) subTask).getCharacteristic();
    }

    @Override
    protected String getTag() {
        return "CheckStateTask";
    }
}
