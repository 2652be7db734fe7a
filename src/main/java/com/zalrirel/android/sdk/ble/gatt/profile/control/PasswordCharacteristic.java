package com.zalrirel.android.sdk.ble.gatt.profile.control;

import com.zalrirel.android.ble.core.characteristic.base.Characteristic;

import java.nio.charset.StandardCharsets;

/**
 * A password characteristic: written as a mode byte (1 verify, 2 create) followed by the
 * password's UTF-8 bytes. The control characteristic tells the result.
 */
public abstract class PasswordCharacteristic extends Characteristic {

    public static final byte MODE_VERIFY = 1;

    public static final byte MODE_CREATE = 2;

    public void verify(String password) {
        setRequest(MODE_VERIFY, password);
    }

    public void create(String password) {
        setRequest(MODE_CREATE, password);
    }

    private void setRequest(byte mode, String password) {
        byte[] bytes = password.getBytes(StandardCharsets.UTF_8);
        // One mode byte plus the UTF-8 bytes: verifying "abc" gives 01 61 62 63, four bytes; an
        // empty password gives the mode byte alone.
        rawValue = new byte[bytes.length + 1];
        rawValue[0] = mode;
        System.arraycopy(bytes, 0, rawValue, 1, bytes.length);
    }
}
