/*
 * Builds and parses group messages whose first byte holds a type in bits 5 to 7 and an index in
 * bits 0 to 4. The setters choose the type bits: 0x00 for setSingleByte, 0x40 for setIndexData,
 * 0x80 for setPresetIndex and 0xA0 for setGroupValue. onRead splits the first byte, proceeds only
 * for types 0x00, 0x40, 0x80 and 0x60, and then stores either the trailing data or a single value
 * byte, depending on the type.
 */
package com.zalrirel.android.ble.characteristic.value;

import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.util.ByteUtils;
import com.zalrirel.android.util.Logger;

import java.util.Arrays;
import java.util.UUID;

public class GroupValueCharacteristic extends Characteristic {

    public static final UUID groupValueUuid = UUID.fromString("00008e07-a37d-e411-bedb-50ed7800a5a5");

    /**
     * type and index hold -1 until the first onRead with a non-empty value; groupData stays null
     * until a data-carrying type is parsed.
     */
    private int type = -1;
    private int index = -1;
    private int value;
    private byte[] groupData;

    public GroupValueCharacteristic() {
    }

    public GroupValueCharacteristic(byte[] data) {
        setRawValue(data);
    }

    private void setValue(byte value) {
        this.value = ByteUtils.toUnsigned(value);
    }

    private void setType(byte type) {
        this.type = ByteUtils.toUnsigned(type);
    }

    private void setGroupData(byte[] data) {
        groupData = data;
    }

    private void setIndex(byte index) {
        this.index = ByteUtils.toUnsigned(index);
    }

    @Override
    public UUID getUuid() {
        return groupValueUuid;
    }

    /**
     * The index is ORed in unmasked, so it must stay within 0 to 31, or its high bits would be
     * read back as type bits.
     */
    public void setSingleByte(int index) {
        rawValue = new byte[1];
        rawValue[0] = (byte) (0 | index);
    }

    /**
     * For example, index 3 with value 10 gives {0x83, 0x0A}.
     */
    public void setPresetIndex(int index, int value) {
        rawValue = new byte[2];
        rawValue[0] = (byte) (1 << 7 | index);
        rawValue[1] = (byte) value;
    }

    public void setIndexData(int index, byte[] data) {
        rawValue = new byte[1 + data.length];
        rawValue[0] = (byte) (1 << 6 | index);
        System.arraycopy(data, 0, rawValue, 1, data.length);
    }

    /**
     * The type bits are 0x80 | 0x20 = 0xA0, so index 2 gives a first byte of 0xA2.
     */
    public void setGroupValue(int index, int value) {
        rawValue = new byte[2];
        rawValue[0] = (byte) (1 << 7 | 1 << 5 | index);
        rawValue[1] = (byte) value;
    }

    @Override
    protected void onRead() {
        if (rawValue == null || rawValue.length < 1) {
            Logger.error("GroupValueCharacteristic", "invalid rawValue:" + ByteUtils.toHexString(rawValue));
            return;
        }
        // The byte cast makes a type of 0x80 negative, and setType's toUnsigned turns it back into
        // 128 so it matches the cases below. Type and index are stored before the type check, so
        // they change even when the switch then returns.
        setType((byte) (rawValue[0] & 0xE0));
        setIndex((byte) (rawValue[0] & 0x1F));
        switch (type) {
            case 0:
            case 1 << 6:
            case 1 << 7:
            case 1 << 6 | 1 << 5:
                break;
            default:
                return;
        }
        switch (type) {
            case 0:
                // Types 0x00, 0x40 and 0x60 need at least one byte after the header; a header-only
                // value leaves groupData unchanged.
                if (rawValue.length <= 1) {
                    return;
                }
                setGroupData(Arrays.copyOfRange(rawValue, 1, rawValue.length));
                break;
            case 1 << 6:
                if (rawValue.length <= 1) {
                    return;
                }
                setGroupData(Arrays.copyOfRange(rawValue, 1, rawValue.length));
                break;
            case 1 << 7:
                // Type 0x80 must be exactly two bytes long, and its second byte is kept as 0 to
                // 255 in value.
                if (rawValue.length != 2) {
                    return;
                }
                setValue(rawValue[1]);
                break;
            case 1 << 6 | 1 << 5:
                if (rawValue.length <= 1) {
                    return;
                }
                setGroupData(Arrays.copyOfRange(rawValue, 1, rawValue.length));
                break;
        }
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    public byte[] getGroupData() {
        return groupData;
    }
}
