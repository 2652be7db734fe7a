/*
 * Validates password and name requests against length limits read from the app's integer
 * resources. On success it posts them as handler messages 1100 to 1103, with a MessageBundle
 * carrying the strings for the task queue to act on. Finished tasks come back through onTaskEvent,
 * which forwards the pending password of a password change and feeds bit 7 of the security or
 * feature characteristic into the engineer-mode flag. onTaskError translates task error codes into
 * listener error codes. Events from a silent task context update state without notifying the
 * listener.
 */
package com.zalrirel.android.a.a.b.engineer;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Looper;

import com.zalrirel.android.ble.connection.BleDeviceConnection;
import com.zalrirel.android.a.a.b.engineer.task.ChangePasswordTask;
import com.zalrirel.android.a.a.b.engineer.task.CheckFeatureStateTask;
import com.zalrirel.android.a.a.b.engineer.task.CheckSecurityStateTask;
import com.zalrirel.android.a.a.b.engineer.task.CheckStateTask;
import com.zalrirel.android.a.a.b.engineer.task.CloseEngineerModeIfNeedTask;
import com.zalrirel.android.a.a.b.engineer.task.DisconnectTaskHandler;
import com.zalrirel.android.ble.task.OadTask;
import com.zalrirel.android.ble.task.TaskContext;
import com.zalrirel.android.util.Logger;
import com.zalrirel.android.util.MessageBundle;

public abstract class PasswordSettings extends BleDeviceConnection {
	/**
	 * All four limits are inclusive and are set once by loadLengthLimits; the no-argument
	 * constructor leaves them at 0, so then only an empty string would pass the length checks.
	 */
	private int minPasswordLength;
	private int maxPasswordLength;
	private int minNameLength;
	private int maxNameLength;

	private DisconnectTaskHandler disconnectHandler;

	/**
	 * Starts false and changes only through updateEngineerMode, which also decides whether
	 * listeners hear of the change.
	 */
	private boolean engineerModeEnabled;

	protected PasswordSettings() {
	}

	public PasswordSettings(Context context, BluetoothDevice device,
			int reconnections, boolean service, Looper looper,
			boolean isCompatibleOad) {
		super(context, device, reconnections, service, looper, isCompatibleOad);
		loadLengthLimits();
	}

	public PasswordSettings(Context context, String address, String tag,
			Looper looper, boolean isCompatibleOad) {
		super(context, address, tag, looper, isCompatibleOad);
		loadLengthLimits();
	}

	/**
	 * Each limit is looked up by resource name in the app's own package; getIdentifier returns 0
	 * for a missing name and getInteger then throws Resources.NotFoundException, so all four
	 * integers must be defined.
	 */
	private void loadLengthLimits() {
		minPasswordLength = context.getResources().getInteger(
				context.getResources().getIdentifier("password_min_length",
						"integer", context.getPackageName()));
		maxPasswordLength = context.getResources().getInteger(
				context.getResources().getIdentifier("password_max_length",
						"integer", context.getPackageName()));
		minNameLength = context.getResources().getInteger(
				context.getResources().getIdentifier("name_min_length",
						"integer", context.getPackageName()));
		maxNameLength = context.getResources().getInteger(
				context.getResources().getIdentifier("name_max_length",
						"integer", context.getPackageName()));
	}

	private void updateEngineerMode(boolean engineerModeEnabled,
			boolean isSilent) {
		Logger.log(getTag(), "updateEngineerMode(" + engineerModeEnabled
				+ ", " + isSilent + ")");
		// Notifies only on a real change: a repeated value, as when several state checks report
		// the same bit, is logged and dropped.
		if (this.engineerModeEnabled != engineerModeEnabled) {
			this.engineerModeEnabled = engineerModeEnabled;
		} else {
			Logger.log(getTag(), "no change, do nothing");
			return;
		}
		// A silent event still updates the flag, so a later non-silent event carrying the same
		// value will not notify either.
		if (!isSilent) {
			notifyListener(10103, engineerModeEnabled);
		}
	}

	@Override
	protected TaskContext createDisconnectingTasks() {
		// Created once and reused, so every disconnect shares the same queue instance.
		if (disconnectHandler == null) {
			disconnectHandler = new DisconnectTaskHandler(this);
		}
		return disconnectHandler;
	}

	public boolean isSignalStrong() {
		return getSignal().getRssi().getValue() > 2.0F;
	}

