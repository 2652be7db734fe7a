/*
 * Creates a password on the device in four steps: it writes the password to the super password
 * characteristic, checks the security state, writes it to the admin password characteristic, and
 * checks again. Each state, numbered 0 to 3, names the subtask that just ran, and the listener
 * completes only when the last check passes.
 */
package com.zalrirel.android.password.task;

import com.zalrirel.android.ble.characteristic.control.ControlCharacteristic;
import com.zalrirel.android.ble.task.BleTask;
import com.zalrirel.android.ble.task.CompositeTask;
import com.zalrirel.android.a.a.b.engineer.task.CheckSecurityStateTask;
import com.zalrirel.android.a.a.b.engineer.task.PasswordWriteTask.WriteMode;

public class SetPasswordTask extends CompositeTask {
    private final byte[] password;
    private final byte[] key;
    private final boolean fromStorage;

    SetPasswordTask(byte[] key, byte[] password, boolean fromStorage) {
        this.key = key;
        this.password = password;
        this.fromStorage = fromStorage;
    }

    @Override
    public void start() {
        executeSubTask(new WriteSuperPasswordTask(key, WriteMode.CREATE, password, fromStorage), 0);
    }

    @Override
    public void onProgress(int code) {
        // Failures up to the first state check report 100114 and later ones report 100115. State 1
        // falls through to state 0 only for 100104, so a failed bit check, which passes 100104,
        // gives 100114, while other codes from the check task give 100115.
        switch (state) {
            case 3:
            case 2:
                code = 100115;
                break;
            case 1:
                if (code != 100104) {
                    code = 100115;
                    break;
                }
            case 0:
                code = 100114;
                break;
            default:
                return;
        }
        listener.onProgress(code);
    }

    @Override
    protected String getTag() {
        return "SetPasswordTask";
    }

    @Override
    public void onComplete() {
        BleTask task = null;
        int nextState = state;
        switch (state) {
            case 0:
                task = new CheckSecurityStateTask();
                nextState = 1;
                break;

            case 1:
                ControlCharacteristic afterSuperWrite = ((CheckSecurityStateTask) subTask).getCharacteristic();
                // The super write counts as accepted only when bit 4 is clear and bit 6 is set.
                if (!afterSuperWrite.isBit4Set() && afterSuperWrite.isBit6Set()) {
                    task = new WriteAdminPasswordTask(key, WriteMode.CREATE, password, fromStorage);
                    nextState = 2;
                } else {
                    onProgress(100104);
                    return;
                }
                break;

            case 2:
                task = new CheckSecurityStateTask();
                nextState = 3;
                break;

            case 3:
                ControlCharacteristic afterAdminWrite = ((CheckSecurityStateTask) subTask).getCharacteristic();
                // After the admin write, bit 4 must be clear and bit 5 set; the 100103 passed on
                // failure becomes 100115 in state 3.
                if (!afterAdminWrite.isBit4Set() && afterAdminWrite.isBit5Set()) {
                    listener.onComplete();
                } else {
                    // check security state fail.
                    onProgress(100103);
                }
                return;
        }

        if (task != null) {
            executeSubTask(task, nextState);
        }
    }
}
