/*
 * Fetches names for a list of group ids one at a time and collects them by id. Ids are queued with
 * addGroupIds before start. Each call to start runs a GetGroupNameTask for the next id and
 * advances index. onComplete stores the name and either starts the next request or completes the
 * listener. An empty list completes at once.
 */
package com.zalrirel.android.ble.task2;

import android.util.SparseArray;

import com.zalrirel.android.ble.task.CompositeTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 触发获得组名行为
 */
public class GetGroupNamesTask extends CompositeTask {

    /**
     * Index of the next group id to request; start reads it and then advances it.
     */
    private int index;

    private List<Integer> groupIds = new ArrayList<>();

    /**
     * Keyed by the id the sub-task returns; a repeated id keeps the last name received.
     */
    private SparseArray<String> names = new SparseArray<>();

    public GetGroupNamesTask() {

    }

    @Override
    public void start() {
        // With nothing queued, the listener completes without any device request.
        if (groupIds.size() == 0) {
            listener.onComplete();
            return;
        }
        GetGroupNameTask task = new GetGroupNameTask(groupIds.get(index++));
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
        return "GetGroupNamesTask";
    }

    @Override
    public void onComplete() {
        // Storing before the check ensures the last group's name is already present when the
        // listener completes.
        names.put(((GetGroupNameTask) subTask).getResult().getId(),
                ((GetGroupNameTask) subTask).getResult().getName());
        // Because start already advanced index, equality here means every queued id has been
        // requested.
        if (index < groupIds.size()) {
            start();
        } else {
            listener.onComplete();
        }
    }

    public SparseArray<String> getNames() {
        return names;
    }
}
