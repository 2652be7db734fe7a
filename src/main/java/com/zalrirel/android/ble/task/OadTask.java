/*
 * Contract for update tasks: execute binds a device, listener and next-task class, start begins
 * the work, and handleMessage reports whether it consumed a message.
 */
package com.zalrirel.android.ble.task;

import android.os.Message;

import com.zalrirel.android.ble.connection.BleDevice;

public interface OadTask {
    interface TaskListener {
        void onProgress(int code);

        void onComplete();
    }

    void start();

    void execute(BleDevice device, TaskListener taskListener, Class nextTaskClass);
    
    boolean handleMessage(Message msg);

    /**
     * retrieve next task
     *
     * @return next task
     */
    OadTask getNext();

    /**
     * stop current task
     */
    void stop();
}
