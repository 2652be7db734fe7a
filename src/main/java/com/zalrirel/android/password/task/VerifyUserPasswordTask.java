/*
 * Asks the user for a password by raising event 10101 and waiting for message 1101. It verifies
 * the password through VerifyPasswordTask, using the admin flag and key given to init, and on
 * success stores it under the device address.
 */
package com.zalrirel.android.password.task;

import android.os.Message;

import com.zalrirel.android.a.a.b.engineer.DeviceSecurity;
import com.zalrirel.android.ble.task.CompositeTask;
import com.zalrirel.android.util.MessageBundle;

public class VerifyUserPasswordTask extends CompositeTask {
    private static final int STATE_GET_USER_PASSWORD = 0;
    private static final int STATE_VERIFY_USER_PASSWORD = 1;
    private boolean hasAdmin;
    private String password;
    private byte[] key;

    private void savePassword() {
        DeviceSecurity.savePassword(device.getContext(), device.getAddress(), password);
    }

    @Override
    public void start() {
        state = STATE_GET_USER_PASSWORD;
        device.notifyListener(10101, null);
    }

    @Override
    public void onProgress(int code) {
        // Any failure report returns the state to waiting, so a new 1101 message can retry; 100109
        // passes through and other codes become 100108.
        if (state == STATE_VERIFY_USER_PASSWORD) {
            if (code == 100109) {
                listener.onProgress(code);
            } else {
                listener.onProgress(100108);
            }
        }

        state = STATE_GET_USER_PASSWORD;
    }

    /**
     * Must be called before the 1101 message arrives, because handleMessage passes these values on
     * to VerifyPasswordTask.
     */
    void init(boolean hasAdmin, byte[] key) {
        this.hasAdmin = hasAdmin;
        this.key = key;
    }

    @Override
    public boolean handleMessage(Message message) {
        // During verification, messages go to the subtask.
        if (state != STATE_GET_USER_PASSWORD) {
            return subTask.handleMessage(message);
        }

        if (message.what != 1101) {
            return false;
        }

        MessageBundle bundle = (MessageBundle) message.obj;
        password = (String) bundle.get("attachment.password");

        executeSubTask(new VerifyPasswordTask(hasAdmin, key, password), STATE_VERIFY_USER_PASSWORD);
        return true;
    }

    @Override
    protected String getTag() {
        return "VerifyUserPasswordTask";
    }

    @Override
    public void onComplete() {
        if (state != STATE_VERIFY_USER_PASSWORD) {
            // wrong state, ignore.
            return;
        }

        savePassword();
        listener.onComplete();
    }
}
