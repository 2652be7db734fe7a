/*
 * Decodes a value read from the identify characteristic into a version, an image type and a
 * length, and returns them packed in IdentifyInfo. onRead does nothing, so readInfo reads bytes 0
 * to 3 of rawValue directly each time it is called. It must only be called once rawValue holds at
 * least four bytes, or the array access throws.
 */
package com.zalrirel.android.ble.characteristic.identify;

import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.util.ByteUtils;
import com.zalrirel.android.util.Logger;

import java.util.UUID;

public class IdentifyCharacteristic extends Characteristic {

    /**
     * Immutable apart from data, a fixed four-byte array that neither the constructor nor readInfo
     * fills.
     */
    public static class IdentifyInfo {
        public final short version;
        public final char type;
        public final short length;
        public final byte[] data = new byte[4];

        public IdentifyInfo(short version, char type, short length) {
            this.version = version;
            this.type = type;
            this.length = length;
        }

        /**
         * Returns the other of the two image types, so 'A' gives 'B' and 'B' gives 'A'. Any other
         * type throws, but readInfo only ever produces 'A' or 'B'.
         */
        public char flipType() {
            switch (type) {
                case 'A':
                    return 'B';
                case 'B':
                    return 'A';
                default:
                    throw new RuntimeException("unsupported type " + type);
            }
        }
    }

    public static final UUID identifyUuid = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");

    @Override
    public UUID getUuid() {
        return identifyUuid;
    }

    @Override
    protected void onRead() {
        // nothing to do
    }

    public IdentifyInfo readInfo() {
        // The version occupies bytes 0 and 1, and the length occupies bytes 2 and 3; each pair is
        // passed to toShort with the higher index first.
        final short version = ByteUtils.toShort(rawValue[1], rawValue[0]);
        // the lowest bit of the version selects the image type
        // An odd version gives type 'B' and an even one gives 'A', e.g. version 0x0003 yields 'B'.
        final char type = (version & 0x0001) == 0x001 ? 'B' : 'A';
        final short length = ByteUtils.toShort(rawValue[3], rawValue[2]);
        Logger.debug("IdentifyCharacteristic", "version =" + version + ", type = " + type + ", length = " + length);
        return new IdentifyInfo(version, type, length);
    }
}
