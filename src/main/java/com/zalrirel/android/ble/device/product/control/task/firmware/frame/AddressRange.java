package com.zalrirel.android.ble.device.product.control.task.firmware.frame;

/**
 * The bootloader's answer to the flash size command: the first and the last row of the array
 * that it may program (2 bytes each, little-endian).
 */
public class AddressRange {

    private final int start;
    private final int end;

    private AddressRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    /** Null when the reply failed. */
    public static AddressRange parse(byte[] reply) {
        byte[] data = Frame.readReply(reply);
        if (data == null) {
            return null;
        }
        // Both rows are unsigned 16-bit values. Bytes 00 00 FF 01 give start 0 and end 0x01FF
        // (511). The reply data must hold at least four bytes.
        return new AddressRange((data[0] & 0xFF) | (data[1] & 0xFF) << 8, (data[2] & 0xFF) | (data[3] & 0xFF) << 8);
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
