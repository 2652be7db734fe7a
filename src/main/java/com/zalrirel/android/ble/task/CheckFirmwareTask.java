/*
 * Checks the device firmware in five steps: read the identify characteristic (state 0), write
 * control byte 0 (state 1), write control byte 1 unless an identify notification was already seen
 * (state 2), wait for that notification (state 3), then read the control status (state 4) and
 * complete. handleMessage parses every 1012 message before routing it, so a notification arriving
 * in any state sets needsUpdate and firmwareInfo. Sub-task failures are passed up unchanged and do
 * not reset the state.
 */
package com.zalrirel.android.ble.task;

import android.os.Message;

import com.zalrirel.android.util.MessageBundle;
import com.zalrirel.android.sdk.ble.gatt.core.CharacteristicData;
import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.ble.characteristic.identify.IdentifyCharacteristic;

public class CheckFirmwareTask extends CompositeTask {

    /**
     * Set by the first identify notification and never cleared. It lets state 1 skip the second
     * control write and lets state 3 finish.
     */
    private boolean                                 needsUpdate;
    /**
     * Info from the latest identify notification; null if none has arrived.
     */
    private IdentifyCharacteristic.IdentifyInfo     firmwareInfo;

    @Override
    public void start() {

        executeSubTask(new ReadIdentifyTask(), 0);
    }

    @Override
    public void onProgress(int resId) {
        this.listener.onProgress(resId);
    }

    @Override
    public boolean handleMessage(Message msg) {

        // the identify notification may arrive while any of the sub tasks is running
        if (msg.what == 1012) {

            CharacteristicData data = (CharacteristicData) ((MessageBundle) msg.obj)
                .get("attachment.gatt.characteristic.data");

            Characteristic characteristic = this.device.getProfile().parseCharacteristic(data);

            if ((characteristic instanceof IdentifyCharacteristic)) {

                needsUpdate = true;

                firmwareInfo = ((IdentifyCharacteristic) characteristic).readInfo();
            }
        }

        switch (state) {
            case 0:
            case 1:
            case 2:
            case 4:

                return subTask.handleMessage(msg);
            case 3:

                // Without a notification yet, the message is not handled here. Once needsUpdate
                // holds, the first message in state 3 moves the task to state 4 through
                // onComplete, so this branch runs at most once.
                if (needsUpdate) {

                    onComplete();

                    return true;
                }
        }

        return false;
    }

    @Override
    protected String getTag() {
        return "CheckFirmwareTask";
    }

    @Override
    public void onComplete() {

        switch (state) {
            case 0:

                executeSubTask(new WriteControlTask(new byte[] { 0 }), 1);
                break;
            case 1:

                if (!needsUpdate) {

                    executeSubTask(new WriteControlTask(new byte[] { 1 }), 2);

                    break;
                }

                // State 3 is set before the recursive call so that onComplete starts the status
                // read right away, instead of waiting for a notification that was already
                // received.
                state = 3;
                onComplete();

                break;
            case 2:

                if (!needsUpdate) {

                    // Without a notification the task now waits in state 3; handleMessage
                    // continues it when the 1012 message arrives.
                    state = 3;
                    break;
                }

                state = 3;
                onComplete();

                break;
            case 3:

                executeSubTask(new ReadControlStatusTask(), 4);
                break;
            case 4:
                listener.onComplete();
                break;
        }
    }

    public IdentifyCharacteristic.IdentifyInfo getFirmwareInfo() {
        return this.firmwareInfo;
    }
}
