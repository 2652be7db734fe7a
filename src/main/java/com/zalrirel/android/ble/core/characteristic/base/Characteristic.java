package com.zalrirel.android.ble.core.characteristic.base;

import java.util.UUID;

/**
 * Base of the characteristic codecs: holds the raw bytes that are read or written and parses them
 * in {@link #onRead()}.
 */
public abstract class Characteristic {

    /** The Client Characteristic Configuration descriptor. */
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    protected byte[] rawValue;

    public abstract UUID getUuid();

    /** Parses rawValue after a read or a notification. */
    protected void onRead() {
    }

    public void setRawValue(byte[] rawValue) {
        // The array is kept, not copied, and onRead runs on every set, null included.
        this.rawValue = rawValue;
        onRead();
    }

    /** The bytes to write. */
    public byte[] getRawValue() {
        // This is the same array that is held, so changing it changes the request.
        return rawValue;
    }
}
