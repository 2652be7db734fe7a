/*
 * Prepares the link before a password change. When the signal is not strong or security is
 * disabled in settings, it bonds through the library task of the same name. Otherwise it skips
 * bonding and turns the security level on through SetSecurityLevelTask. State 0 marks the bonding
 * path and state 10 the security-level path; both complete the parent when done.
 */
package com.zalrirel.android.a.a.b.engineer.task;

import com.zalrirel.android.a.a.b.engineer.DeviceSecurity;
import com.zalrirel.android.a.a.b.engineer.PasswordSettings;
import com.zalrirel.android.ble.task.CompositeTask;

public class CreateBondTask extends CompositeTask {
	private boolean shouldCreateBond() {
		return !((PasswordSettings) device).isSignalStrong()
				|| !DeviceSecurity.isSecurityEnabled(device.getContext());
	}

	private void runSetSecurityLevel() {
		SetSecurityLevelTask setLevel = new SetSecurityLevelTask();
		setLevel.setSecurityEnabled(true);
		executeSubTask(setLevel, 10);
	}

	@Override
	public void start() {
		if (shouldCreateBond()) {
			executeSubTask(new com.zalrirel.android.ble.task.CreateBondTask(), 0);
		} else {
			runSetSecurityLevel();
		}
	}

	@Override
	public void onProgress(int error) {
		if (state == 0) {
			// only bond failures are reported while bonding
			if (error != 100003) {
				return;
			}
			// Bonding runs with a strong signal only when security is disabled; that failure is
			// reported as 100123, which ChangePasswordTask turns into 100124.
			if (((PasswordSettings) device).isSignalStrong()) {
				listener.onProgress(100123);
				return;
			}
		}
		// On the security-level path errors pass through, so the 100122 from SetSecurityLevelTask
		// reaches the parent unchanged.
		listener.onProgress(error);
	}

	@Override
	protected String getTag() {
		return "CreateBondTask";
	}

	@Override
	public void onComplete() {
		switch (state) {
		case 0:
		case 10:
			listener.onComplete();
			break;
		default:
			break;
		}
	}
}
