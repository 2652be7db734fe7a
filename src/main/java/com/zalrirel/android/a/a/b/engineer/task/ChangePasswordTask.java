/*
 * Changes the device password as a chain of sub-tasks tracked by state. The steps are bonding or
 * security setup, a 2 s pause, verifying the old password under a 6 s timeout, reading the
 * security state, writing the new password, and a security-level check. Each onComplete starts the
 * next step via executeSubTask with state + 1, and onProgress maps each step's failure to a code
 * for the listener. On success the new password is saved locally when storage is enabled.
 */
package com.zalrirel.android.a.a.b.engineer.task;

import android.os.Message;

import com.zalrirel.android.ble.characteristic.control.ControlCharacteristic;
import com.zalrirel.android.a.a.b.engineer.DeviceSecurity;
import com.zalrirel.android.ble.task.BleTask;
import com.zalrirel.android.ble.task.CompositeTask;

public class ChangePasswordTask extends CompositeTask {
	/**
	 * Stays null until the new password has been written in step 4, so a task that failed earlier
	 * exposes null.
	 */
	private String pendingPassword;
	private String oldPassword;
	private String newPassword;

	public ChangePasswordTask(String oldPassword, String newPassword) {
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	private void applyPasswordChange() {
		// The new password is stored locally only when password storage is enabled.
		if (DeviceSecurity.isPasswordStorageEnabled(device.getContext())) {
			DeviceSecurity.savePassword(device.getContext(),
					device.getAddress(), newPassword);
		}
		listener.onComplete();
	}

	@Override
	public void start() {
		executeSubTask(new CreateBondTask(), 0);
	}

	@Override
	public void onProgress(int error) {
		switch (state) {
		case 0:
			if (error == 100003) {
				listener.onProgress(100125);
			} else if (error == 100123) {
				listener.onProgress(100124);
			} else {
				listener.onProgress(100110);
			}
			return;
		// State 1 is the 2 s pause with no sub-task running, so errors arriving here are ignored.
		case 1:
			break;
		case 2:
			listener.onProgress(100110);
			return;
		case 3:
			if (error == 100113) {
				listener.onProgress(error);
			} else {
				listener.onProgress(100110);
			}
			return;
		case 4:
			if (error == 100115) {
				listener.onProgress(100112);
			} else {
				listener.onProgress(100110);
			}
			return;
		case 5:
			// A failed security-level check still saves and completes, because the new password is
			// already on the device at this step.
			applyPasswordChange();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message message) {
		switch (state) {
		case 1:
			if (message.what == 20) {
				onComplete();
				return true;
			}
			return false;
		case 2:
			// Message 21 is the 6 s verify timeout: it stops the verify write and reports 100126,
			// which PasswordSettings maps to 20114.
			if (message.what == 21) {
				subTask.stop();
				listener.onProgress(100126);
				return true;
			}
			break;
		default:
			break;
		}
		return super.handleMessage(message);
	}

	@Override
	protected String getTag() {
		return "ChangePasswordTask";
	}

	@Override
	public void onComplete() {
		BleTask task;
		switch (state) {
		case 0:
			// State 1 is entered without a sub-task; the delayed message 20 later calls onComplete
			// again to start the verify step.
			state = 1;
			device.getHandler().sendEmptyMessageDelayed(20, 2000);
			return;
		case 1:
			device.getHandler().sendEmptyMessageDelayed(21, 6000);
			task = new WriteSuperPasswordTask(PasswordWriteTask.WriteMode.VERIFY,
					oldPassword);
			break;
		case 2:
			device.getHandler().removeMessages(21);
			task = new CheckSecurityStateTask();
			break;
		case 3:
			ControlCharacteristic security = ((CheckSecurityStateTask) subTask)
					.getCharacteristic();
			if (!security.isBit4Set() && security.isBit6Set()) {
				task = new SetPasswordTask(newPassword);
			} else {
				onProgress(100113);
				return;
			}
			break;
		case 4:
			pendingPassword = newPassword;
			task = new SecurityLevelCheckTask();
			break;
		case 5:
			applyPasswordChange();
			return;
		default:
			return;
		}
		executeSubTask(task, state + 1);
	}

	@Override
	public void stop() {
		super.stop();
		// Clears both timers so a pending 20 or 21 cannot fire into a task that has stopped.
		device.getHandler().removeMessages(20);
		device.getHandler().removeMessages(21);
	}

	public String getPendingPassword() {
		return pendingPassword;
	}
}
