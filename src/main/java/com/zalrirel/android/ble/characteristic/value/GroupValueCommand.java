package com.zalrirel.android.ble.characteristic.value;

import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.ble.light.device.characteristic.TimerCharacteristic;

import java.util.Arrays;
import java.util.UUID;

/**
 * The controller module's answers, notified on one characteristic. Byte 0 is the answer's type,
 * the last digit of the characteristic it answers (8e0n): 2 channel values (read from the raw frame
 * by their task), 4 a name on the module, 5 a preset's values, configuration or the preset in use
 * (after a sequence byte), 6 a preset name, 7 a group's data, 8 a timer, 9 sensor readings; the
 * bytes after it are the answer.
 */
public class GroupValueCommand extends Characteristic {

    public static final UUID RESPONSE_UUID = UUID.fromString("00008e03-a37d-e411-bedb-50ed7800a5a5");

    @Override
    public UUID getUuid() {
        return RESPONSE_UUID;
    }

    /** The answer as the characteristic it answers; itself for a type read from the raw frame. */
    public Characteristic getResponse() {
        // This drops the type byte. The frame must hold at least that byte, or copyOfRange throws.
        byte[] answer = Arrays.copyOfRange(rawValue, 1, rawValue.length);
        switch (rawValue[0]) {
            case 4:
                return new ModuleFrame(answer);
            case 5:
                // A preset's values also skip the sequence byte, so frame 5, s, a, b gives a, b.
                return new PresetValueCharacteristic(Arrays.copyOfRange(answer, 1, answer.length));
            case 6:
                return new PresetFrame(answer);
            case 7:
                return new GroupValueCharacteristic(answer);
            case 8:
                return new TimerCharacteristic(answer);
            case 9:
                return new SensorDataCommand(answer);
            default:
                // Type 2 and any unlisted type come back as this frame, to be read raw.
                return this;
        }
    }
}
