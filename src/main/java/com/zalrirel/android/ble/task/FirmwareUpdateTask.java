/*
 * Runs an over-the-air firmware update as three chained subtasks: connection parameter setup, a
 * firmware check on the device, then sending an image taken from either an asset file-name prefix
 * or a content URI. onComplete moves through the steps and passes the identity read by the check
 * task into the send task, while onProgress turns any failure after step 0 into code 100019. When
 * restoreConnectionEnabled is set, the Logger connection-control setting is switched on for the
 * update. It is switched back off on completion, failure or stop, but only if it was off at start.
 */
package com.zalrirel.android.ble.task;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Message;

import com.zalrirel.android.util.Logger;
import com.zalrirel.android.ble.characteristic.identify.IdentifyCharacteristic.IdentifyInfo;

// check which firmware file to update according to the identity
public class FirmwareUpdateTask extends CompositeTask {

    /**
     * Setting as read in start; later steps turn it off only when this is false, so a setting that
     * was already on stays on.
     */
    private boolean connectionControlWasOn;
    private Uri firmwareUri;
    private static boolean restoreConnectionEnabled;
    private String firmwareFileName;
    
    public FirmwareUpdateTask(Uri uri) {
        firmwareUri = uri;
    }

    public FirmwareUpdateTask(String fileName) {
        firmwareFileName = fileName;
    }

    @Override
    public void start() {
        connectionControlWasOn = Logger.isConnectionControlEnabled();
        if (restoreConnectionEnabled) {
            if (!connectionControlWasOn) {
                Logger.setConnectionControlEnabled(true);
            }
        }
        
        // Step 0; both its completion and its code 100009 lead on to step 1 through onComplete.
        executeSubTask(new SetOadConnectionParametersTask(), 0);
    }

    @Override
    public void onProgress(int result) {
        // A nonzero state means a later step failed, so the setting is restored and the sub-task's
        // code is replaced with 100019.
        if (state != 0) {
            if (!connectionControlWasOn) {
                if (restoreConnectionEnabled) {
                    Logger.setConnectionControlEnabled(false);
                }
            }
            listener.onProgress(100019);
            return;
        }

        // 100009: no connection control service
        if (result == 100009) {
            // A missing connection-control service is not fatal: onComplete moves state 0 on to
            // step 1 and the update continues.
            Logger.warn("FirmwareUpdateTask", "fail to set connection parameters because there's no connection control service.");
            onComplete();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return subTask.handleMessage(msg);
    }

    @Override
    protected String getTag() {
        return "FirmwareUpdateTask";
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onComplete() {
        switch (state) {
            case 0: // connection parameters handled
                state = 1;
                // Re-entering with state 1 starts the firmware check at once.
                onComplete();
                break;

            case 1: // check the firmware on the device
                executeSubTask(new CheckFirmwareTask(), 2);
                break;

            case 2: // send the firmware file
                // Step 2 is reached only after CheckFirmwareTask, so the cast holds; its identity
                // decides which image type the send task accepts.
                IdentifyInfo info = ((CheckFirmwareTask) subTask).getFirmwareInfo();
                if (firmwareFileName != null) {
                    executeSubTask(new SendFirmwareFileTask(info, firmwareFileName), 3);
                } else {
                    executeSubTask(new SendFirmwareFileTask(info, firmwareUri), 3);
                }
                break;

            case 3: // update finished
                if (!connectionControlWasOn) {
                    if (restoreConnectionEnabled) {
                        Logger.setConnectionControlEnabled(false);
                    }
                }
                listener.onComplete();
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (!connectionControlWasOn) {
            if (restoreConnectionEnabled) {
                Logger.setConnectionControlEnabled(false);
            }
        }
    }
}
