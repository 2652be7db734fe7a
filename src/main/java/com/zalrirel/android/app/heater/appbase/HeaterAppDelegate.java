/*
 * Runs the heater app's device manager. Each BLE device gets a TiltWarningHandler wrapper, and the
 * BLE service is resumed in onStart and paused in onStop, after the base class has run. The
 * wrapper keeps one tilt warning dialog per device. It opens on update 10700 with true or when a
 * change to state 3 finds the heater tilted. It closes on update 10700 with false or on its OK
 * button. A warning raised while the wrapper is not started waits in warningPending until
 * restoreDialogs.
 */
package com.zalrirel.android.app.heater.appbase;

import android.os.Bundle;
import android.widget.Toast;

import com.zalrirel.android.ble.model.heater.Heater;
import com.zalrirel.android.app.base.ble.service.BleSupport;
import com.zalrirel.android.app.base.app.DefaultDeviceManager;
import com.zalrirel.android.app.base.app.OkDialog;
import com.zalrirel.android.app.heater.service.DeviceFilter;
import com.zalrirel.android.ble.connection.BleDevice;
import com.zalrirel.android.util.ByteUtils;

public class HeaterAppDelegate extends DefaultDeviceManager {
    public HeaterAppDelegate(android.support.v7.app.AppCompatActivity activity) {
        super(activity);
    }

    @Override
    protected DeviceWrapper createWrapper(BleDevice device) {
        // Every device gets the tilt-handling wrapper.
        return new TiltWarningHandler(device);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The null check skips resume while no service is held.
        if (bleService != null) {
            bleService.resume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (bleService != null) {
            bleService.pause();
        }
    }

    private class TiltWarningHandler extends DeviceWrapper {
        /**
         * The dialog now showing for this device, or null; at most one exists per wrapper.
         */
        private OkDialog tiltWarningDialog;
        /**
         * Set when a warning arrived while the wrapper was not started.
         */
        private boolean warningPending;

        TiltWarningHandler(BleDevice device) {
            super(device);
        }

        private void showTiltWarning() {
            if (!started) {
                warningPending = true;
                return;
            }
            warningPending = false;
            // A repeat request while the dialog is open does nothing, so repeated tilt updates do
            // not stack dialogs.
            if (tiltWarningDialog != null) {
                return;
            }

            tiltWarningDialog = new OkDialog();

            final Bundle args = new Bundle();
            args.putString("key.title", device.getName());
            args.putString("key.content", activity.getString(AppResourceIds.StringIds.tilt_warning));
            tiltWarningDialog.setArguments(args);
            tiltWarningDialog.setOkListener(new OkDialog.OkListener() {
                @Override
                public void onOk() {
                    // resetTilt is sent only in state 3; in any other state OK just closes the
                    // dialog.
                    if (device.getState() == 3) {
                        ((Heater)device).resetTilt();
                    }
                    dismissTiltWarning();
                }
            });
            // The tag includes the device address, so each device's dialog has its own fragment
            // tag.
            tiltWarningDialog.show(activity.getSupportFragmentManager(), "DialogOk" + device.getAddress());
        }
        /**
         * The dialog and the pending flag are both cleared, so a warning cancelled in the
         * background is neither left open nor shown on restore.
         */
        private void dismissTiltWarning() {
            if (tiltWarningDialog != null) {
                // dismissAllowingStateLoss does not throw if the activity's state has already been
                // saved.
                tiltWarningDialog.dismissAllowingStateLoss();
                tiltWarningDialog = null;
            }
            warningPending = false;
        }

        @Override
        public void restoreDialogs() {
            super.restoreDialogs();

            // Only a deferred warning is shown here; an already open dialog is not recreated.
            if (warningPending) {
                showTiltWarning();
            }
        }

        @Override
        protected void dismissDialogs(int newState) {
            super.dismissDialogs(newState);

            // When the new state is 3, the warning is shown again if the heater still reports a
            // tilt.
            if (newState == 3 && ((Heater)device).isTilted()) {
                showTiltWarning();
            }
        }

        @Override
        public void onDeviceUpdated(int what, Object arg) {
            super.onDeviceUpdated(what, arg);

            switch (what) {
                case 10700:
                    // arg must be a Boolean here; true shows the warning and false dismisses it.
                    if ((Boolean)arg) {
                        showTiltWarning();
                    } else {
                        dismissTiltWarning();
                    }
                    break;
            }
        }

        @Override
        protected void showFirmwareUpdate() {
            // The toast needs both the config flag and BleSupport.hasUpdate to be true; either
            // false ends here.
            if (!activity.getResources().getBoolean(AppResourceIds.ConfigIds.support_firmware_update) ||
                    !BleSupport.hasUpdate(device)) {
                return;
            }
            if (device instanceof DeviceFilter) {
                // A DeviceFilter whose local device reports mode 1 gets no toast.
                if (((DeviceFilter)device).getLocalDevice().getMode() == 1) {
                    return;
                }
            }
            ByteUtils.showToast(activity,
                activity.getString(AppResourceIds.StringIds.firmware_update_notification, device.getName()), Toast.LENGTH_LONG);
        }
    }
}
