/*
 * Writes timer bytes for one id to the control service's timer characteristic, the same
 * characteristic GetTimerTask reads with an empty payload. It only builds the request and names
 * its code and tag, leaving sending and completion to the write base class.
 */
package com.zalrirel.android.ble.task2;

import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.ble.light.device.characteristic.ServiceIds;
import com.zalrirel.android.ble.light.device.characteristic.TimerCharacteristic;
import com.zalrirel.android.ble.task.CharacteristicWriteTask;

/** Writes one of the module's timers. */
public class SetTimerTask extends CharacteristicWriteTask {

    private final int id;
    /**
     * Stored by reference, not copied, so changes the caller makes to the array before
     * createRequest runs are what gets written.
     */
    private final byte[] data;

    public SetTimerTask(int id, byte[] data) {
        this.id = id;
        this.data = data;
    }

    @Override
    protected Characteristic createRequest() {
        TimerCharacteristic frame = (TimerCharacteristic) device.getProfile().getService(ServiceIds.CONTROL_SERVICE)
                .getCharacteristic(TimerCharacteristic.timerUuid);
        frame.setData(id, data);
        return frame;
    }

    @Override
    protected int getErrorCode() {
        return 100214;
    }

    @Override
    protected String getTag() {
        return "SetTimerTask";
    }
}
