/*
 * Reads the security state and, when bit 3 is set, turns the security level off with
 * WriteSecurityLevelTask(false) before completing; otherwise it completes at once. Every failure
 * is reported as 100122. ChangePasswordTask runs it as its last step.
 */
package com.zalrirel.android.a.a.b.engineer.task;

import com.zalrirel.android.ble.characteristic.control.ControlCharacteristic;
import com.zalrirel.android.ble.task.CompositeTask;

public class SecurityLevelCheckTask extends CompositeTask {
	@Override
	public void start() {
		executeSubTask(new CheckSecurityStateTask(), 0);
	}

	@Override
	public void onProgress(int error) {
		listener.onProgress(100122);
	}

	@Override
	protected String getTag() {
		return "SecurityLevelCheckTask";
	}

	@Override
	public void onComplete() {
		switch (state) {
		case 0:
			ControlCharacteristic security = ((CheckSecurityStateTask) subTask)
					.getCharacteristic();
			if (security.isBit3Set()) {
				executeSubTask(new WriteSecurityLevelTask(false), 1);
				return;
			}
			break;
		case 1:
			break;
		default:
			return;
		}
		listener.onComplete();
	}
}
