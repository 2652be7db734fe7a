package com.zalrirel.android.ble.task2;

import com.zalrirel.android.ble.task.CompositeTask;

public class CancelPresetInUseTask extends CompositeTask {

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    private int channelCount;
    private byte[] data;

    @Override
    protected String getTag() {
        return "CancelPresetInUseTask";
    }

    @Override
    public void start() {
        // The channel count is used both as the count to clear and, minus one, as the last channel
        // read back.
        executeSubTask(new ShutdownAllModulesTask(channelCount), 0);

    }

    @Override
    public void onProgress(int errorCode) {
        listener.onProgress(errorCode);
    }

    @Override
    public void onComplete() {
        switch (state) {
            case 0:
                GetChannelValueTask task = new GetChannelValueTask();
                // For example, a channel count of 8 clears channels 0 to 7 and then reads the same
                // range back.
                task.setRange(0, channelCount - 1);
                executeSubTask(task, 1);
                break;

            case 1:
                data = ((GetChannelValueTask) subTask).getResult().getChannelData();
                listener.onComplete();
                break;
        }
    }

    public byte[] getData() {
        return data;
    }
}
