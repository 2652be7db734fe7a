/*
 * Writes a run of channel values to the control service's channel-value characteristic, starting
 * at startIndex. createRequest hands both values to setStartAndValues on the profile's
 * characteristic. The write base class does the sending, and this class keeps no result of its
 * own.
 */
package com.zalrirel.android.ble.task2;

import com.zalrirel.android.ble.characteristic.value.ChannelValueCharacteristic;
import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.ble.light.device.characteristic.ServiceIds;
import com.zalrirel.android.ble.task.CharacteristicWriteTask;

/** Writes channel values from a start channel on. */
public class WriteChannelValueTask extends CharacteristicWriteTask {

    private final int startIndex;
    /**
     * Held by reference, not copied: if the caller changes the array before createRequest runs,
     * the changed bytes are sent.
     */
    private final byte[] bytes;

    public WriteChannelValueTask(int startIndex, byte[] bytes) {
        this.startIndex = startIndex;
        this.bytes = bytes;
    }

    @Override
    protected Characteristic createRequest() {
        ChannelValueCharacteristic frame = (ChannelValueCharacteristic) device.getProfile()
                .getService(ServiceIds.CONTROL_SERVICE).getCharacteristic(ChannelValueCharacteristic.channelValueUuid);
        // The start index and the bytes travel in the same frame, so a frame's values always
        // belong to the channels counted from its own start.
        frame.setStartAndValues(startIndex, bytes);
        return frame;
    }

    @Override
    protected int getErrorCode() {
        return 100203;
    }

    @Override
    protected String getTag() {
        return "WriteChannelValueTask";
    }
}
