package com.zalrirel.android.password.task;

/**
 * Reads whether the heater holds the user (super) password: bit 6 of the control characteristic.
 */
public class ReadUserStateTask extends ReadAdminStateTask {

    @Override
    boolean isPasswordSet() {
        // Only the bit differs; State and getKey come from ReadAdminStateTask.
        return getCharacteristic().isBit6Set();
    }

    @Override
    protected String getTag() {
        return "ReadUserStateTask";
    }
}
