/*
 * Task queue that PasswordSettings uses when disconnecting; its only predefined task is
 * DisconnectTask. A task error is logged and treated as completion, so the queue carries on.
 * Handler messages go only to the current task and are declined when no task is running.
 */
package com.zalrirel.android.a.a.b.engineer.task;

import android.os.Message;

import com.zalrirel.android.ble.connection.BleDevice;
import com.zalrirel.android.ble.task.DisconnectTask;
import com.zalrirel.android.ble.task.TaskQueue;
import com.zalrirel.android.util.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

public class DisconnectTaskHandler extends TaskQueue {
	public DisconnectTaskHandler(BleDevice bleDevice) {
		super(bleDevice);
	}

	@Override
	protected String getLogTag() {
		return "DisconnectTaskHandler";
	}

	@Override
	public void onProgress(int error) {
		Logger.log("DisconnectTaskHandler", "onError(" + error + ")");
		onComplete();
	}

	@Override
	public boolean handleMessage(Message message) {
		if (currentTask == null) {
			return false;
		} else {
			return currentTask.handleMessage(message);
		}
	}

	@Override
	protected Map<Class, Class> createPredefinedTasks() {
		// LinkedHashMap keeps the predefined tasks in insertion order.
		Map<Class, Class> tasks = new LinkedHashMap<Class, Class>();
		tasks.put(DisconnectTask.class, null);
		return tasks;
	}
}
