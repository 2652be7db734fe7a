/*
 * Writes zero to every channel from 0 to channelCount-1 through SetChannelValueTask, whose
 * read-back of the same range becomes value.
 */
package com.zalrirel.android.ble.task2;

import com.zalrirel.android.ble.task.CompositeTask;
import com.zalrirel.android.ble.characteristic.value.ChannelValueCharacteristic;

public class ShutdownAllModulesTask extends CompositeTask {

    private int channelCount;
    private ChannelValueCharacteristic value;

    public ShutdownAllModulesTask(int count) {
        channelCount = count;
    }

    @Override
    protected String getTag() {
        return "ShutdownAllModulesTask";
    }

    @Override
    public void start() {
        SetChannelValueTask task = new SetChannelValueTask();
        // A new byte array is all zeros; a count of 0 sends an empty array, and a negative count
        // throws.
        task.setChannelBytes(0, new byte[channelCount]);
        executeSubTask(task, 0);
    }

    @Override
    public void onProgress(int errorCode) {
        listener.onProgress(errorCode);
    }

    @Override
    public void onComplete() {
        value = ((SetChannelValueTask) subTask).getValue();
        listener.onComplete();
    }

    public ChannelValueCharacteristic getValue() {
        return value;
    }
}
