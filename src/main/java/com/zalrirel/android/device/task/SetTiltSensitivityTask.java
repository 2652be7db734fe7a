/*
 * Changes the controller's tilt sensitivity by reading the settings, setting the new sensitivity
 * and writing the full settings back in a second step. setSensitivity must come before start,
 * since the value is applied in state 0 once the read completes. The controller from the write
 * step is then available through getController.
 */
package com.zalrirel.android.device.task;

import com.zalrirel.android.ble.task.CompositeTask;
import com.zalrirel.android.ble.device.product.settings.BluetoothController;

public class SetTiltSensitivityTask extends CompositeTask {

    private BluetoothController controller;
    private int sensitivity;

    @Override
    public void start() {
        executeSubTask(new ReadControllerTask(), 0);
    }

    @Override
    public void onProgress(int error) {
        // The error from either sub-task is replaced by this fixed code.
        listener.onProgress(100604);
    }

    /**
     * Stored as given; no range check is made here before it reaches the controller.
     */
    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    @Override
    protected String getTag() {
        return "SetTiltSensitivityTask";
    }

    @Override
    public void onComplete() {
        switch(state) {
            case 0:
                BluetoothController controller = ((ReadControllerTask) subTask).getController();
                controller.setTiltSensitivity(sensitivity);
                WriteControllerTask task = new WriteControllerTask();
                task.setData(controller.getData());
                executeSubTask(task, 1);
                break;

            case 1:
                // Null until this point, so callers should read getController only after
                // completion.
                this.controller = ((WriteControllerTask) subTask).getController();
                listener.onComplete();
                break;

            default:
                break;
        }
    }

    public BluetoothController getController() {
        return controller;
    }
}
