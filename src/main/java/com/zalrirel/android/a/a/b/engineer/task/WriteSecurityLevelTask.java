/*
 * One control write whose command is the flag given to the constructor: true turns the device's
 * security level on, false turns it off.
 */
package com.zalrirel.android.a.a.b.engineer.task;

import com.zalrirel.android.ble.characteristic.control.ControlCharacteristic;

/**
 * Turns the device's security level on or off.
 */
public class WriteSecurityLevelTask extends ControlWriteTask {

    private final boolean enabled;

    public WriteSecurityLevelTask(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    protected void setCommand(ControlCharacteristic control) {
        control.setEnabled(enabled);
    }
}
