/*
 * Reads the security state and, only if bit 7 is set, runs CloseEngineerModeTask before
 * completing; otherwise it completes right away. Any failure is reported as 100121, which
 * PasswordSettings maps to listener error 20115.
 */
package com.zalrirel.android.a.a.b.engineer.task;

import com.zalrirel.android.ble.characteristic.control.ControlCharacteristic;
import com.zalrirel.android.ble.task.CompositeTask;
import com.zalrirel.android.util.Logger;

public class CloseEngineerModeIfNeedTask extends CompositeTask {
	@Override
	public void start() {
		executeSubTask(new CheckSecurityStateTask(), 0);
	}

	@Override
	public void onProgress(int error) {
		listener.onProgress(100121);
	}

	@Override
	protected String getTag() {
		return "CloseEngineerModeIfNeedTask";
	}

	@Override
	public void onComplete() {
		switch (state) {
		case 0:
			ControlCharacteristic security = ((CheckSecurityStateTask) subTask)
					.getCharacteristic();
			if (security.isBit7Set()) {
				Logger.log(getTag(), "close engineer mode");
				executeSubTask(new CloseEngineerModeTask(), 1);
				return;
			} else {
				Logger.log(getTag(), "not engineer mode, do nothing");
			}
			// Both paths end in completion, and onTaskEvent in PasswordSettings treats this task
			// as clearing engineer mode either way.
			listener.onComplete();
			break;
		case 1:
			listener.onComplete();
			break;
		default:
			break;
		}
	}
}