	@Override
	protected void onTaskEvent(TaskContext taskContext, OadTask task) {
		boolean isSilent = taskContext.isSilent();
		if (task instanceof ChangePasswordTask) {
			updatePasswordInternal(
					((ChangePasswordTask) task).getPendingPassword(), isSilent);
		} else if (task instanceof CheckStateTask) {
			updateEngineerMode(
					((CheckStateTask) task).getResult().isBit7Set(), isSilent);
		} else if (task instanceof CheckFeatureStateTask) {
			updateEngineerMode(((CheckFeatureStateTask) task).getFeatureState()
					.isBit7Set(), isSilent);
		} else if (task instanceof CheckSecurityStateTask) {
			updateEngineerMode(((CheckSecurityStateTask) task)
					.getCharacteristic().isBit7Set(), isSilent);
		} else if (task instanceof CloseEngineerModeIfNeedTask) {
			// Any event from this task clears the flag, including one where the device was not in
			// engineer mode.
			updateEngineerMode(false, isSilent);
		} else {
			super.onTaskEvent(taskContext, task);
		}
	}

	// maps task error codes to the errors reported to the connection listener
	@Override
	protected void onTaskError(TaskContext taskContext, OadTask task, int error) {
		switch (error) {
		case 100105:
			notifyError(20109, false);
			break;
		case 100110:
			notifyError(20105, false);
			break;
		case 100112:
			notifyError(20106, false);
			break;
		case 100113:
			notifyError(20107, false);
			break;
		// 100121 is the code CloseEngineerModeIfNeedTask reports for any failure, and 100126 is
		// the timeout code of ChangePasswordTask and CheckPasswordTask.
		case 100121:
			notifyError(20115, true);
			break;
		case 100123:
			notifyError(20111, true);
			break;
		case 100124:
			notifyError(20113, true);
			break;
		case 100125:
			notifyError(20112, true);
			break;
		case 100126:
			notifyError(20114, true);
			break;
		default:
			super.onTaskError(taskContext, task, error);
			break;
		}
	}

	public void createPassword(String newPassword) {
		Logger.log(getTag(), "createPassword(...)");
		// Any still-queued request of the same kind is dropped first, so rapid repeated calls
		// collapse into the latest one, and an invalid call also cancels an earlier valid one that
		// is still waiting.
		handler.removeMessages(1100);
		// Bounds are inclusive: with limits 4 and 8, "abcd" and "abcdefgh" pass while "abc" fails
		// with 20102.
		if (newPassword == null || newPassword.length() < minPasswordLength
				|| newPassword.length() > maxPasswordLength) {
			notifyError(20102, false);
			return;
		}
		MessageBundle messageBundle = new MessageBundle();
		messageBundle.put("attachment.password.new", newPassword);
		handler.sendMessage(handler.obtainMessage(1100, messageBundle));
	}

	public void changePassword(String oldPassword, String newPassword) {
		Logger.log(getTag(), "changePassword(...)");
		handler.removeMessages(1102);
		// The old password is checked first, so if both are out of range only 20107 is reported.
		if (oldPassword == null || oldPassword.length() < minPasswordLength
				|| oldPassword.length() > maxPasswordLength) {
			notifyError(20107, false);
			return;
		}
		if (newPassword == null || newPassword.length() < minPasswordLength
				|| newPassword.length() > maxPasswordLength) {
			notifyError(20108, false);
			return;
		}
		MessageBundle messageBundle = new MessageBundle();
		messageBundle.put("attachment.password", oldPassword);
		messageBundle.put("attachment.password.new", newPassword);
		handler.sendMessage(handler.obtainMessage(1102, messageBundle));
	}

	public void setName(String name) {
		Logger.log(getTag(), "setName(" + name + ")");
		handler.removeMessages(1103);
		if (name == null || name.length() < minNameLength
				|| name.length() > maxNameLength) {
			notifyError(20110, false);
			return;
		} else if (name.equals(getName())) {
			notifyListener(10003, name);
			return;
		}
		MessageBundle messageBundle = new MessageBundle();
		messageBundle.put("attachments.key.string", name);
		handler.sendMessage(handler.obtainMessage(1103, messageBundle));
	}

	/**
	 * Protected so subclasses can act on the new password; this base version only notifies
	 * listeners, and only when the event is not silent.
	 */
	protected void updatePasswordInternal(String password,
			boolean isSilent) {
		Logger.log(getTag(), "updatePasswordInternal(..., " + isSilent + ")");
		if (!isSilent) {
			notifyListener(10102, password);
		}
	}

	public void verifyPassword(String password) {
		Logger.log(getTag(), "verifyPassword(...)");
		// As with the other requests, a newer call replaces any undelivered 1101 message, and an
		// out-of-range password yields 20104 without posting anything.
		handler.removeMessages(1101);
		if (password == null || password.length() < minPasswordLength
				|| password.length() > maxPasswordLength) {
			notifyError(20104, false);
		} else {
			MessageBundle messageBundle = new MessageBundle();
			messageBundle.put("attachment.password", password);
			handler.sendMessage(handler.obtainMessage(1101, messageBundle));
		}
	}
}
