/*
 * Fetches names for a list of channel ids one at a time and collects them by id. Ids are queued by
 * addChannelIds before start. Each call to start launches a GetChannelNameTask for the next id and
 * advances index. onComplete stores that result and either starts the next request or tells the
 * listener all are done. An empty list completes at once with no requests.
 */
package com.zalrirel.android.ble.task2;

import android.util.SparseArray;

import com.zalrirel.android.ble.task.CompositeTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Get the channel names with the given channel id
 */
public class GetChannelNamesTask extends CompositeTask {

    /**
     * Position of the next id to request; start reads it and then advances it.
     */
    private int index;

    private List<Integer> channelIds = new ArrayList<>();

    /**
     * Keyed by the id the sub-task reports; a repeated id keeps the last name received.
     */
    private SparseArray<String> names = new SparseArray<>();

    public GetChannelNamesTask() {

    }

    @Override
    public void start() {
        // With no ids queued, the listener completes without any device request.
        if (channelIds.size() == 0) {
            listener.onComplete();
            return;
        }
        GetChannelNameTask task = new GetChannelNameTask(
                channelIds.get(index++));
        executeSubTask(task, 0);
    }

    @Override
    public void onProgress(int errorCode) {
        listener.onProgress(errorCode);
    }

    public void addChannelIds(List<Integer> channelIds) {
        this.channelIds.addAll(channelIds);
    }

    @Override
    protected String getTag() {
        return "GetChannelNamesTask";
    }

    @Override
    public void onComplete() {
        // The name is recorded before the check below, so the last id's name is present when the
        // listener completes.
        names.put(((GetChannelNameTask) subTask).getResult().getId(),
                ((GetChannelNameTask) subTask).getResult().getName());
        // index was already advanced in start, so equality means every queued id has been
        // requested.
        if (index < channelIds.size()) {
            start();
        } else {
            listener.onComplete();
        }
    }

    public SparseArray<String> getNames() {
        return names;
    }

}
