/*
 * Switches a group on or off and then reads back all LED channel values. start goes straight to
 * the on/off write in state 3. Completion of that write triggers a read of channels 0..ledCount-1
 * in state 4, which becomes result. The switch in onComplete also links states 0 to 2: a group
 * read, then a preset read, then the on/off write. setParams must be called before start.
 */
package com.zalrirel.android.ble.task2;

import com.zalrirel.android.ble.light.device.DeviceModule;
import com.zalrirel.android.ble.characteristic.value.ChannelValueCharacteristic;
import com.zalrirel.android.ble.task.CompositeTask;

public class ChangeGroupOnOffTask extends CompositeTask {

    private ChannelValueCharacteristic result;
    
    private DeviceModule.Group.OnOff params;
    private int ledCount;
 
    /**
     * Reads channels 0..ledCount-1; with ledCount 6 this covers channels 0..5.
     */
    private void requestRange(int state) {
        GetChannelValueTask task = new GetChannelValueTask();
        task.setRange(0, ledCount - 1);
        executeSubTask(task, state);
    }
    
    private void sendGroupRequest() {
        GetGroupValueTask task = new GetGroupValueTask(
                params.group.getIndex());
        executeSubTask(task, 1);
    }
    
    private void sendGroupValue() {
        GetPresetValueTask task = new GetPresetValueTask();
        // Here the second argument is the LED count, used as the value count.
        task.setPreset(params.preset.getIndex(), ledCount);
        executeSubTask(task, 2);
    }
    
    private void sendOnOff() {
        WriteGroupValueTask task;

        // Switching on writes the preset's index with type PRESET_INDEX. Switching off writes the
        // plain value 0 with type VALUE.
        if (params.on) {
            task = new WriteGroupValueTask(params.group.getIndex(),
                    params.preset.getIndex(), WriteGroupValueTask.GroupValueType.PRESET_INDEX);
        } else {
            task = new WriteGroupValueTask(params.group.getIndex(),
                    0, WriteGroupValueTask.GroupValueType.VALUE);
        }

        executeSubTask(task, 3);
    }

    @Override
    public void start() {
        sendOnOff();
    }

    @Override
    public void onProgress(int errorCode) {
        listener.onProgress(errorCode);
    }

    /**
     * ledCount sets both the read-back range 0..ledCount-1 and the value count passed to the
     * preset read.
     */
    public void setParams(DeviceModule.Group.OnOff params, int ledCount) {
        this.params = params;
        this.ledCount = ledCount;
    }

    @Override
    protected String getTag() {
        return "ChangeGroupOnOffTask";
    }
    
    @Override
    public void onComplete() {
        // Each case starts the next sub-task and passes the next state number, so the completing
        // state determines what runs after it.
        switch (state) {
            case 0:
                sendGroupRequest();
                break;
            case 1: 
                sendGroupValue();
                break;
            case 2:
                sendOnOff();
                break;
            case 3: 
                requestRange(4);
                break;
            case 4:
                // result holds the channel reading taken after the on/off write.
                result = ((GetChannelValueTask) subTask).getResult();
                listener.onComplete();
                break;
        }
    }
    
    public ChannelValueCharacteristic getResult() {
        return result;
    }
}
