package com.zalrirel.android.security.tasks;

import android.os.Message;
import com.zalrirel.android.ble.task.BleTask;
import com.zalrirel.android.ble.task.OadTask;

/**
 * Decides the next task from the device's security state.
 */
public class CheckFeatureStateTask extends BleTask implements OadTask.TaskListener {

    /**
     * A single StateQueryTask is run with this task as its listener. handleMessage and stop
     * delegate to it, so they need start to have run first.
     */
    @Override
    public void start() {
        task = new StateQueryTask();
        task.execute(device, this, null);
        task.start();
    }

    /**
     * Any progress from the query is reported as 100116.
     */
    @Override
    public void onProgress(int code) {
        listener.onProgress(100116);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return task.handleMessage(msg);
    }

    @Override
    protected String getTag() {
        return "CheckFeatureStateTask";
    }

    @Override
    public void onComplete() {
        // taskClass is set to CreatePasswordTask only when admin access is not authorized.
        // Otherwise it keeps its earlier value.
        if (!task.getState().isAdminAuthorized()) {
            taskClass = CreatePasswordTask.class;
        }

        listener.onComplete();
    }

    @Override
    public void stop() {
        task.stop();
    }

    public StateQueryTask task = null;
}
