package com.zalrirel.android.security.tasks;

import com.zalrirel.android.ble.product.feature.model.TiltSensitivityState;
import com.zalrirel.android.device.task.SetTiltSensitivityTask;

/**
 * Writes the tilt sensitivity into the controller settings block; the state is what the write
 * answered.
 */
public class WriteTiltSensitivityTask extends SetTiltSensitivityTask {

    public WriteTiltSensitivityTask(int sensitivity) {
        // Set in the constructor, so the value is fixed before the task starts.
        setSensitivity(sensitivity);
    }

    public TiltSensitivityState getTiltSensitivityState() {
        // Built from the controller the write answered, not from the value that was asked for.
        return new TiltSensitivityState(getController().getTiltSensitivity());
    }

    @Override
    protected String getTag() {
        return "WriteTiltSensitivityTask";
    }
}
