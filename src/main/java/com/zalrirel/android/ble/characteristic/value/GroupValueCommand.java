package com.zalrirel.android.ble.characteristic.value;

import com.zalrirel.android.ble.core.characteristic.base.Characteristic;

import java.util.Arrays;
import java.util.UUID;

/**
 * The controller module's answers, notified on one characteristic. Byte 0 is the answer's type:
 * 2 channel values and 5 preset values (read from the raw frame by their tasks), 6 a preset name;
 * the bytes after it are the answer.
 */
public class GroupValueCommand extends Characteristic {

    public static final UUID RESPONSE_UUID = UUID.fromString("00008e03-a37d-e411-bedb-50ed7800a5a5");

    @Override
    public UUID getUuid() {
        return RESPONSE_UUID;
    }

    /** The answer as the characteristic it answers; itself for a type read from the raw frame. */
    public Characteristic getResponse() {
        byte[] answer = Arrays.copyOfRange(rawValue, 1, rawValue.length);
        switch (rawValue[0]) {
            case 6:
                return new PresetFrame(answer);
            default:
                return this;
        }
    }
}
