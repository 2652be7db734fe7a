/*
 * Checks only whether the device offers the connection-control service: without it the listener
 * gets code 100009, otherwise the task completes at once. Progress, completion, messages and stop
 * are passed straight to the listener or the current subtask.
 */
package com.zalrirel.android.ble.task;

import android.os.Message;

import com.zalrirel.android.util.Logger;
import com.zalrirel.android.ble.core.gatt.service.connection.ConnectionUuids;

public class SetOadConnectionParametersTask extends CompositeTask {

    @Override
    public void start() {
        if (device.getGatt().findService(ConnectionUuids.CONNECTION_CONTROL_SERVICE) == null) {
            listener.onProgress(100009);
            return;
        }

        Logger.debug("SetOadConnectionParametersTask", "this feature has not been tested, so just return true");
        listener.onComplete();
    }

    @Override
    public void onProgress(int errorCode) {
        listener.onProgress(errorCode);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return subTask.handleMessage(msg);
    }

    @Override
    protected String getTag() {
        return "SetOadConnectionParametersTask";
    }

    @Override
    public void onComplete() {
        listener.onComplete();
    }

    @Override
    public void stop() {
        subTask.stop();
    }

}
