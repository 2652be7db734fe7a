/*
 * Writes a set of preset values one by one, each as a SET preset operation. The data echoed in
 * each reply is recorded under the preset index that the reply carries.
 */
package com.zalrirel.android.ble.task2;

import android.util.SparseArray;

import com.zalrirel.android.ble.task.CompositeTask;
import com.zalrirel.android.ble.characteristic.value.PresetValueCharacteristic;

public class SetPresetValuesTask extends CompositeTask {

    private SparseArray<byte[]> values;
    private int index;
    private SparseArray<byte[]> savedValues = new SparseArray<>();

    @Override
    protected String getTag() {
        return "SetPresetValuesTask";
    }

    @Override
    public void start() {
        // An empty set completes at once; values must have been set first, or size() fails.
        if (!sendNextValue()) {
            listener.onComplete();
        }
    }

    @Override
    public void onProgress(int errorCode) {
        listener.onProgress(errorCode);
    }

    private boolean sendNextValue() {
        if (index < values.size()) {
            // For keys 2 and 7, the first call sends preset 2. After its reply, index becomes 1
            // and preset 7 is sent, and the next reply finishes the task.
            executeSubTask(new WritePresetValueTask(values.keyAt(index), values.valueAt(index)), 0);
            return true;
        }

        return false;
    }

    @Override
    public void onComplete() {
        WritePresetValueTask task = (WritePresetValueTask) this.subTask;
        PresetValueCharacteristic result = task.getFrame();
        savedValues.put(result.getIndex(), result.getPresetData());

        index++;
        if (!sendNextValue()) {
            listener.onComplete();
        }
    }

    public void setValues(SparseArray<byte[]> values) {
        this.values = values;
    }

    public SparseArray<byte[]> getSavedValues() {
        return savedValues;
    }
}
