package com.zalrirel.android.a.a.b.engineer.task;

import com.zalrirel.android.ble.characteristic.control.ControlCharacteristic;

/**
 * Puts the device back in standby, which ends engineer mode.
 */
public class CloseEngineerModeTask extends ControlWriteTask {

    @Override
    protected void setCommand(ControlCharacteristic control) {
        // Standby is the only command this task writes. A failed write reports 100122, like every
        // control write.
        control.setStandby();
    }
}
