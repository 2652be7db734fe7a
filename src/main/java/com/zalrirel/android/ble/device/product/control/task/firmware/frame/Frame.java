package com.zalrirel.android.ble.device.product.control.task.firmware.frame;

/**
 * A bootloader command as written to the update characteristic:
 * [0x01][command][length LE 2][data][checksum LE 2][0x17]. The checksum is the two's complement
 * of the sum of the bytes before it (checksum type 0, the first field of the update file's header,
 * which the update tasks are given as its count; the heater's files all name type 0). The device
 * answers with the same layout, a status byte in place of the command.
 */
public class Frame {

    private final int command;
    private final byte[] data;

    public Frame(int command, byte[] data) {
        this.command = command;
        this.data = data;
    }

    public byte[] toBytes() {
        byte[] bytes = new byte[data.length + 7];
        bytes[0] = 0x01;
        bytes[1] = (byte) command;
        // The length is two bytes, little-endian, so data may hold at most 65535 bytes.
        bytes[2] = (byte) data.length;
        bytes[3] = (byte) (data.length >> 8);
        System.arraycopy(data, 0, bytes, 4, data.length);
        // The sum covers the start byte, the command, the length and the data. For command 0x38
        // with no data it is 0x39. -0x39 writes C7 FF, and 0x39 + 0xFFC7 = 0x10000, which is 0 in
        // 16 bits.
        int sum = 0;
        for (int i = 0; i < data.length + 4; i++) {
            sum += bytes[i] & 0xFF;
        }
        bytes[data.length + 4] = (byte) -sum;
        bytes[data.length + 5] = (byte) (-sum >> 8);
        bytes[data.length + 6] = 0x17;
        return bytes;
    }

    /** The data of a reply whose status is 0 (success), else null. */
    public static byte[] readReply(byte[] reply) {
        // Byte 1 of a reply is the status, and any value but 0 gives null. The reply must carry
        // four header bytes and as many data bytes as its length field names.
        if (reply == null || reply[1] != 0) {
            return null;
        }
        byte[] data = new byte[(reply[2] & 0xFF) | (reply[3] & 0xFF) << 8];
        System.arraycopy(reply, 4, data, 0, data.length);
        return data;
    }
}
