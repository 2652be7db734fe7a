package com.zalrirel.android.ble.core.characteristic.base;

/**
 * A one-byte control characteristic: written as a command, read back as status bits.
 */
public abstract class ControlBaseCharacteristic extends Characteristic {

    protected int status;

    @Override
    protected void onRead() {
        // The status is read unsigned, so 0xFF gives 255. A null or empty value gives 0.
        status = rawValue != null && rawValue.length > 0 ? rawValue[0] & 0xFF : 0;
    }
}
