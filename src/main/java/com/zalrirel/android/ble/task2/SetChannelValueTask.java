/*
 * Writes a run of channel bytes starting at a given channel, then reads the same channel range
 * back and keeps the reading in value.
 */
package com.zalrirel.android.ble.task2;

import com.zalrirel.android.ble.task.CompositeTask;
import com.zalrirel.android.ble.characteristic.value.ChannelValueCharacteristic;

public class SetChannelValueTask extends CompositeTask {

    private int startIndex, endIndex;
    private byte[] bytes;
    private ChannelValueCharacteristic value;

    @Override
    protected String getTag() {
        return "SetChannelValueTask";
    }

    @Override
    public void start() {
        executeSubTask(new WriteChannelValueTask(startIndex, bytes), 0);
    }

    @Override
    public void onProgress(int errorCode) {
        // Any sub-task error is reported with this task's own fixed code instead of the sub-task's
        // code.
        listener.onProgress(100203);
    }

    public void setChannelBytes(int channelIndex, byte[] bytes) {
        startIndex = channelIndex;
        this.bytes = bytes;
        // Last channel of the run: start 4 with 3 bytes gives channels 4 to 6. An empty array
        // gives an end one below the start, and a null array fails here.
        endIndex = channelIndex + bytes.length - 1;
    }

    @Override
    public void onComplete() {
        switch (state) {
            case 0:
                GetChannelValueTask getValueTask = new GetChannelValueTask();
                getValueTask.setRange(startIndex, endIndex);
                executeSubTask(getValueTask, 1);
                break;

            case 1:
                value = ((GetChannelValueTask) subTask).getResult();
                listener.onComplete();
                break;

        }
    }

    public ChannelValueCharacteristic getValue() {
        return value;
    }
}
