/*
 * Writes one block of channel values from the given parameters and keeps what the write reports.
 * start builds a SetChannelValueTask from the parameters' start channel and value bytes. When that
 * sub-task finishes, onComplete stores its value and tells the listener. Error codes from the
 * sub-task go straight to this task's listener through onProgress.
 */
package com.zalrirel.android.ble.task2;

import com.zalrirel.android.ble.light.device.DeviceModule;
import com.zalrirel.android.ble.characteristic.value.ChannelValueCharacteristic;
import com.zalrirel.android.ble.task.CompositeTask;

public class ChangeColdWarmLedTask extends CompositeTask {

    /**
     * Null until the write completes; getResult returns whatever the SetChannelValueTask reported.
     */
    private ChannelValueCharacteristic result;

    private DeviceModule.ColdWarmLed.ColdWarmValues params;

    public ChangeColdWarmLedTask(DeviceModule.ColdWarmLed.ColdWarmValues params) {
        this.params = params;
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
        return "ChangeColdWarmLedTask";
    }

    @Override
    public void onComplete() {
        // The cast holds because start is the only place this class launches a sub-task, and that
        // sub-task is a SetChannelValueTask.
        result = ((SetChannelValueTask) subTask).getValue();
        listener.onComplete();
    }

    public ChannelValueCharacteristic getResult() {
        return result;
    }

}
