/*
 * Wraps a timer value as one id byte followed by the timer's data bytes; setData builds that
 * layout, and getId and getData split it back apart.
 */
package com.zalrirel.android.ble.light.device.characteristic;

import com.zalrirel.android.ble.core.characteristic.base.Characteristic;

import java.util.Arrays;
import java.util.UUID;

/** One of the controller module's timers: its id, then its data. The id alone asks for it. */
public class TimerCharacteristic extends Characteristic {

    public static final UUID timerUuid = UUID.fromString("00008e08-a37d-e411-bedb-50ed7800a5a5");

    public TimerCharacteristic() {
    }

    public TimerCharacteristic(byte[] data) {
        setRawValue(data);
    }

    @Override
    public UUID getUuid() {
        return timerUuid;
    }

    /**
     * Replaces the whole value: id 3 with two data bytes gives three bytes with 3 first, and
     * getData then returns those two.
     */
    public void setData(int id, byte[] data) {
        rawValue = new byte[1 + data.length];
        rawValue[0] = (byte) id;
        System.arraycopy(data, 0, rawValue, 1, data.length);
    }

    public int getId() {
        return rawValue[0] & 0xFF;
    }

    public byte[] getData() {
        return Arrays.copyOfRange(rawValue, 1, rawValue.length);
    }
}
