/*
 * Reads the device security state with one StateQueryTask and keeps it for getState. start creates
 * the child with this object as its listener, and handleMessage and stop go straight to the child.
 * Every progress code becomes 100100, and on completion the child's state is copied before the
 * listener is told.
 */
package com.zalrirel.android.security.tasks;

import android.os.Message;
import com.zalrirel.android.ble.task.BleTask;
import com.zalrirel.android.ble.task.OadTask;
import com.zalrirel.android.ble.product.feature.model.SecurityState;

/**
 * 센서 구동 상태 확인 태스크
 */
public class ReadMotionSensorStateTask extends BleTask implements OadTask.TaskListener {

    @Override
    public void start() {
        task = new StateQueryTask();
        task.execute(device, this, null);
        task.start();
    }

    @Override
    public void onProgress(int code) {
        listener.onProgress(100100);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return task.handleMessage(msg);
    }

    @Override
    protected String getTag() {
        return "ReadMotionSensorStateTask";
    }

    @Override
    public void onComplete() {
        state = task.getState();
        // 현재 상태 정보를 전달한다
        listener.onComplete();
    }

    @Override
    public void stop() {
        task.stop();
    }

    /**
     * Null until the child has completed.
     */
    public SecurityState getState() {
        return state;
    }

    public StateQueryTask task = null;

    private SecurityState state;
}
