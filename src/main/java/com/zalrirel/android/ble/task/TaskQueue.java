/*
 * Runs BLE tasks one at a time in two phases. First comes a predefined chain: start instantiates
 * the first class in predefinedTasks, and each finished task builds its successor through getNext
 * from the class mapped to it. When no successor remains, predefinedDone is set, onPredefinedDone
 * runs and the listener gets status DONE. Then tasks added with addTask run in FIFO order, each
 * started from executeNextTask when no task is current. Incoming messages go to the current task
 * first.
 */
package com.zalrirel.android.ble.task;

import android.os.Message;

import com.zalrirel.android.util.Logger;
import com.zalrirel.android.util.MessageBundle;
import com.zalrirel.android.ble.connection.BleDevice;
import com.zalrirel.android.sdk.ble.gatt.core.CharacteristicData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class TaskQueue implements OadTask.TaskListener, TaskContext {

    protected BleDevice       device;

    protected TaskContext.TaskRunnerListener listener;

    // maps each predefined task class to the class that runs after it
    protected LinkedHashMap<Class, Class> predefinedTasks     = new LinkedHashMap<Class, Class>();

    /**
     * Gates the queue: while it is false, executeNextTask starts nothing, and onComplete treats
     * the finishing task as part of the chain.
     */
    protected boolean                     predefinedDone;

    protected ArrayList<OadTask>          queuedTasks = new ArrayList<OadTask>();

    /**
     * The task whose messages and callbacks are awaited. It is null when idle, which lets
     * executeNextTask start the next queued task.
     */
    protected OadTask                     currentTask;

    public TaskQueue(BleDevice device) {
        this.device = device;
        // createPredefinedTasks is called from this constructor, so an override runs before the
        // subclass's own field initializers and constructor body.
        this.predefinedTasks.putAll(createPredefinedTasks());
    }

    private void executePredefinedClass(Class taskCls) {

        Logger.debug(getLogTag(), "executePredefinedTask(" + taskCls + ")");

        Class nextTaskCls = this.predefinedTasks.get(taskCls);

        try {
            // The class needs a usable no-argument constructor. If instantiation throws, the
            // exception is logged and no task runs, so predefinedDone stays false and queued tasks
            // wait.
            OadTask task = (OadTask) taskCls.newInstance();

            executeTask(task, nextTaskCls);
        } catch (Exception e) {
            Logger.exception(getLogTag(), "", e);
        }
    }

    protected abstract String getLogTag();

    /**
     * The default is an empty map, in which case start skips straight to the queued phase.
     */
    protected Map<Class, Class> createPredefinedTasks() {
        return new LinkedHashMap<Class, Class>();
    }

    protected void onPredefinedDone() {}

    protected void executePredefinedInstance(OadTask task) {

        Logger.debug(getLogTag(), "executePredefinedTask(" + task + ")");

        // The successor is looked up by the task's exact runtime class, so a subclass instance
        // finds no entry unless its own class is a key.
        Class nextClass = this.predefinedTasks.get(task.getClass());

        executeTask(task, nextClass);
    }

    protected void executeTask(OadTask task, Class nextTaskCls) {

        Logger.debug(getLogTag(), "executePredefinedTask(" + task + ", " + nextTaskCls + ")");

        // The listener is the queue itself, so the task's onComplete returns to this class.
        task.execute(this.device, this, nextTaskCls);

        currentTask = task;
        currentTask.start();
    }

    /**
     * Removes queued tasks whose runtime class equals the given task's class exactly, keeping the
     * current task; subclasses are not matched.
     */
    protected void removeTasksOfType(OadTask task) {

        List<OadTask> sameType = new ArrayList<OadTask>();

        for (OadTask queued : this.queuedTasks) {
            if ((queued != this.currentTask) && (task.getClass().equals(queued.getClass()))) {
                sameType.add(queued);
            }
        }

        this.queuedTasks.removeAll(sameType);
    }

    protected void executeNextTask() {

        Logger.debug(getLogTag(), "executeNormalTaskIfNeed()");

        if (!this.predefinedDone) {
            return;
        }

        Logger.debug(getLogTag(), "mPredefinedTasksOver=" + this.predefinedDone);

        // Only one task runs at a time; a task added while another is current waits until
        // onComplete clears currentTask.
        if ((this.currentTask == null) && (this.queuedTasks.size() > 0)) {

            this.currentTask = this.queuedTasks.remove(0);

            // Queued tasks get no follow-up class, so getNext plays no part in this phase.
            this.currentTask.execute(this.device, this, null);

            // RSSI reads are left out of the info log, here and in addTask.
            if (!(this.currentTask instanceof ReadRssiTask)) {
                Logger.info(getLogTag(), "execute " + this.currentTask);

            }

            this.currentTask.start();

            return;
        }

        if (this.currentTask != null) {
            Logger.debug(getLogTag(), "there is one running task.");
        } else if (this.queuedTasks.size() == 0)
            Logger.debug(getLogTag(), "there is no tasks in the queue.");
    }

    @Override
    public void setListener(TaskContext.TaskRunnerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean handleMessage(Message msg) {

        // The current task has first claim. A 1012 notification it does not take is passed to the
        // listener as a characteristic change.
        if ((this.currentTask != null) && (this.currentTask.handleMessage(msg))) {
            return true;
        }

        if (msg.what == 1012) {

            MessageBundle bundle = (MessageBundle) msg.obj;

            CharacteristicData data = (CharacteristicData) bundle
                .get("attachment.gatt.characteristic.data");

            listener.onCharacteristicChanged(this, data);

            return true;
        }

        return false;
    }

    @Override
    public void start() {

        Logger.debug(getLogTag(), "start()");

        // With no predefined tasks, the queue is marked done at once and the listener receives
        // DONE before any queued task starts.
        if (this.predefinedTasks.isEmpty()) {

            this.predefinedDone = true;

            onPredefinedDone();

            this.listener.onStatusChanged(TaskContext.TaskRunnerListener.Status.DONE);

            executeNextTask();

            return;
        }

        this.predefinedDone = false;

        // Only the first key is taken by map order; later chain steps follow the mapped classes,
        // not the key order.
        executePredefinedClass(this.predefinedTasks.keySet().iterator().next());
    }

    @Override
    public void stop() {

        Logger.debug(getLogTag(), "stop()");

        if (this.currentTask != null) {
            this.currentTask.stop();
            this.currentTask = null;
        }

        // Pending tasks are dropped as well; predefinedDone is left as it was.
        this.queuedTasks.clear();
    }

    @Override
    public void onComplete() {

        Logger.debug(getLogTag(), "onDone()");

        // The listener sees the finished task before currentTask is cleared or replaced.
        this.listener.onTaskDone(this, this.currentTask);

        if (this.predefinedDone) {
            this.currentTask = null;
        } else {

            // Example: with the map {A -> B, B -> null}, A finishes and getNext builds a B, which
            // runs. B then finishes with no successor, so the chain ends and queued tasks may
            // start.
            OadTask nextPredefined = this.currentTask.getNext();

            if (nextPredefined != null) {
                executePredefinedInstance(nextPredefined);
                return;
            }

            this.currentTask = null;
            this.predefinedDone = true;

            onPredefinedDone();

            this.listener.onStatusChanged(TaskContext.TaskRunnerListener.Status.DONE);
        }

        executeNextTask();
    }

    @Override
    public void addTask(OadTask task) {

        if (!(task instanceof ReadRssiTask)) {
            Logger.info(getLogTag(), "addTask(" + task + ")");
        }

        this.queuedTasks.add(task);

        executeNextTask();
    }

    @Override
    public void removeFirmwareUpdateTasks() {

        Logger.debug(getLogTag(), "removeFirmwareUpdateTasks()");

        Iterator<OadTask> iterator = this.queuedTasks.iterator();

        while (iterator.hasNext()) {
            if (isFirmwareUpdate(iterator.next())) {
                iterator.remove();
            }
        }

        // A running update is stopped and cleared so the next queued task can start.
        if ((this.currentTask != null) && (isFirmwareUpdate(this.currentTask))) {
            this.currentTask.stop();
            this.currentTask = null;

            executeNextTask();
        }
    }

    /** Either kind of update: OAD, or the rows of an update file. */
    private static boolean isFirmwareUpdate(OadTask task) {
        return task instanceof FirmwareUpdateTask
                || task instanceof com.zalrirel.android.device.task.firmware.FirmwareUpdateTask;
    }

    @Override
    public boolean isSilent() {
        return false;
    }

    @Override
    public boolean isPredefinedOver() {
        return this.predefinedDone;
    }
}
