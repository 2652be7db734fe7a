/*
 * Issues a SAVE preset operation for one preset index and then reads that preset back. Step 0
 * writes the SAVE operation for presetIndex, and step 1 keeps the GetPresetValueTask reading of
 * valueCount values in value.
 */
package com.zalrirel.android.ble.task2;

import com.zalrirel.android.ble.task.CompositeTask;
import com.zalrirel.android.ble.characteristic.value.PresetValueCharacteristic;

public class SavePresetValueTask extends CompositeTask {

    private int presetIndex;
    /**
     * Number of values to read back from the preset; the callers in these files pass the channel
     * count.
     */
    private int valueCount;
    private PresetValueCharacteristic value;

    public SavePresetValueTask(int presetIndex, int valueCount) {
        this.presetIndex = presetIndex;
        this.valueCount = valueCount;
    }

    @Override
    protected String getTag() {
        return "SavePresetValueTask";
    }

    @Override
    public void start() {
        executeSubTask(new WritePresetValueTask(
                WritePresetValueTask.PresetOperation.SAVE, presetIndex), 0);
    }

    @Override
    public void onProgress(int errorCode) {
        listener.onProgress(errorCode);
    }

    @Override
    public void onComplete() {
        switch (state) {
            case 0:
                GetPresetValueTask getPresetTask = new GetPresetValueTask();
                getPresetTask.setPreset(presetIndex, valueCount);
                executeSubTask(getPresetTask, 1);
                break;

            case 1:
                value = ((GetPresetValueTask) subTask).getResult();

                listener.onComplete();
                break;

        }
    }

    /**
     * Lets a caller key the read-back data by preset index, as SaveAllGroupValuesTask does.
     */
    public int getPresetIndex() {
        return presetIndex;
    }

    public PresetValueCharacteristic getValue() {
        return value;
    }
}
