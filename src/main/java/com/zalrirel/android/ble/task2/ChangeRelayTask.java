/*
 * Writes one block of channel values from a relay ModuleValues and keeps what the write reports.
 * start builds a single SetChannelValueTask from the start channel and value bytes. onComplete
 * stores that sub-task's value and notifies the listener. Error codes pass straight through
 * onProgress.
 */
package com.zalrirel.android.ble.task2;

import com.zalrirel.android.ble.light.device.DeviceModule;
import com.zalrirel.android.ble.characteristic.value.ChannelValueCharacteristic;
import com.zalrirel.android.ble.task.CompositeTask;

public class ChangeRelayTask extends CompositeTask {

    /**
     * Remains null until onComplete; getResult returns the value reported by the
     * SetChannelValueTask.
     */
    private ChannelValueCharacteristic result;

    private DeviceModule.Relay.ModuleValues params;

    public ChangeRelayTask(DeviceModule.Relay.ModuleValues params) {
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
        return "ChangeRelayTask";
    }

    @Override
    public void onComplete() {
        // The cast holds because start launches only a SetChannelValueTask.
        result = ((SetChannelValueTask) subTask).getValue();
        listener.onComplete();
    }

    public ChannelValueCharacteristic getResult() {
        return result;
    }

}
