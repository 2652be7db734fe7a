/*
 * Runs a single CheckSecurityStateTask directly, acting as its listener, and forwards handler
 * messages and stop to it. Any failure is reported as 100116. On success it records CreateBondTask
 * in taskClass when bit 5 of the state is clear. getFeatureState exposes the read characteristic,
 * whose bit 7 PasswordSettings uses as the engineer-mode flag.
 */
package com.zalrirel.android.a.a.b.engineer.task;

import android.os.Message;

import com.zalrirel.android.ble.characteristic.control.ControlCharacteristic;
import com.zalrirel.android.ble.task.BleTask;
import com.zalrirel.android.ble.task.OadTask;

public class CheckFeatureStateTask extends BleTask implements OadTask.TaskListener {
	/**
	 * Null until start runs, so handleMessage, stop and getFeatureState must not be called before
	 * it.
	 */
	public CheckSecurityStateTask stateTask;

	@Override
	public void start() {
		stateTask = new CheckSecurityStateTask();
		stateTask.execute(device, this, null);
		stateTask.start();
	}

	@Override
	public void onProgress(int error) {
		listener.onProgress(100116);
	}

	@Override
	public boolean handleMessage(Message message) {
		return stateTask.handleMessage(message);
	}

	@Override
	protected String getTag() {
		return "CheckFeatureStateTask";
	}

	@Override
	public void onComplete() {
		if (!stateTask.getCharacteristic().isBit5Set()) {
			taskClass = CreateBondTask.class;
		}
		listener.onComplete();
	}

	@Override
	public void stop() {
		stateTask.stop();
	}

	public ControlCharacteristic getFeatureState() {
		return stateTask.getCharacteristic();
	}
}
