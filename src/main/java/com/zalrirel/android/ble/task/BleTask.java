/*
 * Base for single BLE steps: execute only stores the device, listener and follow-up class, and the
 * step runs when start is called afterwards.
 */
package com.zalrirel.android.ble.task;

import com.zalrirel.android.util.Logger;
import com.zalrirel.android.ble.connection.BleDevice;

public abstract class BleTask implements OadTask {

    protected BleDevice device;

    protected OadTask.TaskListener       listener;

    protected Class                      taskClass;

    @Override
    public void execute(BleDevice device, OadTask.TaskListener listener, Class nextTaskClass) {

        this.device = device;
        this.listener = listener;
        this.taskClass = nextTaskClass;
    }

    protected abstract String getTag();

    @Override
    public OadTask getNext() {

        OadTask next = null;

        if (taskClass != null) {

            try {
                // Builds a new instance of the follow-up class through its no-argument
                // constructor. When no class is set, or instantiation throws, the failure is
                // logged and null is returned, which ends a chain.
                next = (OadTask) taskClass.newInstance();
            } catch (Exception e) {
                Logger.exception(getTag(), "", e);
            }
        }

        return next;
    }
}
