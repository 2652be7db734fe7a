/*
 * Decides which password task follows. After a 2 s pause (message 10) it reads the password state
 * under a 6 s timeout (message 11), then reads the password-valid characteristic. Bit 5 of the
 * first read sets admin, and bit 5 of the second selects VerifyPasswordTask over
 * CreatePasswordTask, which getNext then instantiates. Every sub-task failure is reported as
 * 100117.
 */
package com.zalrirel.android.a.a.b.engineer.task;

import android.os.Message;

import com.zalrirel.android.ble.task.CharacteristicReadTask;
import com.zalrirel.android.ble.task.CompositeTask;
import com.zalrirel.android.ble.task.OadTask;
import com.zalrirel.android.util.Logger;

public class CheckPasswordTask extends CompositeTask {
	private boolean admin;

	@Override
	public void start() {
		device.getHandler().sendEmptyMessageDelayed(10, 2000);
		// No sub-task runs in state 0; the delayed message 10 drives the first onComplete.
		state = 0;
	}

	@Override
	public void onProgress(int error) {
		listener.onProgress(100117);
	}

	@Override
	public boolean handleMessage(Message message) {
		switch (state) {
		case 0:
			if (message.what == 10) {
				onComplete();
				return true;
			}
			return false;
		case 1:
			if (message.what == 11) {
				// On timeout the read is stopped and 100126 reported; a read that completes in
				// time removes message 11 first.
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
		return "CheckPasswordTask";
	}

	@Override
	public void onComplete() {
		CharacteristicReadTask task;
		switch (state) {
		case 0:
			device.getHandler().sendEmptyMessageDelayed(11, 6000);
			task = new ReadPasswordStateTask();
			break;
		case 1:
			device.getHandler().removeMessages(11);
			admin = ((ReadPasswordStateTask) subTask).getCharacteristic()
					.isBit5Set();
			task = new ReadPasswordValidTask();
			break;
		case 2:
			taskClass = ((ReadPasswordValidTask) subTask).getCharacteristic()
					.isBit5Set() ? VerifyPasswordTask.class
					: CreatePasswordTask.class;
			listener.onComplete();
			return;
		default:
			return;
		}
		executeSubTask(task, state + 1);
	}

	@Override
	public OadTask getNext() {
		// taskClass is null until step 2 completes, so getNext returns null before that;
		// newInstance needs a public no-argument constructor, and a failure is logged and also
		// yields null.
		if (taskClass != null) {
			try {
				OadTask task = (OadTask) taskClass.newInstance();
				if (task instanceof VerifyPasswordTask) {
					((VerifyPasswordTask) task).setAdmin(admin);
				}
				return task;
			} catch (Exception e) {
				Logger.log(getTag(), "", e);
			}
		}
		return null;
	}

	@Override
	public void stop() {
		super.stop();
		// Removes both timers so neither reaches a stopped task.
		device.getHandler().removeMessages(10);
		device.getHandler().removeMessages(11);
	}
}
