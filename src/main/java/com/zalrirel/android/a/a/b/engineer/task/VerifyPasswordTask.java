/*
 * Verifies a device password over a chain of sub-tasks, for either the admin or the super role
 * chosen with setAdmin. start tries a password saved for the device address first (states 10-13).
 * Without one, or when that check fails, it resets to state 0 and notifies the device with 10101,
 * then waits in handleMessage for message 1101 carrying a password, which runs states 1-3 (super)
 * or 4-5 (admin). The field state decides what onComplete starts next and how onProgress maps a
 * sub-task failure, so each executeSubTask call sets the state its matching callback expects.
 */
package com.zalrirel.android.a.a.b.engineer.task;

import android.os.Message;

import com.zalrirel.android.util.MessageBundle;
import com.zalrirel.android.a.a.b.engineer.DeviceSecurity;
import com.zalrirel.android.ble.task.CompositeTask;
import com.zalrirel.android.ble.characteristic.control.ControlCharacteristic;

public class VerifyPasswordTask extends CompositeTask {

    /**
     * Password under test: the saved one in states 10-13, the one from message 1101 in states 0-5;
     * it is what SetPasswordTask writes and what gets saved on success.
     */
    private String           password;
    /**
     * Selects the admin path (admin password write, then a bit 5 check) over the super path (super
     * password write, a bit 6 check, then SetPasswordTask); it must be set before start.
     */
    private boolean          admin;

    private String loadPassword() {

        return DeviceSecurity.loadPassword(device.getContext(), device.getAddress());
    }

    /**
     * When storage is disabled the password is not saved, but the task still completes.
     */
    private void storePasswordAndFinish() {

        if (DeviceSecurity.isPasswordStorageEnabled(device.getContext())) {

            DeviceSecurity.savePassword(device.getContext(), device.getAddress(), password);
        }

        listener.onComplete();
    }

    @Override
    public void start() {

        if (DeviceSecurity.isPasswordStorageEnabled(device.getContext())) {

            // A null result means nothing is saved for this address, and control falls through to
            // the prompt path below.
            this.password = loadPassword();

            if (this.password != null) {
                PasswordWriteTask writeTask;
                int firstState;

                if (this.admin) {
                    writeTask = new WriteAdminPasswordTask(PasswordWriteTask.WriteMode.VERIFY, password);
                    firstState = 10;
                } else {
                    writeTask = new WriteSuperPasswordTask(PasswordWriteTask.WriteMode.VERIFY, password);
                    firstState = 12;
                }

                executeSubTask(writeTask, firstState);

                return;
            }
        }

        // State 0 is the only state in which handleMessage accepts message 1101.
        state = 0;
        this.device.notifyListener(10101, null);
    }

    @Override
    public void onProgress(int code) {

        // Maps a sub-task failure to the code passed up and returns to state 0, so a later 1101
        // message can retry. Example: the admin write in state 4 fails with 100103, and the
        // listener gets 100108. In states 2 and 5, onComplete's own onProgress(100109) passes
        // 100109 through unchanged, while any other code becomes 100108.
        switch (state) {
            case 1:
            case 3:
            case 4:

                this.listener.onProgress(100108);
                state = 0;

                break;
            case 2:

                if (code == 100109) {
                    this.listener.onProgress(code);
                    state = 0;

                    break;
                }

                this.listener.onProgress(100108);
                state = 0;

                break;
            case 5:

                if (code == 100109) {
                    this.listener.onProgress(code);
                    state = 0;

                    break;
                }

                this.listener.onProgress(100108);
                state = 0;

                break;
            default:

                // A failed sub-task while checking a saved password also reports 100108, rather
                // than falling back to the prompt as a failed bit check in state 11 or 13 does.
                switch (state) {
                    case 10:
                    case 11:
                    case 12:
                    case 13:

                        this.listener.onProgress(100108);
                        state = 0;

                        break;
                    default:

                        // Outside any sub-task state nothing is reported; the state is only reset.
                        state = 0;
                        break;
                }
        }
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;

        switch (state) {
            case 0:

                // Other messages are left for other handlers, because handled stays false.
                if (msg.what != 1101) {
                    handled = false;
                    break;
                }

                MessageBundle data = (MessageBundle) msg.obj;
                // The bundle is expected to hold the password as a String under this key.
                this.password = (String) data.get("attachment.password");

                if (admin) {
                    executeSubTask(new WriteAdminPasswordTask(PasswordWriteTask.WriteMode.VERIFY,
                        this.password), 4);
                } else {
                    executeSubTask(new WriteSuperPasswordTask(PasswordWriteTask.WriteMode.VERIFY,
                        this.password), 1);
                }

                handled = true;

                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:

                // While a sub-task runs, messages go only to it and 1101 is not accepted, so a
                // second password cannot start a parallel verification.
                return this.subTask.handleMessage(msg);
            default:

                switch (state) {
                    case 10:
                    case 11:
                    case 12:
                    case 13:

                        return this.subTask.handleMessage(msg);
                    default:
                        handled = false;
                        break;
                }
        }

        return handled;
    }

