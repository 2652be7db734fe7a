/*
 * Turns the controller's indicator on or off by reading the current controller settings, changing
 * only the indicator field and writing the whole settings block back. The value passed to
 * setIndicator is used when the read completes, so it must be set before start. The written
 * controller is then kept for getController.
 */
package com.zalrirel.android.device.task;

import com.zalrirel.android.ble.task.CompositeTask;
import com.zalrirel.android.ble.device.product.settings.BluetoothController;

public class SetIndicatorTask extends CompositeTask {

    private BluetoothController controller;
    private boolean indicator;

    @Override
    public void start() {
        executeSubTask(new ReadControllerTask(), 0);
    }

    @Override
    public void onProgress(int error) {
        // Any failure from the read or the write sub-task is reported with this same fixed code,
        // whatever the argument.
        listener.onProgress(100602);
    }

    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
    }

    @Override
    protected String getTag() {
        return "SetIndicatorTask";
    }

    @Override
    public void onComplete() {
        switch (state) {
            case 0:
                BluetoothController controller = ((ReadControllerTask) subTask).getController();
                controller.setIndicator(indicator);
                WriteControllerTask task = new WriteControllerTask();
                task.setData(controller.getData());
                executeSubTask(task, 1);
                break;

            case 1:
                // Kept from the write step; before that step completes getController returns null.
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
