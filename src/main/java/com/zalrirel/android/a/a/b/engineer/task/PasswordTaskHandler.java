/*
 * Abstract task queue that turns handler messages into queued tasks: 1019 reads RSSI, 1102 changes
 * the password, 1103 runs CheckStateTask with the new name, and 1104 closes engineer mode if
 * needed. The base queue sees each message first, so only messages it declines create tasks.
 */
package com.zalrirel.android.a.a.b.engineer.task;

import android.os.Message;

import com.zalrirel.android.ble.connection.BleDevice;
import com.zalrirel.android.ble.task.ReadRssiTask;
import com.zalrirel.android.ble.task.TaskContext;
import com.zalrirel.android.ble.task.TaskQueue;
import com.zalrirel.android.util.MessageBundle;

public abstract class PasswordTaskHandler extends TaskQueue {
	public PasswordTaskHandler(BleDevice bleDevice) {
		super(bleDevice);
	}

	@Override
	public void onProgress(int error) {
		listener.onTaskError(this, currentTask, error);
		// Once the predefined tasks are done, a failed task is dropped and the next one runs;
		// before that, the whole queue reports ERROR instead.
		if (predefinedDone) {
			currentTask = null;
			executeNextTask();
		} else {
			listener.onStatusChanged(TaskContext.TaskRunnerListener.Status.ERROR);
		}
	}

	@Override
	public boolean handleMessage(Message message) {
		if (super.handleMessage(message)) {
			return true;
		}
		switch (message.what) {
		case 1019:
			addTask(new ReadRssiTask());
			return true;
		case 1102:
			// These keys must match the ones PasswordSettings puts into the bundle.
			String oldPassword = (String) ((MessageBundle) message.obj)
					.get("attachment.password");
			String newPassword = (String) ((MessageBundle) message.obj)
					.get("attachment.password.new");
			addTask(new ChangePasswordTask(oldPassword, newPassword));
			return true;
		case 1103:
			String name = (String) ((MessageBundle) message.obj)
					.get("attachments.key.string");
			addTask(new CheckStateTask(name));
			return true;
		case 1104:
			addTask(new CloseEngineerModeIfNeedTask());
			return true;
		default:
			return false;
		}
	}
}