    @Override
    protected String getTag() {
        return "VerifyPasswordTask";
    }

    @Override
    public void onComplete() {

        // Each case reacts to the sub-task that just finished, identified by the state set when
        // that sub-task was started.
        switch (state) {
            case 1:
                executeSubTask(new CheckSecurityStateTask(), 2);
                break;
            case 2:

                // This is the characteristic read by the check that just finished; the super path
                // needs bit 4 clear and bit 6 set to go on to SetPasswordTask.
                ControlCharacteristic ctrl = ((CheckSecurityStateTask) this.subTask).getCharacteristic();

                if (ctrl.isBit4Set() || !ctrl.isBit6Set()) {

                    // Goes through onProgress so that the state-2 case forwards 100109 and resets
                    // to state 0.
                    onProgress(100109);

                    break;
                }

                executeSubTask(new SetPasswordTask(password), 3);

                break;
            case 3:

                // Reached after SetPasswordTask completes, both from the prompted super path and
                // from the saved super path in state 13.
                storePasswordAndFinish();
                break;
            case 4:

                executeSubTask(new CheckSecurityStateTask(), 5);

                break;
            case 5:

                ctrl = ((CheckSecurityStateTask) this.subTask).getCharacteristic();

                // The admin path needs bit 4 clear and bit 5 set; it finishes without running
                // SetPasswordTask.
                if (ctrl.isBit4Set() || !ctrl.isBit5Set()) {
                    onProgress(100109);
                    break;
                }

                storePasswordAndFinish();

                break;
            default:

                // states 10-13 verify a stored password; a failed check asks for a new one
                switch (state) {
                    case 10:

                        executeSubTask(new CheckSecurityStateTask(), 11);
                        return;
                    case 11:

                        ctrl = ((CheckSecurityStateTask) this.subTask).getCharacteristic();

                        if (ctrl.isBit4Set() || !ctrl.isBit5Set()) {
                            // Breaking leaves the inner switch and falls into the reset to state 0
                            // and notification 10101 below; the returns in the other cases skip
                            // that reset.
                            break;
                        }

                        storePasswordAndFinish();

                        return;
                    case 12:

                        executeSubTask(new CheckSecurityStateTask(), 13);
                        return;
                    case 13:

                        ctrl = ((CheckSecurityStateTask) this.subTask).getCharacteristic();

                        if (ctrl.isBit4Set() || !ctrl.isBit6Set()) {
                            break;
                        }

                        executeSubTask(new SetPasswordTask(password), 3);
                        return;
                    default:

                        return;
                }

                // Only the failed checks in states 11 and 13 reach here; afterwards the task waits
                // for a 1101 message, as on a start without a saved password.
                state = 0;
                this.device.notifyListener(10101, null);
        }

    }

}
