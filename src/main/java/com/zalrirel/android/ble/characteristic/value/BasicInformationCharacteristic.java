/*
 * Parses a version-1 information record of exactly 12 bytes into unsigned per-byte fields. onRead
 * rejects null or empty input, any first byte other than 1, and any other length; a rejected value
 * leaves every field as it was. Byte 1 is skipped, and bytes 2 to 11 fill value2 to value11 as
 * ints in 0 to 255.
 */
package com.zalrirel.android.ble.characteristic.value;

import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.util.ByteUtils;
import com.zalrirel.android.util.Logger;

import java.util.UUID;

public class BasicInformationCharacteristic extends Characteristic {

    public static final UUID basicInformationUuid = UUID.fromString("00008e01-a37d-e411-bedb-50ed7800a5a5");

    /**
     * -1 means no record has been parsed yet; after a successful parse this is always 1.
     */
    private int version = -1;
    private int value2;
    private int value3;
    private int value4;
    private int value5;
    private int value6;
    private int value7;
    private int value8;
    private int value9;
    private int value10;
    private int value11;

    /**
     * toUnsigned maps a signed byte to 0 to 255, so (byte) 0xFF is stored as 255 rather than -1.
     */
    private void setVersion(byte version) {
        this.version = ByteUtils.toUnsigned(version);
    }

    private void setValue2(byte value2) {
        this.value2 = ByteUtils.toUnsigned(value2);
    }

    private void setValue3(byte value3) {
        this.value3 = ByteUtils.toUnsigned(value3);
    }

    private void setValue4(byte value4) {
        this.value4 = ByteUtils.toUnsigned(value4);
    }

    private void setValue5(byte value5) {
        this.value5 = ByteUtils.toUnsigned(value5);
    }

    private void setValue6(byte value6) {
        this.value6 = ByteUtils.toUnsigned(value6);
    }

    private void setValue7(byte value7) {
        this.value7 = ByteUtils.toUnsigned(value7);
    }

    private void setValue8(byte value8) {
        this.value8 = ByteUtils.toUnsigned(value8);
    }

    private void setValue9(byte value9) {
        this.value9 = ByteUtils.toUnsigned(value9);
    }

    private void setValue10(byte value10) {
        this.value10 = ByteUtils.toUnsigned(value10);
    }

    private void setValue11(byte value11) {
        this.value11 = ByteUtils.toUnsigned(value11);
    }

    @Override
    public UUID getUuid() {
        return basicInformationUuid;
    }

    @Override
    protected void onRead() {
        // Null or empty input is logged as hex and otherwise ignored.
        if (rawValue == null || rawValue.length == 0) {
            Logger.error("BasicInformationCharacteristic", "invalid rawValue:" + ByteUtils.toHexString(rawValue));
            return;
        }
        // only version 1 is parsed, others are ignored silently
        if (ByteUtils.toUnsigned(rawValue[0]) != 1) {
            return;
        }
        // Only a length of 12 is parsed; for example, an 11-byte value starting with 1 goes to the
        // default branch.
        switch (rawValue.length) {
            case 12:
                // Ver. 1
                setVersion(rawValue[0]);
                // Bytes 2 through 11 are stored, one per field.
                setValue2(rawValue[2]);
                setValue3(rawValue[3]);
                setValue4(rawValue[4]);
                setValue5(rawValue[5]);
                setValue6(rawValue[6]);
                setValue7(rawValue[7]);
                setValue8(rawValue[8]);
                setValue9(rawValue[9]);
                setValue10(rawValue[10]);
                setValue11(rawValue[11]);
                break;
            default:
                // The logged version is the stored field, not this input's first byte, so it reads
                // -1 unless an earlier 12-byte record was parsed.
                Logger.error("BasicInformationCharacteristic", "invalid rawValue for version " + version + ":" +
                        ByteUtils.toHexString(rawValue));
                break;
        }
    }

    public int getVersion() {
        return version;
    }

    public int getValue2() {
        return value2;
    }

    public int getValue3() {
        return value3;
    }

    public int getValue4() {
        return value4;
    }

    public int getValue5() {
        return value5;
    }

    public int getValue6() {
        return value6;
    }

    public int getValue7() {
        return value7;
    }

    public int getValue8() {
        return value8;
    }

    public int getValue9() {
        return value9;
    }
}
