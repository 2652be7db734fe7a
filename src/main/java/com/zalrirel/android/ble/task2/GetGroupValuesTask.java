/*
 * Reads the stored value of each group in a list, one group at a time, and collects the data by
 * group index. Ids are queued with addGroupIds before start. Each call to start runs a
 * GetGroupValueTask for the next id and advances index. onComplete stores the bytes and either
 * requests the next group or completes the listener. An empty list completes immediately.
 */
package com.zalrirel.android.ble.task2;

import android.util.SparseArray;

import com.zalrirel.android.ble.task.CompositeTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 触发得到组值行为
 */
public class GetGroupValuesTask extends CompositeTask {

    /**
     * Position of the next group id; start reads it and then advances it.
     */
    private int index;

    /**
     * Keyed by the index the sub-task's result reports, holding that group's data bytes; a
     * repeated group keeps the last reply.
     */
    private SparseArray<byte[]> values = new SparseArray<>();

    private List<Integer> groupIds = new ArrayList<>();

    public GetGroupValuesTask() {
        // Empty constructor
    }

    @Override
    public void start() {
        // An empty id list finishes straight away with no values collected.
        if (groupIds.size() == 0) {
            listener.onComplete();
            return;
        }
        GetGroupValueTask task = new GetGroupValueTask(groupIds.get(index++));
        executeSubTask(task, 0);
    }

    @Override
    public void onProgress(int errorCode) {
        listener.onProgress(errorCode);
    }

    public void addGroupIds(List<Integer> groupIds) {
        this.groupIds.addAll(groupIds);
    }

    @Override
    protected String getTag() {
        return "GetGroupValuesTask";
    }

    @Override
    public void onComplete() {
        // The value is saved before the check, so the last group's data is present when the
        // listener completes.
        values.put(((GetGroupValueTask) subTask).getResult().getIndex(),
                ((GetGroupValueTask) subTask).getResult().getGroupData());

        // index was advanced in start, so equality means no ids remain to request.
        if (index < groupIds.size()) {
            start();
        } else {
            listener.onComplete();
        }
    }

    public SparseArray<byte[]> getValues() {
        return values;
    }

}
