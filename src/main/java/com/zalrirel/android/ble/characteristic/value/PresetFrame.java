/*
 * Encodes and decodes a preset-name frame. setData builds one index byte followed by the UTF-8
 * name, getId reads that first byte unsigned, and getName decodes the bytes after it.
 */
package com.zalrirel.android.ble.characteristic.value;

import com.zalrirel.android.ble.core.characteristic.base.Characteristic;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/** A preset's name: the preset index, then the name in UTF-8. The index alone asks for the name. */
public class PresetFrame extends Characteristic {

    public static final UUID presetNameUuid = UUID.fromString("00008e06-a37d-e411-bedb-50ed7800a5a5");

    public PresetFrame() {
    }

    public PresetFrame(byte[] data) {
        setRawValue(data);
    }

    @Override
    public UUID getUuid() {
        return presetNameUuid;
    }

    public void setData(int index, String name) {
        // A null name gives a one-byte frame that holds only the index, which is the form that
        // asks for the name.
        byte[] bytes = name == null ? new byte[0] : name.getBytes(StandardCharsets.UTF_8);
        rawValue = new byte[1 + bytes.length];
        // The cast keeps only the low eight bits, so index 300 is stored as 44 and getId later
        // returns 44.
        rawValue[0] = (byte) index;
        System.arraycopy(bytes, 0, rawValue, 1, bytes.length);
    }

    public int getId() {
        // rawValue must already be set, either by the data constructor or by setData. The mask
        // makes the byte unsigned, so 0xC8 reads as 200 rather than -56.
        return rawValue[0] & 0xFF;
    }

    public String getName() {
        return new String(Arrays.copyOfRange(rawValue, 1, rawValue.length), StandardCharsets.UTF_8);
    }
}
