/*
 * Fetches names for a list of preset ids one at a time and collects them by id. Ids are queued
 * with addPresetIds before start. Each call to start runs a GetPresetNameTask for the next id and
 * advances index. onComplete stores the name and either requests the next id or completes the
 * listener. An empty list completes at once.
 */
package com.zalrirel.android.ble.task2;

import android.util.SparseArray;

import com.zalrirel.android.ble.task.CompositeTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 触发得到预设名字的行为
 */
public class GetPresetNamesTask extends CompositeTask {

    /**
     * Index of the next preset id to request; start reads it and then advances it.
     */
    private int index;

    private List<Integer> presetIds = new ArrayList<>();

    /**
     * Keyed by the id in each reply; a repeated id keeps the last name received.
     */
    private SparseArray<String> names = new SparseArray<>();

    public GetPresetNamesTask() {

    }

    @Override
    public void start() {
        // With no ids queued, completion is immediate and no request is sent.
        if (presetIds.size() == 0) {
            listener.onComplete();
            return;
        }
        GetPresetNameTask task = new GetPresetNameTask(
                presetIds.get(index++));
        executeSubTask(task, 0);
    }

    @Override
    public void onProgress(int errorCode) {
        listener.onProgress(errorCode);
    }

    public void addPresetIds(List<Integer> presetIds) {
        this.presetIds.addAll(presetIds);
    }

    @Override
    protected String getTag() {
        return "GetPresetNamesTask";
    }

    @Override
    public void onComplete() {
        // The name is stored before the check, so the final name is present when the listener
        // completes.
        names.put(((GetPresetNameTask) subTask).getResult().getId(),
                ((GetPresetNameTask) subTask).getResult().getName());
        // Since start advanced index already, equality means every queued id has been requested.
        if (index < presetIds.size()) {
            start();
        } else {
            listener.onComplete();
        }
    }

    public SparseArray<String> getNames() {
        return names;
    }

}
