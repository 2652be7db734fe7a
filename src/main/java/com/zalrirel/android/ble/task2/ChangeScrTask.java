/*
 * Writes a block of channel values, then reads back channels 0..scrCount-1 and keeps that reading
 * as result rather than the write's own value. The two sub-tasks run in order. The state passed to
 * executeSubTask, 0 for the write and 1 for the read, selects the onComplete branch.
 */
package com.zalrirel.android.ble.task2;

import com.zalrirel.android.ble.light.device.DeviceModule;
import com.zalrirel.android.ble.characteristic.value.ChannelValueCharacteristic;
import com.zalrirel.android.ble.task.CompositeTask;

public class ChangeScrTask extends CompositeTask {

    private ChannelValueCharacteristic result;

    private DeviceModule.Scr.ScrValues params;

    /**
     * Fixed at construction; a count of 4 makes the read-back cover channels 0..3.
     */
    private final int scrCount;

    public ChangeScrTask(DeviceModule.Scr.ScrValues params, int scrCount) {
        this.params = params;
        this.scrCount = scrCount;
    }

    @Override
    public void start() {
        SetChannelValueTask task = new SetChannelValueTask();
        task.setChannelBytes(params.getStartChannel(), params.getValues());
        executeSubTask(task, 0);
    }

    @Override
    public void onProgress(int errorCode) {
        listener.onProgress(errorCode);
    }

    @Override
    protected String getTag() {
        return "ChangeScrTask";
    }

    @Override
    public void onComplete() {
        switch (state) {
            case 0:
                // The read-back starts only after the write completes, so it reflects the values
                // just written.
                GetChannelValueTask task = new GetChannelValueTask();
                task.setRange(0, scrCount - 1);
                executeSubTask(task, 1);
                break;
            case 1:
                // The cast holds because state 1 is set only for the GetChannelValueTask started
                // above.
                result = ((GetChannelValueTask) subTask).getResult();
                listener.onComplete();
                break;
        }
    }

    public ChannelValueCharacteristic getResult() {
        return result;
    }

}
