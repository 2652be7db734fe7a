/*
 * Applies a stored preset on the device and then reads the channel values back. start writes an
 * APPLY preset operation for the chosen index. When that finishes, onComplete's step 0 starts a
 * read of the first channelCount channels, and step 1 keeps that reading in value before
 * signalling the listener. Errors from either sub-task are passed straight up.
 */
package com.zalrirel.android.ble.task2;

import com.zalrirel.android.ble.task.CompositeTask;
import com.zalrirel.android.ble.characteristic.value.ChannelValueCharacteristic;

public class ApplyPresetValueTask extends CompositeTask {

    /**
     * Preset index sent with the APPLY write and returned by getIndex.
     */
    private int index;
    private int channelCount;
    private ChannelValueCharacteristic value;

    @Override
    protected String getTag() {
        return "ApplyPresetValueTask";
    }

    @Override
    public void start() {
        // setPreset must be called before start; otherwise preset 0 is applied.
        executeSubTask(new WritePresetValueTask(
                WritePresetValueTask.PresetOperation.APPLY, index), 0);
    }

    @Override
    public void onProgress(int errorCode) {
        listener.onProgress(errorCode);
    }

    public void setPreset(int index, int channelCount) {
        this.index = index;
        this.channelCount = channelCount;
    }

    @Override
    public void onComplete() {
        switch (state) {
            case 0:
                GetChannelValueTask getValueTask = new GetChannelValueTask();
                // After applying, channels 0 through channelCount-1 are read back; a channelCount
                // of 0 gives the range 0 to -1.
                getValueTask.setRange(0, channelCount - 1);
                executeSubTask(getValueTask, 1);
                break;

            case 1:
                // Only the read-back reading is kept; the APPLY write's own reply is not stored.
                value = ((GetChannelValueTask) subTask).getResult();
                listener.onComplete();
                break;

        }
    }

    public int getIndex() {
        return index;
    }

    public ChannelValueCharacteristic getValue() {
        return value;
    }

}
