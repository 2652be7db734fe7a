/*
 * Checks a one-byte block checksum against the low byte of an unsigned sum over the row's
 * checksum, its type, and the low and high bytes of its address and length. parse returns the
 * field only when read succeeds and getStatus is zero; otherwise it returns null.
 */
package com.zalrirel.android.device.checksum;

import com.zalrirel.android.device.task.firmware.UpdateFileData.UpdateRow;

/**
 * Checksum field that verifies the integrity of a block.
 */

public class BlockChecksum extends RecordField {
    private final UpdateRow row;

    private BlockChecksum(UpdateRow row) {
        this.row = row;
    }

    /**
     * Adds each byte as an unsigned value from 0 to 255, walking from the last index to the first;
     * an empty array gives 0.
     */
    private static int checksum(byte[] data) {
        int checksum = 0;
        int index = data.length;
        while (index-- > 0) {
            checksum += data[index] & 0xFF;
        }
        return checksum;
    }

    public static BlockChecksum parse(byte[] data, int offset, UpdateRow row) {
        BlockChecksum checksum = new BlockChecksum(row);
        if (checksum.read(data, offset)) {
            if (checksum.getStatus() == 0) {
                return checksum;
            }
            return null;
        }
        return null;
    }

    @Override
    boolean verify() {
        if (value.length != 1) {
            // fail when the data size doesn't match.
            return false;
        } else {
            byte[] data = {
                    (byte) this.row.getChecksum(),
                    (byte) this.row.getType(),
                    (byte) this.row.getAddress(),
                    (byte) (this.row.getAddress() >> 8),
                    (byte) this.row.getLength(),
                    (byte) (this.row.getLength() >> 8)
            };
            // Example: checksum 0x10, type 0x01, address 0x1234 and length 0x0010 give the bytes
            // 10 01 34 12 10 00, which sum to 0x67, so value[0] must be 0x67.
            return (byte) checksum(data) == value[0];
        }
    }
}
