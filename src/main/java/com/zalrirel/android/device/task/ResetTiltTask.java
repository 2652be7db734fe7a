/*
 * Sets the controller's tilt-reset flag with a read-modify-write. A ReadControllerTask fetches the
 * current settings in state 0, and a WriteControllerTask sends them back with the flag set in
 * state 1. The listener is then told the task is done.
 */
package com.zalrirel.android.device.task;

import com.zalrirel.android.ble.task.CompositeTask;
import com.zalrirel.android.ble.device.product.settings.BluetoothController;

public class ResetTiltTask extends CompositeTask {

    @Override
    public void start() {
        executeSubTask(new ReadControllerTask(), 0);
    }

    @Override
    public void onProgress(int error) {
        // The sub-task's own error code is dropped, so a failure of either the read or the write
        // is reported as this fixed code.
        listener.onProgress(100603);
    }

    @Override
    protected String getTag() {
        return "ResetTiltTask";
    }

    @Override
    public void onComplete() {
        switch (state) {
            case 0:
                // subTask is still the read task here, so the cast holds only in state 0.
                BluetoothController controller = ((ReadControllerTask) subTask).getController();
                controller.setTiltReset(true);
                WriteControllerTask task = new WriteControllerTask();
                task.setData(controller.getData());
                executeSubTask(task, 1);
                break;

            case 1:
                listener.onComplete();
                break;

            default:
                break;
        }
    }
}
