/*
 * Creates a first password from user input. start raises event 10100 on the device listener, and
 * handleMessage waits for message 1100 carrying the new password. SetPasswordTask then writes it
 * with the key given to setKey, and on success the password is stored under the device address.
 */
package com.zalrirel.android.password.task;

import android.os.Message;

import com.zalrirel.android.a.a.b.engineer.DeviceSecurity;
import com.zalrirel.android.ble.task.CompositeTask;
import com.zalrirel.android.util.MessageBundle;

public class CreateUserPasswordTask extends CompositeTask {
    private static final int STATE_GET_USER_PASSWORD = 0;
    private static final int STATE_WRITE_USER_PASSWORD = 1;

    private byte[] key;
    private String newPassword;

    private void savePassword() {
        DeviceSecurity.savePassword(device.getContext(), device.getAddress(), newPassword);
    }

    @Override
    public void start() {
        state = STATE_GET_USER_PASSWORD;
        device.notifyListener(10100, null);
    }

    @Override
    public void onProgress(int code) {
        if (state != STATE_WRITE_USER_PASSWORD) {
            return;
        }

        // 100114 comes from a failed super password step, so the state returns to waiting and
        // another 1100 message is accepted; 100115 leaves the state unchanged.
        if (code == 100114) {
            code = 100106;
            state = STATE_GET_USER_PASSWORD;
        } else if (code == 100115) {
            code = 100107;
        }
        listener.onProgress(code);
    }

    void setKey(byte[] key) {
        this.key = key;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (state) {
            case STATE_GET_USER_PASSWORD:
                if (message.what != 1100) {
                    return false;
                }
                MessageBundle bundle = (MessageBundle) message.obj;
                newPassword = (String) bundle.get("attachment.password.new");
                executeSubTask(new SetPasswordTask(key, newPassword.getBytes(), false), STATE_WRITE_USER_PASSWORD);
                return true;

            case STATE_WRITE_USER_PASSWORD:
                // While the write runs, messages go to the subtask.
                return subTask.handleMessage(message);

            default:
                break;
        }
        return false;
    }

    @Override
    protected String getTag() {
        return "CreateUserPasswordTask";
    }

    @Override
    public void onComplete() {
        // Callbacks that arrive while the task is still waiting for input are ignored.
        if (state != STATE_WRITE_USER_PASSWORD) {
            return;
        }
        savePassword();
        listener.onComplete();
    }

}
