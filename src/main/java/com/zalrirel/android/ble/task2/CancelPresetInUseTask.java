package com.zalrirel.android.ble.task2;

import com.zalrirel.android.ble.task.CompositeTask;

public class CancelPresetInUseTask extends CompositeTask {

    public void setIndex(int index) {
        this.index = index;
    }

    private int index;
    private byte[] data;

    @Override
    protected String getTag() {
        return "CancelPresetInUseTask";
    }

    @Override
    public void start() {
        // The index value is used both as the channel count to clear and, minus one, as the last
        // channel read back.
        executeSubTask(new ShutdownAllModulesTask(index), 0);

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
                // For example, an index of 8 clears channels 0 to 7 and then reads the same range
                // back.
                task.setRange(0, index - 1);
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
