/*
 * Switches the Bluetooth-via-button setting by reading the controller settings, changing that one
 * field and writing the full settings back, so every other field keeps the value that was read.
 * setEnabled must be called before start, because the flag is applied when the read finishes in
 * state 0.
 */
package com.zalrirel.android.device.task;

import com.zalrirel.android.ble.task.CompositeTask;
import com.zalrirel.android.ble.device.product.settings.BluetoothController;

public class SetBluetoothEnableTask extends CompositeTask {

    private BluetoothController controller;
    private boolean enabled;

    @Override
    public void start() {
        executeSubTask(new ReadControllerTask(), 0);
    }

    @Override
    public void onProgress(int error) {
        // The argument is ignored, so a failing read or write both surface as this one code.
        listener.onProgress(100605);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    protected String getTag() {
        return "SetBluetoothEnableTask";
    }

    @Override
    public void onComplete() {
        switch (state) {
            case 0:
                BluetoothController controller = ((ReadControllerTask) subTask).getController();
                controller.setBluetoothViaButton(enabled);
                WriteControllerTask task = new WriteControllerTask();
                task.setData(controller.getData());
                executeSubTask(task, 1);
                break;

            case 1:
                // Taken from the write step, so getController returns null until the write has
                // completed.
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
