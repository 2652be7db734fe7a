/*
 * Reads a list of timers one after another, running one GetTimerTask per queued index. Each
 * reply's data is collected under the timer id that the reply carries.
 */
package com.zalrirel.android.ble.task2;

import android.util.SparseArray;

import com.zalrirel.android.ble.task.CompositeTask;

import java.util.ArrayList;
import java.util.List;

public class GetTimerValuesTask extends CompositeTask {
    private List<Integer> timerIndexes = new ArrayList<>();
    /**
     * Position of the next index to request; start advances it, and onComplete calls start again
     * for each following timer.
     */
    private int index;
    private SparseArray<byte[]> valuesByIndex = new SparseArray<>();

    @Override
    protected String getTag() {
        return "GetTimerValuesTask";
    }

    @Override
    public void start() {
        if (timerIndexes.size() == 0) {
            listener.onComplete();
            return;
        }

        executeSubTask(new GetTimerTask(timerIndexes.get(index++)), 0);
    }

    @Override
    public void onProgress(int errorCode) {
        listener.onProgress(errorCode);
    }


    public void addTimerIndexes(List<Integer> timerIndexes) {
        this.timerIndexes.addAll(timerIndexes);
    }

    @Override
    public void onComplete() {
        valuesByIndex.put(((GetTimerTask) subTask).getResult().getId(),
                ((GetTimerTask) subTask).getResult().getData());

        // For indexes [3, 5]: start requests 3 and index becomes 1. The first reply gives 1 < 2,
        // so 5 is requested. The second reply gives 2 < 2, which is false, so the task completes.
        if (index < timerIndexes.size()) {
            start();
            return;
        }

        listener.onComplete();
    }

    public SparseArray<byte[]> getValuesByIndex() {
        return valuesByIndex;
    }

}
