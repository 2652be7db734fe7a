/*
 * Asks the app for a new password and writes it with SetPasswordTask. start notifies the device
 * listener with 10100, and handleMessage waits for message 1100 carrying the password. Once the
 * child runs, messages go to it and its results come back through onProgress and onComplete.
 */
package com.zalrirel.android.security.tasks;

import android.os.Message;
import com.zalrirel.android.ble.task.CompositeTask;
import com.zalrirel.android.util.MessageBundle;

/**
 * 암호 생성 태스크
 */
public class CreatePasswordTask extends CompositeTask {

    @Override
    public void start() {
        state = STEP_GET_PASSWORD;
        // 새 암호의 입력을 요청한다
        device.notifyListener(10100, null);
    }

    /**
     * Progress counts only while SetPasswordTask runs. Its 100114, sent from its super password
     * steps, becomes 100106 and returns to STEP_GET_PASSWORD, so another 1100 message starts a
     * fresh attempt. Its 100115 becomes 100107 with the state unchanged, and other codes pass
     * through.
     */
    @Override
    public void onProgress(int code) {
        if (state != STEP_SET_PASSWORD) {
            return;

        } else if (code == 100114) {
            state = STEP_GET_PASSWORD;
            // 안내 메시지를 변경한다
            code = 100106;

        } else if (code == 100115) {
            code = 100107;
        }

        listener.onProgress(code);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (state) {
            case STEP_GET_PASSWORD:
                // 암호 설정 절차를 수행한다
                if (msg.what == 1100) {
                    MessageBundle bundle = (MessageBundle) msg.obj;
                    // The cast assumes msg.obj is a MessageBundle holding the new password under
                    // this key.
                    String password = (String) bundle.get("attachment.password.new");
                    // 암호를 설정한다
                    executeSubTask(new SetPasswordTask(password), STEP_SET_PASSWORD);
                    return true;

                } else {
                    return false;
                }

            case STEP_SET_PASSWORD:
                return subTask.handleMessage(msg);

            default:
                return false;
        }
    }

    @Override
    protected String getTag() {
        return "CreatePasswordTask";
    }

    @Override
    public void onComplete() {
        // A completion outside STEP_SET_PASSWORD is ignored.
        if (state != STEP_SET_PASSWORD) {
            return;
        }

        // 정상적으로 작업이 완료되었으므로 사용자에게 결과를 알려준다
        listener.onComplete();
    }

    private static final int STEP_GET_PASSWORD = 0;

    private static final int STEP_SET_PASSWORD = 1;
}
