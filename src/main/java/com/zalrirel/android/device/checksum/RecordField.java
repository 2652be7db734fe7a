package com.zalrirel.android.device.checksum;

/**
 * A field read from a bootloader reply: [0x01][status][length LE 2][value][checksum LE 2][0x17].
 */
public abstract class RecordField {

    protected byte[] value;
    private byte status;

    /** Reads the reply at offset; true when the field's value checks out. */
    boolean read(byte[] data, int offset) {
        status = data[offset + 1];
        // The length is little-endian: bytes 0x10 0x00 give a 16-byte value.
        value = new byte[(data[offset + 2] & 0xFF) | (data[offset + 3] & 0xFF) << 8];
        System.arraycopy(data, offset + 4, value, 0, value.length);
        return verify();
    }

    public byte getStatus() {
        return status;
    }

    abstract boolean verify();
}
