/*
 * Reuses the controller settings read and wraps the tilt sensitivity from its result in a
 * TiltSensitivityState.
 */
package com.zalrirel.android.security.tasks;

import com.zalrirel.android.ble.product.feature.model.TiltSensitivityState;
import com.zalrirel.android.device.task.ReadControllerTask;

/**
 * Reads the tilt sensitivity from the controller settings block.
 */
public class TiltSensitivityReadTask extends ReadControllerTask {

    public TiltSensitivityState getState() {
        // Builds a new state object on each call from the controller that the read returned.
        return new TiltSensitivityState(getController().getTiltSensitivity());
    }

    @Override
    protected String getTag() {
        return "TiltSensitivityReadTask";
    }
}
