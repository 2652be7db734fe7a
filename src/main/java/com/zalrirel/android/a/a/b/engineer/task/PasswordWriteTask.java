package com.zalrirel.android.a.a.b.engineer.task;

import com.zalrirel.android.ble.task.CharacteristicWriteTask;

/**
 * Writes a password characteristic, to create the password or to verify it.
 */
public abstract class PasswordWriteTask extends CharacteristicWriteTask {

    public enum WriteMode {
        CREATE, VERIFY
    }

    /**
     * CREATE sets a new password on the device and VERIFY checks one. Subclasses build the request
     * from the mode and the password.
     */
    protected WriteMode mode;

    protected String password;

    public PasswordWriteTask(WriteMode mode, String password) {
        this.mode = mode;
        this.password = password;
    }
}
