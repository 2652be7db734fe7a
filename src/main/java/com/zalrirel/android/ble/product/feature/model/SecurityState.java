package com.zalrirel.android.ble.product.feature.model;

import com.zalrirel.android.ble.characteristic.control.ControlCharacteristic;

/**
 * The security state bits of the control characteristic: bit 4 error, bit 5 admin password set
 * or accepted, bit 6 super password accepted.
 */
public class SecurityState {

    private final ControlCharacteristic characteristic;

    public SecurityState(ControlCharacteristic characteristic) {
        // Every call reads the bits from this characteristic, so the answers follow its latest
        // value.
        this.characteristic = characteristic;
    }

    public boolean hasError() {
        return characteristic.isBit4Set();
    }

    public boolean isSuperAuthorized() {
        return characteristic.isBit6Set();
    }

    public boolean isAdminAuthorized() {
        // The same bit as isEnabled, so the two always agree.
        return characteristic.isBit5Set();
    }

    /** Whether the heater has a password: the admin bit. */
    public boolean isEnabled() {
        return characteristic.isBit5Set();
    }
}
