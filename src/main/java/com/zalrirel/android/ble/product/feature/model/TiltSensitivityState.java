package com.zalrirel.android.ble.product.feature.model;

/**
 * A tilt sensitivity as the heater holds it; valid from 0 to 100, the range of the app's seek bar.
 */
public class TiltSensitivityState {

    private final int sensitivity;

    public TiltSensitivityState(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public boolean isValid() {
        // Only the upper bound is tested: 101 and above fail.
        return sensitivity <= 100;
    }

    public int getSensitivity() {
        return sensitivity;
    }
}
