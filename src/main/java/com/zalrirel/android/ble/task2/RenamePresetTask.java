/*
 * Renames one preset by running a single WritePresetNameTask built from the holder's preset index
 * and name, then keeps that task's reply as the result.
 */
package com.zalrirel.android.ble.task2;

import com.zalrirel.android.ble.task.CompositeTask;
import com.zalrirel.android.ble.light.device.DeviceModule;
import com.zalrirel.android.ble.characteristic.value.PresetFrame;

public class RenamePresetTask extends CompositeTask {

    private DeviceModule.Preset.PresetHolder preset;
    private PresetFrame result;

    @Override
    protected String getTag() {
        return "RenamePresetTask";
    }

    @Override
    public void start() {
        // The holder's item must be a DeviceModule.Preset, or the cast fails here.
        executeSubTask(new WritePresetNameTask(
                ((DeviceModule.Preset) preset.item).getIndex(), preset.name), 0);
    }

    @Override
    public void onProgress(int errorCode) {
        listener.onProgress(errorCode);
    }

    /**
     * Must be called before start, which reads the holder without a null check.
     */
    public void setPreset(DeviceModule.Preset.PresetHolder preset) {
        this.preset = preset;
    }

    @Override
    public void onComplete() {
        result = ((WritePresetNameTask) subTask).getResult();
        listener.onComplete();
    }

    public PresetFrame getResult() {
        return result;
    }
}
