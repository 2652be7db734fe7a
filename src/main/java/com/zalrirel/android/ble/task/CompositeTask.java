/*
 * Base for tasks that run one sub-task at a time and act as that sub-task's listener, using state
 * to tell which step reported back.
 */
package com.zalrirel.android.ble.task;

import android.os.Message;

import com.zalrirel.android.util.Logger;

public abstract class CompositeTask extends BleTask implements OadTask.TaskListener {

    /**
     * -1 means idle: before the first sub-task and after stop.
     */
    protected int      state   = -1;

    protected OadTask subTask;

    protected void executeSubTask(OadTask task, int state) {
        Logger.info(getTag(), "executeTask(" + task + ", " + state + ")");

        // Sub-tasks get a null follow-up class, so they never chain on their own.
        task.execute(this.device, this, null);

        this.subTask = task;

        // subTask and state are set before start because a sub-task may call back during start, as
        // CreateBondTask does when already bonded; the callback then sees the new step.
        this.state = state;

        this.subTask.start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return subTask == null ? false : subTask.handleMessage(msg);
    }

    @Override
    public void stop() {

        Logger.info(getTag(), "cancel()");

        if (this.subTask != null) {
            this.subTask.stop();
            this.subTask = null;
        }

        this.state = -1;
    }

}
