/*
 * Sets one password as both the super and the admin password, checking each write with a security
 * state query. onComplete walks four steps in order: write the super password in CREATE mode,
 * confirm super authorization, write the admin password in CREATE mode, confirm admin
 * authorization, then complete. onProgress folds every failure into two codes for the parent:
 * 100114 for the super side and 100115 for the admin side.
 */
package com.zalrirel.android.security.tasks;

import com.zalrirel.android.ble.task.CompositeTask;
import com.zalrirel.android.a.a.b.engineer.task.PasswordWriteTask;
import com.zalrirel.android.ble.product.feature.model.SecurityState;

/**
 * 암호 설정 태스크
 */
public class SetPasswordTask extends CompositeTask {

    public SetPasswordTask(String password) {
        this.password = password;
    }

    @Override
    public void start() {
        // 마스터 암호를 설정한다
        executeSubTask(new WriteSuperPasswordTask(PasswordWriteTask.WriteMode.CREATE, password),
                STEP_WRITE_SUPER_PASSWORD);
    }

    /**
     * Example: a failed super write gives 100114. In the super check, the 100104 that onComplete
     * sends itself gives 100114, while any other code falls through to 100115. Any code in the
     * admin steps gives 100115.
     */
    @Override
    public void onProgress(int code) {
        switch (state) {
            case STEP_WRITE_SUPER_PASSWORD:
                break;

            case STEP_CHECK_SUPER_WRITABILITY:
                if (code == 100104)
                    break;
                // fall through
            case STEP_WRITE_ADMIN_PASSWORD:
            case STEP_CHECK_ADMIN_WRITABILITY:
                listener.onProgress(100115);
                return;

            default:
                return;
        }

        listener.onProgress(100114);
    }

    @Override
    protected String getTag() {
        return "SetPasswordTask";
    }

    @Override
    public void onComplete() {
        switch (state) {
            case STEP_WRITE_SUPER_PASSWORD:
                executeSubTask(new StateQueryTask(), STEP_CHECK_SUPER_WRITABILITY);
                break;

            case STEP_CHECK_SUPER_WRITABILITY:
                SecurityState securityState = ((StateQueryTask) subTask).getState();
                // Passing 100104 keeps this failure on the super side, so the parent sees 100114.
                if (securityState.hasError() || !securityState.isSuperAuthorized()) {
                    onProgress(100104);
                    return;
                }

                executeSubTask(new WriteAdminPasswordTask(PasswordWriteTask.WriteMode.CREATE, password),
                        STEP_WRITE_ADMIN_PASSWORD);
                break;

            case STEP_WRITE_ADMIN_PASSWORD:
                executeSubTask(new StateQueryTask(), STEP_CHECK_ADMIN_WRITABILITY);
                break;

            case STEP_CHECK_ADMIN_WRITABILITY:
                // securityState was declared in the super check case; the cases of a Java switch
                // share one scope, so it is only reassigned here.
                securityState = ((StateQueryTask) subTask).getState();
                if (securityState.hasError() || !securityState.isAdminAuthorized()) {
                    // In this step onProgress turns 100103 into 100115.
                    onProgress(100103);
                    return;
                }

                // 정상적으로 작업이 완료되었으므로 사용자에게 결과를 알려준다
                listener.onComplete();
                return;

            default:
                return;
        }
    }

    private String password;

    private static final int STEP_WRITE_SUPER_PASSWORD = 0;

    private static final int STEP_CHECK_SUPER_WRITABILITY = 1;

    private static final int STEP_WRITE_ADMIN_PASSWORD = 2;

    private static final int STEP_CHECK_ADMIN_WRITABILITY = 3;
}
