package com.zalrirel.android.device.checksum;

import com.zalrirel.android.device.task.firmware.UpdateFileData.UpdateRow;

/**
 * Checksum field that verifies the integrity of a block.
 */

public class BlockChecksum extends RecordField {
    private final UpdateRow device;

    private BlockChecksum(UpdateRow device) {
        this.device = device;
    }

    /**
     * Sums every byte as an unsigned value from 0 to 255, so bytes above 0x7F add 128 to 255
     * rather than a negative amount. The loop order does not matter. An empty array gives 0.
     */
    private static int checksum(byte[] data) {
        int checksum = 0;
        int index = data.length;
        while (index-- > 0) {
            checksum += data[index] & 0xFF;
        }
        return checksum;
    }

    /**
     * Returns null when the read fails or the status byte is not 0. Callers only ever get a field
     * that read cleanly.
     */
    public static BlockChecksum parse(byte[] data, int offset, UpdateRow device) {
        BlockChecksum checksum = new BlockChecksum(device);
        if (checksum.read(data, offset)) {
            if (checksum.getStatus() == (byte) 0) {
                return checksum;
            }
            return null;
        }
        return null;
    }

    @Override
    boolean verify() {
        // A block checksum is exactly one byte. Any other length fails before the row is looked
        // at.
        if (value.length != 1) {
            // fail when the data size doesn't match.
            return false;
        } else {
            // Address and length go in low byte first, and each is cut to its lower 16 bits. For
            // example, address 0x1234 gives 0x34 then 0x12.
            byte[] data = {
                    (byte) this.device.getChecksum(),
                    (byte) this.device.getType(),
                    (byte) this.device.getAddress(),
                    (byte) (this.device.getAddress() >> 8),
                    (byte) this.device.getLength(),
                    (byte) (this.device.getLength() >> 8)
            };
            // Only the low 8 bits of the sum are compared. For example, 0x01 + 0xFF = 0x100
            // becomes 0x00.
            byte c = (byte) checksum(data);
            return c == value[0];
        }
    }
}
