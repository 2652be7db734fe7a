/*
 * Writes a timer's data to the device and then reads the same timer back by id, keeping the read
 * as result. setParams must be called before start, because start and the read step both use
 * params.timer. State 0 marks the write and state 1 marks the read.
 */
package com.zalrirel.android.ble.task2;

import com.zalrirel.android.ble.light.device.DeviceModule;
import com.zalrirel.android.ble.light.device.characteristic.TimerCharacteristic;
import com.zalrirel.android.ble.task.CompositeTask;

public class ChangeTimerTask extends CompositeTask {

    private TimerCharacteristic result;

    private DeviceModule.TimerSetting params;

    public ChangeTimerTask() {
        
    }
    
    /**
     * Must be called before start; both the write and the read take their timer id from these
     * params.
     */
    public void setParams(DeviceModule.TimerSetting params) {
        this.params = params;
    }
    
    @Override
    public void start() {
        SetTimerTask task = new SetTimerTask(
                params.timer.getId(), params.timer.getData());
        executeSubTask(task, 0);
    }

    @Override
    public void onProgress(int errorCode) {
        listener.onProgress(errorCode);
    }

    @Override
    protected String getTag() {
        return "ChangeTimerTask";
    }

    @Override
    public void onComplete() {
        switch (state) {
            case 0:
                // The read uses the same id as the write, so it returns the device's copy of the
                // timer just written.
                GetTimerTask task = new GetTimerTask(params.timer.getId());
                executeSubTask(task, 1);
                break;
            case 1: 
                // result comes from GetTimerTask, not from the data that was sent.
                result = ((GetTimerTask) subTask).getResult();
                listener.onComplete();
                break;
        }
    }

    public TimerCharacteristic getResult() {
        return result;
    }


}
