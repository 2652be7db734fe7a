/*
 * Decides how the password flow for a device continues. It reads the admin and user password
 * states; if either exists and a password is stored for the device address, it verifies that
 * stored password. Otherwise it picks VerifyUserPasswordTask or, when the device has no password,
 * CreateUserPasswordTask. The choice is kept in taskClass, and getNext builds it after this task
 * completes, passing it the admin flag and key gathered in state 0.
 */
package com.zalrirel.android.password.task;

import com.zalrirel.android.a.a.b.engineer.DeviceSecurity;
import com.zalrirel.android.ble.task.BleTask;
import com.zalrirel.android.ble.task.CompositeTask;
import com.zalrirel.android.ble.task.OadTask;
import com.zalrirel.android.util.Logger;

public class CheckPasswordTask extends CompositeTask {
    private static final int STATE_CHECK_NEED_CREATE = 0;
    private static final int STATE_CHECK_HAS_USER_PASSWORD = 1;
    private static final int STATE_VERIFY_USER_PASSWORD = 2;

    private boolean hasAdmin;
    private byte[] key;

    private boolean hasStoredPassword() {
        return DeviceSecurity.loadPassword(device.getContext(), device.getAddress()) != null;
    }

    private void clearPassword() {
        DeviceSecurity.savePassword(device.getContext(), device.getAddress(), null);
    }

    @Override
    public void start() {
        executeSubTask(new ReadAdminStateTask(), STATE_CHECK_NEED_CREATE);
    }

    @Override
    public void onProgress(int code) {
        // Switched on the code rather than the state. 100109, which VerifyPasswordTask reports
        // when the device rejects the password, clears the stored password and hands over to
        // VerifyUserPasswordTask instead of failing; every other code becomes 100117.
        switch (code) {
            case 100109:
                // the stored password no longer matches, ask the user for it.
                clearPassword();
                taskClass = VerifyUserPasswordTask.class;
                listener.onComplete();
                break;

            default:
                listener.onProgress(100117);
                break;
        }
    }

    @Override
    protected String getTag() {
        return "CheckPasswordTask";
    }

    @Override
    public void onComplete() {
        BleTask task = null;
        int nextState = state;
        switch (state) {
            case STATE_CHECK_NEED_CREATE:
                hasAdmin = ((ReadAdminStateTask) subTask).getResult().hasPassword();
                key = ((ReadAdminStateTask) subTask).getResult().getKey();
                task = new ReadUserStateTask();
                nextState = STATE_CHECK_HAS_USER_PASSWORD;
                break;

            case STATE_CHECK_HAS_USER_PASSWORD:
                boolean hasUser = ((ReadUserStateTask) subTask).getResult().hasPassword();
                if (hasAdmin || hasUser) {
                    // VerifyPasswordTask is built without a password, so it loads the stored one;
                    // this check ensures the load finds a password.
                    if (hasStoredPassword()) {
                        task = new VerifyPasswordTask(hasAdmin, key);
                        nextState = STATE_VERIFY_USER_PASSWORD;
                        break;
                    }
                    taskClass = VerifyUserPasswordTask.class;
                } else {
                    taskClass = CreateUserPasswordTask.class;
                }
                listener.onComplete();
                break;

            case STATE_VERIFY_USER_PASSWORD:
                // This path sets no taskClass, so a successful check of the stored password
                // selects no follow-up task here.
                listener.onComplete();
                break;

        }

        if (task != null) {
            executeSubTask(task, nextState);
        }
    }

    @Override
    public OadTask getNext() {
        if (taskClass != null) {
            try {
                // newInstance needs the no-argument constructor; any exception is logged and null
                // is returned.
                OadTask task = (OadTask) taskClass.newInstance();
                if (task instanceof VerifyUserPasswordTask) {
                    ((VerifyUserPasswordTask) task).init(hasAdmin, key);
                } else if (task instanceof CreateUserPasswordTask) {
                    ((CreateUserPasswordTask) task).setKey(key);
                }
                return task;
            } catch (Exception e) {
                Logger.error(getTag(), "", e);
            }
        }
        return null;
    }
}
