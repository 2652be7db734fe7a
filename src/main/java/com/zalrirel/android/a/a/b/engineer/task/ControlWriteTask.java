/*
 * Template for control writes: createRequest builds a fresh control characteristic, lets the
 * subclass set one command on it through setCommand, and returns it for writing. Every subclass
 * shares one error code and logs under its own simple class name.
 */
package com.zalrirel.android.a.a.b.engineer.task;

import com.zalrirel.android.ble.characteristic.control.ControlCharacteristic;
import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.ble.task.CharacteristicWriteTask;

/**
 * Writes one command to the control characteristic. A failed write is 100122.
 */
abstract class ControlWriteTask extends CharacteristicWriteTask {

    protected abstract void setCommand(ControlCharacteristic control);

    @Override
    protected Characteristic createRequest() {
        ControlCharacteristic control = new ControlCharacteristic();
        setCommand(control);
        return control;
    }

    @Override
    protected int getErrorCode() {
        return 100122;
    }

    @Override
    protected String getTag() {
        return getClass().getSimpleName();
    }
}
