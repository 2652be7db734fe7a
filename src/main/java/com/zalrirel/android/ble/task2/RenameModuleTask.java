/*
 * Renames one module with a single WriteModuleNameTask. The holder's item, which must be a
 * DeviceModule.Module, supplies the index, and the holder supplies the new name. The task's reply
 * is kept for getResult.
 */
package com.zalrirel.android.ble.task2;

import com.zalrirel.android.ble.task.CompositeTask;
import com.zalrirel.android.ble.light.device.DeviceModule;
import com.zalrirel.android.ble.characteristic.value.ModuleFrame;

public class RenameModuleTask extends CompositeTask {

    private DeviceModule.Module.ModuleHolder module;
    private ModuleFrame result;

    @Override
    protected String getTag() {
        return "RenameModuleTask";
    }

    @Override
    public void start() {
        WriteModuleNameTask task = new WriteModuleNameTask();
        task.setData(((DeviceModule.Module) module.item).getIndex(), module.name);
        executeSubTask(task, 0);
    }

    @Override
    public void onProgress(int errorCode) {
        listener.onProgress(errorCode);
    }

    /**
     * Must be called before start, which reads the holder without a null check.
     */
    public void setModule(DeviceModule.Module.ModuleHolder module) {
        this.module = module;
    }

    @Override
    public void onComplete() {
        result = ((WriteModuleNameTask) subTask).getResult();
        listener.onComplete();
    }

    public ModuleFrame getResult() {
        return result;
    }
}
