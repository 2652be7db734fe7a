package com.zalrirel.android.ble.characteristic.value;

import java.util.UUID;

/**
 * A name on the controller module, laid out as a preset's name: byte 0 holds the kind in its top
 * three bits (a channel, a group or a module) and the index in the low five, then the name.
 */
public class ModuleFrame extends PresetFrame {

    public static final UUID moduleNameUuid = UUID.fromString("00008e04-a37d-e411-bedb-50ed7800a5a5");

    public static final int CHANNEL = 0;
    /**
     * These are the kinds as they stand in the top three bits: 0x00, 0x20 and 0x40.
     */
    public static final int GROUP = 1 << 5;
    public static final int MODULE = 1 << 6;

    public ModuleFrame() {
    }

    public ModuleFrame(byte[] data) {
        super(data);
    }

    @Override
    public UUID getUuid() {
        return moduleNameUuid;
    }

    public int getKind() {
        // Compare the result with CHANNEL, GROUP or MODULE unshifted. Byte 0x23 is a group with
        // index 3.
        return rawValue[0] & 0xE0;
    }

    @Override
    public int getId() {
        return rawValue[0] & 0x1F;
    }
}
