/*
 * Writes one block of channel values taken from a BrightnessValue and keeps what the write
 * reports. start turns the parameters' start channel and value bytes into a single
 * SetChannelValueTask. onComplete stores that sub-task's value and notifies the listener. Error
 * codes from the sub-task go straight to the listener.
 */
package com.zalrirel.android.ble.task2;

import com.zalrirel.android.ble.light.device.DeviceModule;
import com.zalrirel.android.ble.characteristic.value.ChannelValueCharacteristic;
import com.zalrirel.android.ble.task.CompositeTask;

public class ChangeColorLedTask extends CompositeTask {

    private DeviceModule.ColorLed.BrightnessValue params;
    /**
     * Stays null until onComplete runs, so read it only after the listener has been told the task
     * is complete.
     */
    private ChannelValueCharacteristic result;

    public ChangeColorLedTask(DeviceModule.ColorLed.BrightnessValue params) {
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
        return "ChangeColorLedTask";
    }

    @Override
    public void onComplete() {
        // The cast is sound because the only sub-task this class starts is the SetChannelValueTask
        // built in start.
        result = ((SetChannelValueTask) subTask).getValue();
        listener.onComplete();
    }

    public ChannelValueCharacteristic getResult() {
        return result;
    }

    /**
     * Returns the object passed to the constructor, so callers can match a completed task back to
     * the values it wrote.
     */
    public DeviceModule.ColorLed.BrightnessValue getParams() {
        return params;
    }

}
