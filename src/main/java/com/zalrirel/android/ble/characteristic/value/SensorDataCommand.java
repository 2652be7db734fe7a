package com.zalrirel.android.ble.characteristic.value;

import com.zalrirel.android.ble.core.characteristic.base.Characteristic;

import java.util.UUID;

/**
 * The module's sensor readings from a start to an end index: the two indexes ask for them; the
 * answer repeats them, then gives one byte a sensor.
 */
public class SensorDataCommand extends Characteristic {

    public static final UUID sensorDataUuid = UUID.fromString("00008e09-a37d-e411-bedb-50ed7800a5a5");

    public SensorDataCommand() {
    }

    public SensorDataCommand(byte[] data) {
        setRawValue(data);
    }

    @Override
    public UUID getUuid() {
        return sensorDataUuid;
    }

    public int getStartIndex() {
        // Both indexes are unsigned bytes, and the frame needs at least two bytes. The readings
        // start at byte 2.
        return rawValue[0] & 0xFF;
    }

    public int getEndIndex() {
        return rawValue[1] & 0xFF;
    }
}
