/*
 * Writes a new password in four checked steps. It writes the super password in create mode, then
 * reads the security state, which must show bit 4 clear and bit 6 set. It then writes the admin
 * password and reads the state again, which must show bit 4 clear and bit 5 set. A failed
 * super-password write or a failed first bit check surfaces as 100114; every later failure
 * surfaces as 100115.
 */
package com.zalrirel.android.a.a.b.engineer.task;

import com.zalrirel.android.ble.characteristic.control.ControlCharacteristic;
import com.zalrirel.android.ble.task.BleTask;
import com.zalrirel.android.ble.task.CompositeTask;

public class SetPasswordTask extends CompositeTask {
	private String password;

	public SetPasswordTask(String password) {
		this.password = password;
	}

	@Override
	public void start() {
		executeSubTask(new WriteSuperPasswordTask(
				PasswordWriteTask.WriteMode.CREATE, password), 0);
	}

	@Override
	public void onProgress(int error) {
		switch (state) {
		case 0:
			break;
		case 1:
			if (error == 100104) {
				break;
			}
		// There is no break here, so any other state-1 error, such as a failed read, falls through
		// to 100115.
		case 2:
		case 3:
			listener.onProgress(100115);
			return;
		default:
			return;
		}
		listener.onProgress(100114);
	}

	@Override
	protected String getTag() {
		return "SetPasswordTask";
	}

	@Override
	public void onComplete() {
		BleTask task;
		ControlCharacteristic security;
		switch (state) {
		case 0:
			task = new CheckSecurityStateTask();
			break;
		case 1:
			security = ((CheckSecurityStateTask) subTask).getCharacteristic();
			if (!security.isBit4Set() && security.isBit6Set()) {
				task = new WriteAdminPasswordTask(
						PasswordWriteTask.WriteMode.CREATE, password);
			} else {
				onProgress(100104);
				return;
			}
			break;
		case 2:
			task = new CheckSecurityStateTask();
			break;
		case 3:
			security = ((CheckSecurityStateTask) subTask).getCharacteristic();
			if (!security.isBit4Set() && security.isBit5Set()) {
				listener.onComplete();
			} else {
				// In state 3 this call routes to 100115.
				onProgress(100103);
			}
			return;
		default:
			return;
		}
		executeSubTask(task, state + 1);
	}
}
