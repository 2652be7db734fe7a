/*
 * Changes the device password through a fixed chain of child tasks. It bonds, waits two seconds,
 * and verifies the old password against the super password characteristic within a six-second
 * limit. It then queries the security state and writes the new password with SetPasswordTask. Each
 * child's completion comes back to onComplete, which switches on the current step to start the
 * next child, while onProgress turns child failures into codes for this task's listener. The
 * bonding wait and the verification limit are delayed handler messages, which handleMessage turns
 * into the next step or a timeout, and stop cancels both.
 */
package com.zalrirel.android.security.tasks;

import android.os.Message;
import com.zalrirel.android.ble.task.CompositeTask;
import com.zalrirel.android.ble.task.CreateBondTask;
import com.zalrirel.android.a.a.b.engineer.task.PasswordWriteTask;
import com.zalrirel.android.ble.product.feature.model.SecurityState;

/**
 * 암호 변경 태스크
 */
public class ChangePasswordTask extends CompositeTask {

    /**
     * Sent to the device as the super password in VERIFY mode, before anything is written.
     */
    private String oldPassword;
    private String newPassword;
    /**
     * Null until the SetPasswordTask step completes, when it is copied from newPassword, so a null
     * value means the change did not finish.
     */
    private String confirmedPassword;

    /**
     * Leaves confirmedPassword null, so getConfirmedPassword returns null before success.
     */
    public ChangePasswordTask(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    public void start() {
        // Bonding을 수행한다
        executeSubTask(new CreateBondTask(), STEP_CREATE_BOND);
    }

    /**
     * Maps child progress by step: both STEP_CREATE_BOND and STEP_WRITE_SUPER_PASSWORD report the
     * default 100110, the two later steps pass or rename one specific code, and STEP_BONDING or an
     * unknown step reports nothing.
     */
    @Override
    public void onProgress(int code) {
        switch (state) {
            case STEP_CREATE_BOND:
            case STEP_WRITE_SUPER_PASSWORD:
                break;

            case STEP_CHECK_WRITABILITY:
                // 100113 is also what onComplete sends itself when the state query shows an error
                // or no super authorization, so it is forwarded unchanged.
                if (code == 100113) {
                    listener.onProgress(code);
                    return;
                }
                break;

            case STEP_SET_PASSWORD:
                // 100115 comes from SetPasswordTask's admin-side steps and is reported as 100112,
                // while 100114 and any other code falls to the default 100110.
                if (code == 100115) {
                    listener.onProgress(100112);
                    return;
                }
                break;

            // STEP_BONDING runs no child, so no progress is expected there.
            default:
                return;
        }

        // 기본 에러 메시지를 전달한다
        listener.onProgress(100110);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // During the bonding wait only the bond-delay message is consumed, which advances the
        // chain through onComplete; any other message returns false instead of reaching the base
        // class.
        if (state == STEP_BONDING) {
            if (msg.what == MESSAGE_CREATE_BOND_DELAYED) {
                onComplete();
                return true;
            }
            return false;

        } else if (state == STEP_WRITE_SUPER_PASSWORD && msg.what == MESSAGE_COMMAND_DELAYED) {
            // 태스크의 실행 시간을 초과했으므로 실행을 중단한다
            subTask.stop();
            // 100126 reports that verifying the old password took longer than six seconds.
            listener.onProgress(100126);
            return true;

        } else {
            return super.handleMessage(msg);
        }
    }

    @Override
    protected String getTag() {
        return "ChangePasswordTask";
    }

    @Override
    public void onComplete() {
        // 상태 변화에 따라 잇따르는 태스크의 실행을 제어한다
        switch (state) {
            case STEP_CREATE_BOND:
                // Bonding 과정에 필요한 시간을 고려하여 다음 단계의 실행을 지연시킨다
                device.getHandler().sendEmptyMessageDelayed(MESSAGE_CREATE_BOND_DELAYED, 2000);
                // 현재 실행한 태스크에 대한 정보를 기록한다
                state = STEP_BONDING;
                break;

            // Reached only from handleMessage after the two-second delay, because no child runs in
            // STEP_BONDING.
            case STEP_BONDING:
                // 태스크가 일정 시간 이내로 반드시 완료되어야 함을 설정한다
                device.getHandler().sendEmptyMessageDelayed(MESSAGE_COMMAND_DELAYED, 6000);
                executeSubTask(new WriteSuperPasswordTask(PasswordWriteTask.WriteMode.VERIFY,
                                                          oldPassword), STEP_WRITE_SUPER_PASSWORD);
                break;

            case STEP_WRITE_SUPER_PASSWORD:
                // 정상적으로 태스크가 완료되었으므로 실행 제한시간을 해제한다
                device.getHandler().removeMessages(MESSAGE_COMMAND_DELAYED);
                // Re-reads the security state to confirm the old password actually granted super
                // authorization.
                executeSubTask(new StateQueryTask(), STEP_CHECK_WRITABILITY);
                break;

            case STEP_CHECK_WRITABILITY:
                SecurityState securityState = ((StateQueryTask) subTask).getState();
                // Calling onProgress here in STEP_CHECK_WRITABILITY sends 100113 straight to the
                // listener, and the chain stops without SetPasswordTask.
                if (securityState.hasError() || !securityState.isSuperAuthorized()) {
                    onProgress(100113);
                } else {
                    executeSubTask(new SetPasswordTask(newPassword), STEP_SET_PASSWORD);
                }
                break;

            case STEP_SET_PASSWORD:
                confirmedPassword = newPassword;
                // 모든 작업이 완료되었으므로 해당 이벤트를 전달한다
                listener.onComplete();

            // STEP_SET_PASSWORD falls through into this empty default, which has no effect.
            default:
                break;
        }
    }

    @Override
    public void stop() {
        // Removing both delayed messages keeps a late bond delay from calling onComplete, or a
        // late timeout from stopping a child, after this task has stopped.
        super.stop();
        // 시간을 체크하던 메시지를 제거한다
        device.getHandler().removeMessages(MESSAGE_CREATE_BOND_DELAYED);
        device.getHandler().removeMessages(MESSAGE_COMMAND_DELAYED);
    }

    public String getConfirmedPassword() {
        return confirmedPassword;
    }

    /**
     * Ids of messages posted on the device handler: 20 ends the bonding wait, 21 is the
     * old-password timeout.
     */
    private static final int MESSAGE_CREATE_BOND_DELAYED = 20;

    private static final int MESSAGE_COMMAND_DELAYED = 21;

    /**
     * Values stored in the inherited state field, which onComplete, onProgress and handleMessage
     * all switch on.
     */
    private static final int STEP_CREATE_BOND = 0;

    private static final int STEP_BONDING = 1;

    private static final int STEP_WRITE_SUPER_PASSWORD = 2;

    private static final int STEP_CHECK_WRITABILITY = 3;

    private static final int STEP_SET_PASSWORD = 4;
}
