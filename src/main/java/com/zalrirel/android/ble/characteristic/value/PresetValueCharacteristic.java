/*
 * Builds and parses preset messages with the same layout: a type in bits 5 to 7 and an index in
 * bits 0 to 4 of the first byte. The setters use type 0x00 for setSingleByte, 0x20 for
 * setPresetInUseRequest, 0x80 for setApply, 0xA0 for setConfigurationRequest, 0xC0 for setSave and
 * 0xE0 for setIndexData. onRead proceeds only for the types 0x00, 0x20, 0x80, 0xA0, 0xC0 and 0xE0.
 * It copies the trailing bytes into presetData for 0x00 and 0xE0, and into presetBytes for 0xA0.
 */
package com.zalrirel.android.ble.characteristic.value;

import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.util.ByteUtils;
import com.zalrirel.android.util.Logger;

import java.util.Arrays;
import java.util.UUID;

public class PresetValueCharacteristic extends Characteristic {

    public static final UUID presetValueUuid = UUID.fromString("00008e05-a37d-e411-bedb-50ed7800a5a5");

    /**
     * type and index hold -1 until the first onRead with a non-empty value.
     */
    private int type = -1;
    private int index = -1;
    private byte[] presetData;
    private byte[] presetBytes;

    public PresetValueCharacteristic() {
    }

    public PresetValueCharacteristic(byte[] data) {
        setRawValue(data);
    }

    private void setType(byte type) {
        this.type = ByteUtils.toUnsigned(type);
    }

    private void setIndex(byte index) {
        this.index = ByteUtils.toUnsigned(index);
    }

    private void setPresetData(byte[] data) {
        presetData = data;
    }

    private void setPresetBytes(byte[] data) {
        presetBytes = data;
    }

    @Override
    public UUID getUuid() {
        return presetValueUuid;
    }

    /**
     * Every setter ORs the index in unmasked, so it must stay within 0 to 31 to keep it out of the
     * type bits.
     */
    public void setSingleByte(int index) {
        rawValue = new byte[1];
        rawValue[0] = (byte) (0 | index);
    }

    public void setIndexData(int index, byte[] data) {
        rawValue = new byte[1 + data.length];
        rawValue[0] = (byte) (1 << 7 | 1 << 6 | 1 << 5 | index);
        System.arraycopy(data, 0, rawValue, 1, data.length);
    }

    /**
     * For example, index 4 gives 0x84.
     */
    public void setApply(int index) {
        rawValue = new byte[1];
        rawValue[0] = (byte) (1 << 7 | index);
    }

    /**
     * For example, index 4 gives 0xC4.
     */
    public void setSave(int index) {
        rawValue = new byte[1];
        rawValue[0] = (byte) (1 << 7 | 1 << 6 | index);
    }

    @Override
    protected void onRead() {
        if (rawValue == null || rawValue.length < 1) {
            Logger.error("PresetValueCharacteristic", "invalid rawValue:" + ByteUtils.toHexString(rawValue));
            return;
        }
        if (rawValue[0] == -1) {
            // 0xFF is read as type 0x20 with index 0x1F
            rawValue[0] = 63;
        }
        // For example, 0xC4 gives type 0xC0 and index 4; 0x3F gives type 0x20 and index 31.
        setType((byte) (rawValue[0] & 0xE0));
        setIndex((byte) (rawValue[0] & 0x1F));
        switch (type) {
            case 0:
            case 1 << 5:
            case 1 << 7:
            case 1 << 7 | 1 << 5:
            case 1 << 7 | 1 << 6:
            case 1 << 7 | 1 << 6 | 1 << 5:
                break;
            default:
                return;
        }
        // Types 0x20, 0x80 and 0xC0 pass the first switch but store no payload, so for them only
        // type and index change.
        switch (type) {
            case 0:
                if (rawValue.length <= 1) {
                    return;
                }
                setPresetData(Arrays.copyOfRange(rawValue, 1, rawValue.length));
                break;
            // Only type 0xA0 fills presetBytes. Types 0x00 and 0xE0 both fill presetData, so
            // getType is needed to tell them apart.
            case 1 << 7 | 1 << 5:
                if (rawValue.length <= 1) {
                    return;
                }
                setPresetBytes(Arrays.copyOfRange(rawValue, 1, rawValue.length));
                break;
            case 1 << 7 | 1 << 6 | 1 << 5:
                if (rawValue.length <= 1) {
                    return;
                }
                setPresetData(Arrays.copyOfRange(rawValue, 1, rawValue.length));
                break;
        }
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    public byte[] getPresetData() {
        return presetData;
    }

    public byte[] getPresetBytes() {
        return presetBytes;
    }

    /**
     * Sends type 0x20 with index 0.
     */
    public void setPresetInUseRequest() {
        rawValue = new byte[1];
        rawValue[0] = (byte) (1 << 5);
    }

    /**
     * Sends type 0xA0 with index 0; a reply of this type is the one onRead stores in presetBytes.
     */
    public void setConfigurationRequest() {
        rawValue = new byte[1];
        rawValue[0] = (byte) (1 << 7 | 1 << 5);
    }
}
