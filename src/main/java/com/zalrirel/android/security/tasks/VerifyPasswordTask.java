/*
 * Asks the app for the current password and verifies it against the device. start notifies the
 * listener with 10101, and handleMessage waits for message 1101. adminMode picks the admin path
 * (verify admin, confirm admin authorization) or the super path (verify super, confirm super
 * authorization, then rewrite the same password through SetPasswordTask). Each child completion
 * returns to onComplete to start the next step, and messages are forwarded to the running child.
 * Any failure goes through onProgress, which returns the task to STEP_GET_PASSWORD so that a new
 * 1101 message starts over.
 */
package com.zalrirel.android.security.tasks;

import android.os.Message;
import com.zalrirel.android.ble.task.CompositeTask;
import com.zalrirel.android.a.a.b.engineer.task.PasswordWriteTask;
import com.zalrirel.android.ble.product.feature.model.SecurityState;
import com.zalrirel.android.util.MessageBundle;

public class VerifyPasswordTask extends CompositeTask {

    @Override
    public void start() {
        state = STEP_GET_PASSWORD;
        // 암호를 요청한다
        device.notifyListener(10101, null);
    }

    /**
     * Failures in a write step or in SetPasswordTask become 100108; in a check step 100109 is kept
     * and anything else becomes 100108. Example: if the query after a super verify shows no super
     * authorization, onComplete sends 100109, the listener receives 100109, and the state goes
     * back to STEP_GET_PASSWORD.
     */
    @Override
    public void onProgress(int code) {
        switch (state) {
            case STEP_WRITE_SUPER_PASSWORD:
            case STEP_SET_PASSWORD:
            case STEP_WRITE_ADMIN_PASSWORD:
                code = 100108;
                break;

            case STEP_CHECK_SUPER_OVERLAP:
            case STEP_CHECK_ADMIN_OVERLAP:
                if (code != 100109)
                    code = 100108;
                break;

            // In STEP_GET_PASSWORD nothing is reported; the state is only set again.
            default:
                state = STEP_GET_PASSWORD;
                return;
        }

        listener.onProgress(code);
        state = STEP_GET_PASSWORD;
    }

    /**
     * Must be called before the 1101 message arrives, because handleMessage is the only place that
     * reads it.
     */
    public void setAdminMode(boolean adminMode) {
        this.adminMode = adminMode;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (state) {
            case STEP_GET_PASSWORD:
                if (msg.what == 1101) {
                    MessageBundle bundle = (MessageBundle) msg.obj;
                    // Kept in the field because the super path hands it to SetPasswordTask after
                    // the check.
                    password = (String) bundle.get("attachment.password");
                    if (adminMode) {
                        executeSubTask(new WriteAdminPasswordTask(PasswordWriteTask.WriteMode.VERIFY, password),
                                STEP_WRITE_ADMIN_PASSWORD);
                    } else {
                        executeSubTask(new WriteSuperPasswordTask(PasswordWriteTask.WriteMode.VERIFY, password),
                                STEP_WRITE_SUPER_PASSWORD);
                    }
                    return true;
                } else {
                    return false;
                }

            case STEP_CHECK_ADMIN_OVERLAP:
            case STEP_WRITE_ADMIN_PASSWORD:
            case STEP_CHECK_SUPER_OVERLAP:
            case STEP_WRITE_SUPER_PASSWORD:
            case STEP_SET_PASSWORD:
                return subTask.handleMessage(msg);

            default:
                return false;
        }
    }

    @Override
    protected String getTag() {
        return "VerifyPasswordTask";
    }

    @Override
    public void onComplete() {
        switch (state) {
            case STEP_WRITE_SUPER_PASSWORD:
                executeSubTask(new StateQueryTask(), STEP_CHECK_SUPER_OVERLAP);
                break;

            case STEP_CHECK_SUPER_OVERLAP:
                SecurityState securityState = ((StateQueryTask) subTask).getState();
                if (securityState.hasError() || !securityState.isSuperAuthorized()) {
                    // 오류가 검출되었다
                    onProgress(100109);
                    return;
                }

                // Once the super password verifies, the same password is written again in CREATE
                // mode as both the super and the admin password.
                executeSubTask(new SetPasswordTask(password), STEP_SET_PASSWORD);
                break;

            case STEP_SET_PASSWORD:
                listener.onComplete();
                break;

            case STEP_WRITE_ADMIN_PASSWORD:
                executeSubTask(new StateQueryTask(), STEP_CHECK_ADMIN_OVERLAP);
                break;

            case STEP_CHECK_ADMIN_OVERLAP:
                securityState = ((StateQueryTask) subTask).getState();
                if (securityState.hasError() || !securityState.isAdminAuthorized()) {
                    // 오류가 검출되었다
                    onProgress(100109);
                    return;
                }

                // The admin path ends here without running SetPasswordTask.
                listener.onComplete();
                break;

            default:
                break;
        }
    }

    private String password;

    private boolean adminMode;

    private static final int STEP_GET_PASSWORD = 0;

    private static final int STEP_WRITE_SUPER_PASSWORD = 1;

    private static final int STEP_CHECK_SUPER_OVERLAP = 2;

    private static final int STEP_SET_PASSWORD = 3;

    private static final int STEP_WRITE_ADMIN_PASSWORD = 4;

    private static final int STEP_CHECK_ADMIN_OVERLAP = 5;
}
