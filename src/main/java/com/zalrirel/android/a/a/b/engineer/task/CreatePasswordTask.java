/*
 * Creates a first password. start notifies listeners with 10100 and then waits in state 0 for
 * message 1100, which createPassword posts with the new password. It then runs SetPasswordTask in
 * state 1, forwarding messages to it, and on success saves the password locally when storage is
 * enabled. A 100114 from SetPasswordTask becomes 100106, and a 100115 becomes 100107.
 */
package com.zalrirel.android.a.a.b.engineer.task;

import android.os.Message;

import com.zalrirel.android.a.a.b.engineer.DeviceSecurity;
import com.zalrirel.android.ble.task.CompositeTask;
import com.zalrirel.android.util.MessageBundle;

public class CreatePasswordTask extends CompositeTask {
	private String newPassword;

	@Override
	public void start() {
		state = 0;
		device.notifyListener(10100, null);
	}

	@Override
	public void onProgress(int error) {
		switch (state) {
		case 1:
			if (error == 100114) {
				// Returns to state 0 so that a later 1100 message can start another attempt.
				state = 0;
				error = 100106;
			} else if (error == 100115) {
				error = 100107;
			}
			listener.onProgress(error);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message message) {
		switch (state) {
		case 0:
			if (message.what != 1100) {
				return false;
			}
			newPassword = (String) ((MessageBundle) message.obj)
					.get("attachment.password.new");
			executeSubTask(new SetPasswordTask(newPassword), 1);
			return true;
		case 1:
			// While the write runs, all messages go to it, so none can start a second write.
			return subTask.handleMessage(message);
		default:
			break;
		}
		return false;
	}

	@Override
	protected String getTag() {
		return "CreatePasswordTask";
	}

	@Override
	public void onComplete() {
		switch (state) {
		case 1:
			if (DeviceSecurity.isPasswordStorageEnabled(device.getContext())) {
				DeviceSecurity.savePassword(device.getContext(),
						device.getAddress(), newPassword);
			}
			listener.onComplete();
			break;
		default:
			break;
		}
	}
}
