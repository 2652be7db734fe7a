/*
 * Verifies a password on the device, taking it from the constructor or, when none is given, from
 * the password stored under the device address. With an admin password present, it writes the
 * password to the admin characteristic in verify mode and checks the security state. Without one,
 * it verifies the password against the super characteristic, checks the state, and then creates
 * the same password through SetPasswordTask. A rejected password is reported as 100109 and any
 * other failure as 100108.
 */
package com.zalrirel.android.password.task;

import com.zalrirel.android.a.a.b.engineer.DeviceSecurity;
import com.zalrirel.android.ble.characteristic.control.ControlCharacteristic;
import com.zalrirel.android.ble.task.BleTask;
import com.zalrirel.android.ble.task.CharacteristicWriteTask;
import com.zalrirel.android.ble.task.CompositeTask;
import com.zalrirel.android.a.a.b.engineer.task.CheckSecurityStateTask;
import com.zalrirel.android.a.a.b.engineer.task.PasswordWriteTask.WriteMode;

/**
 * When the device has an admin password, only the admin write and check run, as states 3 and 4.
 * Otherwise the super write and check run, followed by SetPasswordTask, as states 0 to 2.
 */
public class VerifyPasswordTask extends CompositeTask {
    private String password;
    private boolean hasAdmin;
    private byte[] key;

    VerifyPasswordTask(boolean hasAdmin, byte[] key, String password) {
        this(hasAdmin, key);
        this.password = password;
    }

    VerifyPasswordTask(boolean hasAdmin, byte[] key) {
        this.hasAdmin = hasAdmin;
        this.key = key;
    }

    /**
     * With no constructor password this loads the stored one, so a stored password must exist
     * before start runs; it is called again in state 1 and loads the password a second time there.
     */
    private byte[] getPasswordBytes() {
        if (password == null) {
            return DeviceSecurity.loadPassword(device.getContext(), device.getAddress()).getBytes();
        }
        return password.getBytes();
    }

    /**
     * @return whether the stored password is used.
     */
    private boolean usesStoredPassword() {
        return password == null;
    }

    private void finish() {
        listener.onComplete();
    }

    @Override
    public void start() {
        CharacteristicWriteTask task;
        int firstState;
        if (hasAdmin) {
            task = new WriteAdminPasswordTask(key, WriteMode.VERIFY, getPasswordBytes(), usesStoredPassword());
            firstState = 3;
        } else {
            task = new WriteSuperPasswordTask(key, WriteMode.VERIFY, getPasswordBytes(), usesStoredPassword());
            firstState = 0;
        }

        executeSubTask(task, firstState);
    }

    @Override
    public void onProgress(int code) {
        // In the check states 1 and 4, 100109 from a failed bit test passes through unchanged and
        // other codes become 100108. States 0, 2 and 3 always report 100108, including the 100114
        // or 100115 that SetPasswordTask sends in state 2.
        switch (state) {
            case 4:
            case 1:
                if (code != 100109) {
                    break;
                }
                listener.onProgress(code);
                return;

            case 3:
            case 2:
            case 0:
                break;

            default:
                return;
        }

        listener.onProgress(100108);
    }

    @Override
    protected String getTag() {
        return "VerifyPasswordTask";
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
                // Bit 4 clear and bit 6 set accept the super password; the same bytes are then
                // created through SetPasswordTask, with the storage flag passed along.
                if (!afterSuperWrite.isBit4Set() && afterSuperWrite.isBit6Set()) {
                    task = new SetPasswordTask(key, getPasswordBytes(), usesStoredPassword());
                    nextState = 2;
                } else {
                    onProgress(100109);
                    break;
                }
                break;

            case 2:
                finish();
                break;

            case 3:
                task = new CheckSecurityStateTask();
                nextState = 4;
                break;

            case 4:
                ControlCharacteristic afterAdminWrite = ((CheckSecurityStateTask) subTask).getCharacteristic();
                if (!afterAdminWrite.isBit4Set() && afterAdminWrite.isBit5Set()) {
                    finish();
                } else {
                    onProgress(100109);
                }
                break;
        }

        if (task != null) {
            executeSubTask(task, nextState);
        }
    }
}
