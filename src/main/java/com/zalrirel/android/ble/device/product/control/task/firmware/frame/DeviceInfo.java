package com.zalrirel.android.ble.device.product.control.task.firmware.frame;

import com.zalrirel.android.util.ByteUtils;

/**
 * The bootloader's answer to the enter command: silicon id (4 bytes, as the update file's header
 * writes them), silicon revision (1 byte), bootloader version (3 bytes).
 */
public class DeviceInfo {

    private final String version;
    private final String model;

    private DeviceInfo(String version, String model) {
        this.version = version;
        this.model = model;
    }

    /** Null when the reply failed. */
    public static DeviceInfo parse(byte[] reply) {
        byte[] data = Frame.readReply(reply);
        if (data == null) {
            return null;
        }
        // version holds the first four bytes, the silicon id, as hex, and model holds the revision
        // byte. The bootloader version, bytes 5 to 7, is not kept.
        return new DeviceInfo(ByteUtils.toHexString(new byte[] {data[0], data[1], data[2], data[3]}),
                ByteUtils.toHexString(new byte[] {data[4]}));
    }

    public String getVersion() {
        return version;
    }

    public String getModel() {
        return model;
    }
}
