/*
 * Brings bit 3 of the security state to the value of securityEnabled: it reads the state, writes
 * the level only when the bit differs, and then completes. Every failure is reported as 100122.
 */
package com.zalrirel.android.a.a.b.engineer.task;

import com.zalrirel.android.ble.characteristic.control.ControlCharacteristic;
import com.zalrirel.android.ble.task.CompositeTask;

public class SetSecurityLevelTask extends CompositeTask {
	/**
	 * Defaults to false, so callers such as CreateBondTask must set it before start.
	 */
	private boolean securityEnabled;

	@Override
	public void start() {
		executeSubTask(new CheckSecurityStateTask(), 0);
	}

	@Override
	public void onProgress(int error) {
		listener.onProgress(100122);
	}

	public void setSecurityEnabled(boolean securityEnabled) {
		this.securityEnabled = securityEnabled;
	}

	@Override
	protected String getTag() {
		return "SetSecurityLevelTask";
	}

	@Override
	public void onComplete() {
		switch (state) {
		case 0:
			ControlCharacteristic security = ((CheckSecurityStateTask) subTask)
					.getCharacteristic();
			if (security.isBit3Set() != securityEnabled) {
				executeSubTask(new WriteSecurityLevelTask(securityEnabled), 1);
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
