/*
 * Runs a firmware update on the fragment's device and shows its progress in a dialog that back and
 * outside touches cannot dismiss. onCreate reads the file URI from the arguments, and onConnected
 * keeps the screen on and starts the update once per instance. onDeviceUpdated drops events from
 * other devices, moves the progress bar, and on completion, a state change or a failure code shows
 * one result OkDialog and calls onDisconnected. The Cancel button cancels the update, and onStop
 * clears the screen-on flag.
 */
package com.zalrirel.android.app.base.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrirel.android.ble.connection.BleDevice;
import com.zalrirel.android.ble.model.heater.Heater;
import com.zalrirel.android.util.Logger;

public class FirmwareUpdateDialog extends DeviceFragment implements DialogInterface.OnClickListener {

    private Uri firmwareFileUri;
    private ProgressBar progressBar;
    private TextView statusText;
    private OkDialog resultDialog;
    /**
     * Last reported fraction of the update, from 0 to 1, kept so a later state event can decide
     * whether the update had finished.
     */
    private float progress;
    /**
     * Guards onConnected so the update is started only on the first connection even if the
     * callback repeats.
     */
    private boolean started;

    public FirmwareUpdateDialog() {
        setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firmwareFileUri = getArguments().getParcelable("firmware_file_uri");
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_firmware_update, null);
        progressBar = (ProgressBar) view.findViewById(R.id.firmware_update_progress_bar);
        statusText = (TextView) view.findViewById(R.id.firmware_update_text);
        // The title reads the inherited device, so it must already be set when the dialog is
        // created.
        return builder.setTitle(device.getName())
                .setView(view)
                .setNegativeButton(R.string.cancel, this).create();
    }

    @Override
    protected void onConnected() {
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (!started) {
            started = true;
            if (firmwareFileUri == null) {
                // With no file URI the device is only connected; with one it is cast to Heater and
                // the update starts from that URI.
                device.connect();
            } else {
                ((Heater) device).startUpdate(firmwareFileUri);
            }
        }
    }

    @Override
    public void onDeviceAdded(BleDevice device) {

    }

    @Override
    public void onDeviceUpdated(BleDevice bleDevice, int event, Object arg) {
        Logger.log("DialogFirmwareUpdate", "onDeviceUpdated(" + bleDevice.getName() + ", " + event + ", " + arg + ")");
        // Events are matched to this dialog's device by name.
        if (!bleDevice.getName().equals(device.getName())) {
            return;
        }
        int messageRes;
        switch (event) {
            // This event carries a float fraction; 0.5 sets the bar to 50 and formats 50.0 into
            // the percent text, and only exactly 1 goes on to the success dialog.
            case 10005:
                progress = (float) arg;
                progressBar.setProgress((int) (progress * 100));
                statusText.setText(getActivity().getString(R.string.firmware_update_percent, progress * 100));
                if (progress == 1) {
                    messageRes = R.string.firmware_update_success;
                } else {
                    return;
                }
                break;
            // This event carries an int state; state 3 is ignored, and any other state ends the
            // dialog, adding the second success message only when progress is within 0.01 of 1, so
            // 0.995 qualifies and 0.98 does not.
            case 10000:
                int state = (int) arg;
                if (state == 3) {
                    return;
                }
                if (Math.abs(1 - progress) < 0.01f) {
                    showFirmwareUpdateResultDialog(R.string.firmware_update_success_2);
                }
                onDisconnected();
                return;
            // Only code 20002 counts as a failure here; every other value is ignored.
            case 10001:
                if ((int) arg != 20002) {
                    return;
                }
                messageRes = R.string.firmware_update_fail;
                break;
            default:
                return;
        }
        showFirmwareUpdateResultDialog(messageRes);
        onDisconnected();
    }

    /**
     * Only the first call shows a dialog; once resultDialog is set, later calls do nothing, so a
     * success already shown when progress reached 1 is not replaced by the state-change message.
     */
    private void showFirmwareUpdateResultDialog(int message) {
        Logger.log("DialogFirmwareUpdate", "showFirmwareUpdateResultDialog()");
        if (resultDialog == null) {
            resultDialog = new OkDialog();
            Bundle bundle = new Bundle();
            bundle.putCharSequence("key.title", device.getName());
            bundle.putCharSequence("key.content", getActivity().getString(message));
            resultDialog.setArguments(bundle);
            resultDialog.setOkListener(new OkDialog.OkListener() {
                @Override
                public void onOk() {
                    resultDialog.dismiss();
                }
            });
            resultDialog.show(getFragmentManager(), "DialogOk");
        }
    }

    @Override
    public void onDeviceDeleted(BleDevice device) {

    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes the keep-screen-on flag added in onConnected.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Cancel is the only button wired to this handler; it stops the update on the device cast to
     * Heater, then runs the same disconnect path as a finished update.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((Heater) device).cancelUpdate();
        onDisconnected();
    }

    @Override
    protected String getLogTag() {
        return "DialogFirmwareUpdate";
    }
}
