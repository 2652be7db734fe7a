package com.zalrirel.android.ble.product.feature.model;

import com.zalrirel.android.ble.core.characteristic.base.Characteristic;

import java.util.UUID;

/**
 * The heater's off timer on the control service: byte 0 the hours set (0 off), bytes 1-2 the
 * minutes left (big endian, unsigned). Written as the hours byte alone.
 */
public class HeaterTimer extends Characteristic {

    public static final UUID CHARACTERISTIC_ID = UUID.fromString("00009f06-a37d-e411-bedb-50ed7800a5a5");

    private int hours;
    private int minutesLeft;

    @Override
    public UUID getUuid() {
        return CHARACTERISTIC_ID;
    }

    public void setHours(int hours) {
        // Only the low byte is sent, so hours wrap above 255. The hours field changes only on the
        // next read.
        rawValue = new byte[] {(byte) hours};
    }

    public int getHours() {
        return hours;
    }

    public int getMinutesLeft() {
        return minutesLeft;
    }

    @Override
    protected void onRead() {
        hours = rawValue[0] & 0xFF;
        // Example: 02 00 5A reads as 2 hours, 90 minutes. Fewer than three bytes give 0 minutes,
        // and at least one byte is needed.
        minutesLeft = rawValue.length > 2 ? (rawValue[1] & 0xFF) << 8 | rawValue[2] & 0xFF : 0;
    }
}
