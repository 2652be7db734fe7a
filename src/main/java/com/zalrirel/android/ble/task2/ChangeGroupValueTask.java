/*
 * Writes one value to a group and then reads back all LED channel values. start goes straight to
 * the write in state 2. Completion of the write starts a read of channels 0..ledCount-1 in state
 * 3, and that read becomes result. The switch also chains a group read from state 0 into the
 * write. setParams must be called before start.
 */
package com.zalrirel.android.ble.task2;

import com.zalrirel.android.ble.light.device.DeviceModule;
import com.zalrirel.android.ble.characteristic.value.ChannelValueCharacteristic;
import com.zalrirel.android.ble.task.CompositeTask;

public class ChangeGroupValueTask extends CompositeTask {

    private ChannelValueCharacteristic result;
    
    private DeviceModule.Group.Value params;
    private int ledCount;

    /**
     * The range is 0..ledCount-1, so a ledCount of 10 reads channels 0..9.
     */
    private void requestRange(int state) {
        GetChannelValueTask task = new GetChannelValueTask();
        task.setRange(0, ledCount - 1);
        executeSubTask(task, state);
    }
    
    private void sendGroupSelect() {
        GetGroupValueTask task = new GetGroupValueTask(
                params.group.getIndex());
        executeSubTask(task, 1);
    }
    
    /**
     * Sends params.value with type VALUE to the group identified by its index.
     */
    private void sendValue() {
        WriteGroupValueTask task;
        task = new WriteGroupValueTask(params.group.getIndex(),
                params.value, WriteGroupValueTask.GroupValueType.VALUE);
        executeSubTask(task, 2);
    }

    @Override
    public void start() {
        sendValue();
    }

    @Override
    public void onProgress(int errorCode) {
        listener.onProgress(errorCode);
    }

    /**
     * ledCount sets only the range of the read that follows the write.
     */
    public void setParams(DeviceModule.Group.Value params, int ledCount) {
        this.params = params;
        this.ledCount = ledCount;
    }

    @Override
    protected String getTag() {
        return "ChangeGroupValueTask";
    }
    
    @Override
    public void onComplete() {
        switch (state) {
            case 0:
                sendGroupSelect();
                break;
            case 1: 
                sendValue();
                break;
            case 2: 
                requestRange(3);
                break;
            case 3:
                // result is the device's reading after the write, not the value that was sent.
                result = ((GetChannelValueTask) subTask).getResult();
                listener.onComplete();
                break;
        }
    }
    
    public ChannelValueCharacteristic getResult() {
        return result;
    }
    
}
