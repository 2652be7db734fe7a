/*
 * Reads the tilt sensitivity; on a CSR chipset whose read value is invalid, it writes the saved
 * value back and uses the state that write returns. setCsrChipset and setSavedTiltSensitivity must
 * be called before start, since onComplete reads them when the read finishes. onComplete switches
 * on the current step and stores the resulting sensitivity for getTiltSensitivity before telling
 * the listener.
 */
package com.zalrirel.android.security.tasks;

import com.zalrirel.android.ble.task.CompositeTask;
import com.zalrirel.android.ble.product.feature.model.TiltSensitivityState;
import com.zalrirel.android.util.Logger;

public class ReadOrRestoreTiltSensitivityTask extends CompositeTask {

    /**
     * Defaults to false, in which case the read value is used without a validity check.
     */
    public void setCsrChipset(boolean csrChipset) {
        mIsCsrChipset = csrChipset;
    }

    public void setSavedTiltSensitivity(int savedTiltSensitivity) {
        mSavedTiltSensitivity = savedTiltSensitivity;
    }

    @Override
    public void start() {
        executeSubTask(new TiltSensitivityReadTask(), STEP_READ_TILT_SENSITIVITY);
    }

    @Override
    public void onProgress(int code) {
        // Any progress code from either child is reported as 100702.
        listener.onProgress(100702);
    }

    @Override
    protected String getTag() {
        return "ReadOrRestoreTiltSensitivityTask";
    }

    @Override
    public void onComplete() {
        TiltSensitivityState tiltState = null;
        switch (state) {
            case STEP_READ_TILT_SENSITIVITY:
                Logger.log("ReadOrRestoreTiltSensitivityTask", "STEP_READ_TILT_SENSITIVITY, mIsCsrChipset = "
                        + mIsCsrChipset + ", mSavedTiltSensitivity=" + mSavedTiltSensitivity);

                // CSR 칩셋에서 읽은 값이 유효하지 않으면 저장된 값을 제품에 기록한다
                if (mIsCsrChipset) {
                    TiltSensitivityState readState = ((TiltSensitivityReadTask) subTask).getState();
                    if (!readState.isValid()) {
                        // Math.max keeps the written value at 0 or more: a saved value of -1
                        // writes 0, while 5 writes 5.
                        executeSubTask(new WriteTiltSensitivityTask(Math.max(0, mSavedTiltSensitivity)),
                                STEP_WRITE_TILT_SENSITIVITY);
                        // Returning here defers the result until the write child completes under
                        // STEP_WRITE_TILT_SENSITIVITY.
                        return;
                    }
                    Logger.log("ReadOrRestoreTiltSensitivityTask", "valid sensitivity value used by the heater");
                }

                tiltState = ((TiltSensitivityReadTask) subTask).getState();
                break;

            case STEP_WRITE_TILT_SENSITIVITY:
                // After a restore, the reported sensitivity comes from the write task's state, not
                // from the invalid read.
                tiltState = ((WriteTiltSensitivityTask) subTask).getTiltSensitivityState();
                break;

            default:
                return;
        }

        mTiltSensitivity = tiltState.getSensitivity();
        listener.onComplete();
    }

    public int getTiltSensitivity() {
        return mTiltSensitivity;
    }

    /**
     * 0 until onComplete stores a value.
     */
    private int mTiltSensitivity;
    private boolean mIsCsrChipset;
    private int mSavedTiltSensitivity;

    private static final int STEP_READ_TILT_SENSITIVITY = 0;
    private static final int STEP_WRITE_TILT_SENSITIVITY = 1;
}
