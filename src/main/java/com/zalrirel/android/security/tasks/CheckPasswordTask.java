/*
 * Finds out whether the device needs a password created or verified, and names the task to run
 * next. start only arms a two-second delayed message; when it arrives, handleMessage calls
 * onComplete, which reads the password state under a six-second limit and then the admin state.
 * The admin state picks VerifyPasswordTask or CreatePasswordTask, and getNext builds that task by
 * reflection and hands it the adminMode taken from the password state.
 */
package com.zalrirel.android.security.tasks;

import android.os.Message;
import com.zalrirel.android.ble.task.CompositeTask;
import com.zalrirel.android.ble.task.OadTask;
import com.zalrirel.android.util.Logger;

/**
 * 암호 설정여부를 확인할 태스크를 실행한다
 */
public class CheckPasswordTask extends CompositeTask {

    @Override
    public void start() {
        // No child runs yet; the chain begins when MESSAGE_CHECK_PASSWORD_DELAYED comes back while
        // the state is STEP_READ_PASSWORD_STATE.
        device.getHandler().sendEmptyMessageDelayed(MESSAGE_CHECK_PASSWORD_DELAYED, 2000);
        state = STEP_READ_PASSWORD_STATE;
    }

    @Override
    public void onProgress(int code) {
        // Every child progress code, whatever its value, is reported as 100117.
        listener.onProgress(100117);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (state == STEP_READ_PASSWORD_STATE) {
            if (msg.what == MESSAGE_CHECK_PASSWORD_DELAYED) {
                onComplete();
                return true;
            }
            return false;

        } else if (state == STEP_READ_ADMIN_STATE && msg.what == MESSAGE_COMMAND_DELAYED) {
            // 태스크의 실행 시간을 초과했으므로 실행을 중단한다
            subTask.stop();
            // 100126 tells the listener that the password-state read passed its six-second limit.
            listener.onProgress(100126);
            return true;

        } else {
            return super.handleMessage(msg);
        }
    }

    @Override
    protected String getTag() {
        return "CheckPasswordTask";
    }

    @Override
    public void onComplete() {
        switch (state) {
            case STEP_READ_PASSWORD_STATE:
                // The timeout is armed before ReadPasswordStateTask starts and removed in the next
                // case when that child completes.
                device.getHandler().sendEmptyMessageDelayed(MESSAGE_COMMAND_DELAYED, 6000);
                executeSubTask(new ReadPasswordStateTask(), STEP_READ_ADMIN_STATE);
                break;

            case STEP_READ_ADMIN_STATE:
                device.getHandler().removeMessages(MESSAGE_COMMAND_DELAYED);
                // adminMode comes from the password state's enabled flag and is used only for a
                // VerifyPasswordTask in getNext.
                adminMode = ((ReadPasswordStateTask) subTask).getState().isEnabled();
                executeSubTask(new ReadAdminStateTask(), STEP_CHECK_PASSWORD_DELAYED);
                break;

            case STEP_CHECK_PASSWORD_DELAYED:
                boolean valid = ((ReadAdminStateTask) subTask).getState().isEnabled();
                // Example: an enabled admin state gives VerifyPasswordTask, a disabled one gives
                // CreatePasswordTask; the case then falls through into the empty default.
                taskClass = valid ? VerifyPasswordTask.class : CreatePasswordTask.class;
                // 수행해야 할 작업에 따라 정보를 전달한다
                listener.onComplete();

            default:
                break;
        }
    }

    @Override
    public OadTask getNext() {
        if (taskClass != null) {
            try {
                // Class.newInstance needs a public no-argument constructor, which both chosen
                // classes have; any exception is logged and yields null, the same result as when
                // no class was chosen.
                OadTask task = (OadTask) taskClass.newInstance();
                if (task instanceof VerifyPasswordTask) {
                    ((VerifyPasswordTask) task).setAdminMode(adminMode);
                }
                return task;

            } catch (Exception e) {
                Logger.log(getTag(), "", e);
                return null;
            }
        }

        return null;
    }

    @Override
    public void stop() {
        super.stop();
        device.getHandler().removeMessages(MESSAGE_CHECK_PASSWORD_DELAYED);
        device.getHandler().removeMessages(MESSAGE_COMMAND_DELAYED);
    }

    private boolean adminMode;

    private static final int MESSAGE_CHECK_PASSWORD_DELAYED = 10;

    private static final int MESSAGE_COMMAND_DELAYED = 11;

    private static final int STEP_READ_PASSWORD_STATE = 0;

    private static final int STEP_READ_ADMIN_STATE = 1;

    private static final int STEP_CHECK_PASSWORD_DELAYED = 2;
}
