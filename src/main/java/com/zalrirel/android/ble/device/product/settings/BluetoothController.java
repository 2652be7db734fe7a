package com.zalrirel.android.ble.device.product.settings;

import com.zalrirel.android.ble.core.characteristic.base.Characteristic;

import java.util.UUID;

/**
 * The heater's controller settings block, read and written whole: byte 0 holds flags (bit 0
 * indicator LED on, bit 1 Bluetooth switched by the heater's button, bit 2 tilt reset request,
 * bit 3 tilted), byte 1 the tilt sensitivity.
 */
public class BluetoothController extends Characteristic {

    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("00009f05-a37d-e411-bedb-50ed7800a5a5");

    private static final int INDICATOR = 0x01;
    private static final int BLUETOOTH_VIA_BUTTON = 0x02;
    private static final int TILT_RESET = 0x04;
    private static final int TILTED = 0x08;

    @Override
    public UUID getUuid() {
        return CHARACTERISTIC_UUID;
    }

    public byte[] getData() {
        // Returns a copy, so the caller can't change the block that the getters read.
        return rawValue.clone();
    }

    private void setFlag(int flag, boolean on) {
        // Changes byte 0 in place and keeps the other flag bits. The block must already hold at
        // least two bytes.
        rawValue[0] = (byte) (on ? rawValue[0] | flag : rawValue[0] & ~flag);
    }

    public boolean isIndicator() {
        return (rawValue[0] & INDICATOR) != 0;
    }

    public void setIndicator(boolean on) {
        setFlag(INDICATOR, on);
    }

    public boolean isBluetoothViaButton() {
        return (rawValue[0] & BLUETOOTH_VIA_BUTTON) != 0;
    }

    public void setBluetoothViaButton(boolean enabled) {
        setFlag(BLUETOOTH_VIA_BUTTON, enabled);
    }

    public void setTiltReset(boolean reset) {
        setFlag(TILT_RESET, reset);
    }

    public boolean isTilted() {
        return (rawValue[0] & TILTED) != 0;
    }

    public int getTiltSensitivity() {
        // Unsigned, from 0 to 255.
        return rawValue[1] & 0xFF;
    }

    public void setTiltSensitivity(int sensitivity) {
        // Only the low 8 bits are kept, so 300 is stored as 44.
        rawValue[1] = (byte) sensitivity;
    }
}
