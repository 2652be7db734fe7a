/*
 * Changes the device password through a chain of four subtasks. It reads the admin state to get
 * the key, writes the old password to the super password characteristic in verify mode, and reads
 * the security state; if that check passes, it creates the new password through SetPasswordTask.
 * Each onComplete picks the next subtask from the current state and hands it to executeSubTask
 * with the state that its callbacks will be switched on. On success the new password is kept in
 * savedPassword and stored under the device address before the listener completes.
 */
package com.zalrirel.android.password.task;

import com.zalrirel.android.a.a.b.engineer.DeviceSecurity;
import com.zalrirel.android.ble.characteristic.control.ControlCharacteristic;
import com.zalrirel.android.ble.task.BleTask;
import com.zalrirel.android.ble.task.CompositeTask;
import com.zalrirel.android.a.a.b.engineer.task.CheckSecurityStateTask;
import com.zalrirel.android.a.a.b.engineer.task.PasswordWriteTask.WriteMode;

public class ChangePasswordTask extends CompositeTask {
    private static final int STATE_GET_ADMIN_PASSWORD = 0;
    private static final int STATE_WRITE_USER_PASSWORD = 1;
    private static final int STATE_CHECK_SET_ADMIN_PASSWORD_RESULT = 2;
    private static final int STATE_WRITE_ADMIN_PASSWORD = 3;

    private String oldPassword;
    private String newPassword;
    private byte[] key;
    private String savedPassword;

    public ChangePasswordTask(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    public void start() {
        executeSubTask(new ReadAdminStateTask(), STATE_GET_ADMIN_PASSWORD);
    }

    @Override
    public void onProgress(int code) {
        // States 0 and 1 report any failure as 100110. State 2 passes 100113 through unchanged,
        // and state 3 turns 100115 from SetPasswordTask into 100112; any other code in states 2
        // and 3 also becomes 100110.
        switch (state) {
            case STATE_GET_ADMIN_PASSWORD:
            case STATE_WRITE_USER_PASSWORD:
                break;

            case STATE_CHECK_SET_ADMIN_PASSWORD_RESULT:
                if (code == 100113) {
                    // old password was wrong.
                    listener.onProgress(code);
                    return;
                }
                break;

            case STATE_WRITE_ADMIN_PASSWORD:
                if (code == 100115) {
                    listener.onProgress(100112);
                    return;
                }
                break;

            default:
                return;
        }
        listener.onProgress(100110);
    }

    @Override
    protected String getTag() {
        return "ChangePasswordTask";
    }

    @Override
    public void onComplete() {
        BleTask task = null;
        int nextState = state;
        switch (state) {
            case STATE_GET_ADMIN_PASSWORD:
                // The key read here is reused by the SetPasswordTask in state 3, so this step must
                // run first.
                key = ((ReadAdminStateTask) subTask).getResult().getKey();
                task = new WriteSuperPasswordTask(key, WriteMode.VERIFY, oldPassword.getBytes(), false);
                nextState = STATE_WRITE_USER_PASSWORD;
                break;

            case STATE_WRITE_USER_PASSWORD:
                task = new CheckSecurityStateTask();
                nextState = STATE_CHECK_SET_ADMIN_PASSWORD_RESULT;
                break;

            case STATE_CHECK_SET_ADMIN_PASSWORD_RESULT:
                ControlCharacteristic characteristic = ((CheckSecurityStateTask) subTask).getCharacteristic();
                // The old password is accepted only when bit 4 is clear and bit 6 is set.
                // Otherwise 100113 is reported through onProgress and, with no task queued, the
                // chain stops.
                if (characteristic.isBit4Set() || !characteristic.isBit6Set()) {
                    onProgress(100113);
                    // verify failed.
                    break;
                }

                task = new SetPasswordTask(key, newPassword.getBytes(), false);
                nextState = STATE_WRITE_ADMIN_PASSWORD;
                break;

            case STATE_WRITE_ADMIN_PASSWORD:
                savedPassword = newPassword;
                DeviceSecurity.savePassword(device.getContext(), device.getAddress(), newPassword);
                listener.onComplete();
                break;
        }

        if (task != null) {
            executeSubTask(task, nextState);
        }
    }

    public String getSavedPassword() {
        return savedPassword;
    }

}
