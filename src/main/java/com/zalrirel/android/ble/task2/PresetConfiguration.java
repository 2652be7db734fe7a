package com.zalrirel.android.ble.task2;

/** The module's preset configuration: a byte per preset slot, set when it holds a state, and the preset in use. */
public class PresetConfiguration {

    private final byte[] data;
    private final int presetId;

    public PresetConfiguration(byte[] data, int presetId) {
        // Keeps the caller's array as is, so later changes to it show through getData.
        this.data = data;
        this.presetId = presetId;
    }

    public byte[] getData() {
        return data;
    }

    public int getPresetId() {
        return presetId;
    }
}
