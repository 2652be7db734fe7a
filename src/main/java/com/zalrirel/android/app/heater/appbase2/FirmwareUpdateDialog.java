/*
 * Runs a firmware update for one heater from a file Uri passed in the arguments, showing progress
 * in a dialog that back press cannot close. Once the device connects, onConnected keeps the screen
 * on and starts flashing once. onDeviceUpdated then moves a small state machine from START through
 * ENTERING_OTA_MODE and UPGRADING to END as events arrive, updating the bar and text. Success or
 * failure is reported through a single OkDialog, the negative button cancels the update on the
 * device, and onStop clears the keep-screen-on flag.
 */
package com.zalrirel.android.app.heater.appbase2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrirel.android.app.base.app.DeviceFragment;
import com.zalrirel.android.app.base.app.OkDialog;
import com.zalrirel.android.app.base.ble.service.BleSupport;
import com.zalrirel.android.ble.connection.BleDevice;
import com.zalrirel.android.ble.model.heater.Heater;
import com.zalrirel.android.util.Logger;

public class FirmwareUpdateDialog extends DeviceFragment implements DialogInterface.OnClickListener {

    /**
     * Set only once the negative button is actually found and disabled, so disableCancel keeps
     * retrying until the dialog's buttons exist.
     */
    private boolean        cancelDisabled;

    private TextView       statusText;

    private ProgressBar    progressBar;

    /**
     * Non-null after the first result is shown, which turns any later result message into a no-op.
     */
    private OkDialog       resultDialog;

    private UpdateState    state = UpdateState.START;

    private Uri            firmwareUri;

    /**
     * Stops a second flash from starting when onConnected runs more than once.
     */
    private boolean        started;

    private enum UpdateState {
        START, ENTERING_OTA_MODE, UPGRADING, END
    };

    /**
     * The latest fraction reported by event 10005, from 0 to 1; the progress bar shows it times
     * 100.
     */
    private float progress;

    public FirmwareUpdateDialog() {
        setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.firmwareUri = getArguments().getParcelable("firmware_file_uri");
    }

    @Override
    @SuppressLint({"InflateParams"})
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(com.zalrirel.android.app.base.app.R.layout.dialog_firmware_update, null);
        this.progressBar = (ProgressBar) view.findViewById(com.zalrirel.android.app.base.app.R.id.firmware_update_progress_bar);
        this.statusText = (TextView) view.findViewById(com.zalrirel.android.app.base.app.R.id.firmware_update_text);
        return builder.setTitle(this.device.getName())
            .setView(view)
            .setNegativeButton(com.zalrirel.android.app.base.app.R.string.cancel, this)
            .create();
    }

    @Override
    protected String getLogTag() {
        return "FirmwareUpdateDialog";
    }

    @Override
    protected void onConnected() {
        // keep the screen on while updating
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (!this.started) {
            this.started = true;
            startFlash();
        }
    }

    @Override
    public void onDeviceUpdated(BleDevice device, int event, Object arg) {
        Logger.debug("FirmwareUpdateDialog", "onDeviceUpdated(" + device.getAddress() + ", " + event + ", " + arg + ")");
        // Devices are matched by address rather than by object identity.
        if (!device.getAddress()
            .equals(this.device.getAddress())) {
            return;
        }
        switch (event) {
        case 10000:
            // For event 10000 the argument is an Integer. In START and UPGRADING any value other
            // than 3 closes the dialog through onDisconnected; in ENTERING_OTA_MODE, 1 asks the
            // device to enter OTA mode and 3 restarts the flash; in END the event is ignored.
            switch (this.state) {
            case START:
                if (((Integer) arg).intValue() == 3) {
                    return;
                }
                break;
            case ENTERING_OTA_MODE:
                switch (((Integer) arg).intValue()) {
                case 1:
                    ((Heater) this.device).enterOtaMode();
                    return;
                case 3:
                    startFlash();
                    return;
                default:
                    return;
                }
            case UPGRADING:
                if (((Integer) arg).intValue() == 3) {
                    return;
                }
                // Treats progress within 0.01 of complete as success. For example, 0.995 gives a
                // difference of 0.005, so success_2 is shown before closing, while 0.98 closes
                // without a message.
                if (Math.abs(1.0f - this.progress) < 0.01f) {
                    this.showResultDialog(com.zalrirel.android.app.base.app.R.string.firmware_update_success_2);
                }
                break;
            default:
                return;
            }
            onDisconnected();
            return;
        case 10001:
            // Only the argument 20002 counts as failure; other values of event 10001 are ignored.
            if (((Integer) arg).intValue() != 20002) {
                return;
            }
            this.showResultDialog(com.zalrirel.android.app.base.app.R.string.firmware_update_fail);
            this.setState(UpdateState.END);
            onDisconnected();
            return;
        case 10005:
            // Any progress event moves the state to UPGRADING and locks the cancel button.
            this.setState(UpdateState.UPGRADING);
            disableCancel();
            this.progress = ((Float) arg).floatValue();
            // The bar gets the truncated percentage and the text gets the unrounded one: 0.456
            // sets the bar to 45 and formats 45.6 into the percent string.
            this.progressBar.setProgress((int) (this.progress * 100.0f));
            this.statusText.setText(getActivity().getString(com.zalrirel.android.app.base.app.R.string.firmware_update_percent, this.progress * 100.0f));
            // Exactly 1.0 ends the update here; setting END sends later 10000 events into the
            // ignored branch.
            if (this.progress == 1.0f) {
                this.showResultDialog(com.zalrirel.android.app.base.app.R.string.firmware_update_success);
                this.setState(UpdateState.END);
                onDisconnected();
                return;
            }
            return;
        case 10212:
            this.statusText.setText(getActivity().getString(R.string.preparing_upgrade));
            this.setState(UpdateState.ENTERING_OTA_MODE);
            return;
        default:
            return;
        }
    }

    @Override
    public void onDeviceDeleted(BleDevice device) {
    }

    @Override
    public void onDeviceAdded(BleDevice device) {
    }

    private void disableCancel() {
        if (!this.cancelDisabled) {
            Dialog dialog = getDialog();
            if (dialog instanceof AlertDialog) {
                // getButton returns null before the dialog is shown, and in that case the flag
                // stays false.
                Button cancel = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                if (cancel != null) {
                    cancel.setEnabled(false);
                    this.cancelDisabled = true;
                }
            }
        }
    }

    private void showResultDialog(int message) {
        Logger.debug("FirmwareUpdateDialog", "showResultDialog()");
        if (this.resultDialog == null) {
            this.resultDialog = new OkDialog();
            Bundle args = new Bundle();
            args.putCharSequence("key.title", this.device.getName());
            args.putCharSequence("key.content", getActivity().getString(message));
            this.resultDialog.setArguments(args);
            this.resultDialog.setOkListener(new OkDialog.OkListener() {

                @Override
                public void onOk() {
                    FirmwareUpdateDialog.this.resultDialog.dismiss();
                }
            });
            this.resultDialog.show(getFragmentManager(), "DialogOk");
        }
    }

    private void setState(UpdateState state) {
        this.state = state;
    }

    private void startFlash() {
        // Without a file Uri, the device is asked to report an update error code instead of
        // flashing.
        if (this.firmwareUri == null) {
            ((Heater) this.device).reportError(BleSupport.getUpdateErrorCode(device));
        } else {
            ((Heater) this.device).startUpdate(this.firmwareUri);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the keep-screen-on flag set in onConnected.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The negative button is the only one wired here, so any click cancels the update on the
     * device and then closes through onDisconnected.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((Heater) this.device).cancelUpdate();
        onDisconnected();
    }
}
