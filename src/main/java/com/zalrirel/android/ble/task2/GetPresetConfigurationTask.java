/*
 * Runs two reads in a fixed order and combines them. Preset data is read in state 0, then the
 * preset id in state 1. Each step's output is stored before the next step starts. The listener
 * completes only after the id has arrived.
 */
package com.zalrirel.android.ble.task2;

import com.zalrirel.android.ble.task.CompositeTask;

/**
 * 先获取预设配置的数据，然后再获取预设的id
 */
public class GetPresetConfigurationTask extends CompositeTask {

    private byte[] data;
    private int presetId;

    public GetPresetConfigurationTask() {
        // Constructor
    }

    @Override
    public void start() {
        GetPresetDataTask task = new GetPresetDataTask();
        executeSubTask(task, 0);
    }

    @Override
    public void onProgress(int errorCode) {
        listener.onProgress(errorCode);
    }

    @Override
    protected String getTag() {
        return "GetPresetConfigurationTask";
    }

    @Override
    public void onComplete() {
        switch (state) {
            case 0:
                // The data is kept before the id request starts, because subTask will then refer
                // to the new task.
                data = ((GetPresetDataTask) subTask).getData();
                GetPresetIdTask task = new GetPresetIdTask();
                executeSubTask(task, 1);
                break;
            case 1:
                presetId = ((GetPresetIdTask) subTask).getPresetId();
                listener.onComplete();
                break;
        }
    }

    /**
     * Builds a new PresetConfiguration on each call from the stored fields; before completion
     * these are null and 0.
     */
    public PresetConfiguration getConfig() {
        return new PresetConfiguration(data, presetId);
    }
}
