package com.zalrirel.android.ble.task;

import android.os.Message;

import com.zalrirel.android.sdk.ble.gatt.core.CharacteristicData;

/**
 * A queue of tasks run on one device: a predefined chain first, then tasks added one by one.
 */
public interface TaskContext {

    /**
     * Hears what the queue does.
     */
    interface TaskRunnerListener {

        enum Status {
            /** The predefined chain has ended. */
            DONE,
            /** A predefined task failed. */
            ERROR
        }

        void onTaskDone(TaskContext context, OadTask task);

        void onTaskError(TaskContext context, OadTask task, int error);

        /**
         * DONE and ERROR refer to the predefined chain only, not to added tasks.
         */
        void onStatusChanged(Status status);

        void onCharacteristicChanged(TaskContext context, CharacteristicData data);
    }

    void setListener(TaskRunnerListener listener);

    /**
     * Returns whether this queue took the message.
     */
    boolean handleMessage(Message msg);

    void start();

    void stop();

    /**
     * Added tasks run only after the predefined chain.
     */
    void addTask(OadTask task);

    /**
     * Removes the firmware update tasks from the queue.
     */
    void removeFirmwareUpdateTasks();

    /**
     * True once the predefined chain has ended, with or without an error.
     */
    boolean isPredefinedOver();

    /** Whether the queue's events are kept from the app. */
    boolean isSilent();
}
