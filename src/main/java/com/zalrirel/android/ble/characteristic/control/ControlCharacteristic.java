/*
 * Builds one-byte control commands and tests single bits of the inherited status value. Each
 * setter replaces rawValue with a new one-byte array rather than adding a flag, so a later setter
 * call discards the byte set by an earlier one.
 */
package com.zalrirel.android.ble.characteristic.control;

import com.zalrirel.android.ble.core.characteristic.base.ControlBaseCharacteristic;

import java.util.UUID;

public class ControlCharacteristic extends ControlBaseCharacteristic {

    public static final UUID controlUuid = UUID.fromString("00009f01-a37d-e411-bedb-50ed7800a5a5");

    /**
     * Enabling writes 0x08 and disabling writes 0x10, the same masks that isBit3Set and isBit4Set
     * test.
     */
    public void setEnabled(boolean enabled) {
        rawValue = new byte[1];
        if (enabled) {
            rawValue[0] = 0x08;
        } else {
            rawValue[0] = 0x10;
        }
    }

    @Override
    public UUID getUuid() {
        return controlUuid;
    }

    public boolean isBit5Set() {
        return ((status & 0x20) > 0);
    }

    public boolean isBit6Set() {
        return ((status & 0x40) > 0);
    }

    public boolean isBit7Set() {
        return ((status & 0x80) > 0);
    }

    public boolean isBit4Set() {
        return ((status & 0x10) > 0);
    }

    public boolean isBit3Set() {
        return ((status & 0x08) > 0);
    }

    /**
     * Standby writes 0x80, the mask that isBit7Set tests.
     */
    public void setStandby() {
        rawValue = new byte[1];
        rawValue[0] = (byte) 0x80;
    }
}
