/*
 * Turns a heater's channel bytes into feature and preset objects for the screens, and turns each
 * change into a task queued on the heater. The inner features read their values live from the
 * heater's channel array through channel(), so they show whatever the heater last reported. Their
 * setters and the preset actions only add tasks and change nothing here. Preset contents and names
 * come back through setPreset, which copies them into the matching HeaterPreset. The four features
 * and eight presets are built once in the constructor.
 */
package com.zalrirel.android.ble.model.settings;

import android.graphics.Color;

import com.zalrirel.android.ble.light.device.DeviceModule;
import com.zalrirel.android.ble.model.heater.Heater;
import com.zalrirel.android.ble.task2.ApplyPresetValueTask;
import com.zalrirel.android.ble.task2.ChangeColorLedTask;
import com.zalrirel.android.ble.task2.RenamePresetTask;
import com.zalrirel.android.ble.task2.SavePresetValueTask;
import com.zalrirel.android.ble.task2.SetChannelValueTask;
import com.zalrirel.android.ble.task2.SetColorLedBrightnessTask;
import com.zalrirel.android.ble.task2.WritePresetValueTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A heater's features as its screens show them, read from its channel values: the colour LED,
 * the speaker's toggles and volume, and the colour presets. Each change goes to the heater as a
 * task; its answer updates the values.
 */
public class DeviceSettings {

    /** The colour LED: red, green and blue channels, then the effect (0, 61 smooth, 112 beat). */
    public class LedState implements DeviceModule.DeviceFeature {

        @Override
        public int getIndex() {
            return 0;
        }

        public int getOffset() {
            return Heater.CHANNEL_LED;
        }

        public int getEffect() {
            return channel(Heater.CHANNEL_LED + 3);
        }

        /**
         * Joins the three colour channels into an opaque colour; for example, channels 255, 128
         * and 0 give 0xFFFF8000.
         */
        public int getColor() {
            return Color.rgb(channel(Heater.CHANNEL_LED), channel(Heater.CHANNEL_LED + 1),
                    channel(Heater.CHANNEL_LED + 2));
        }

        /**
         * Color.rgb always sets full alpha, so the colour equals Color.BLACK exactly when all
         * three channels are 0. The LED counts as off only when those and the effect are all 0.
         */
        public boolean isOn() {
            return getEffect() != 0 || getColor() != Color.BLACK;
        }

        /**
         * Sends the three colour bytes and the effect in one task, starting at the LED's first
         * channel. The channel array is not touched here, so getColor keeps the old value until
         * the heater's values change.
         */
        public void setState(int effect, int color) {
            heater.addTask(new ChangeColorLedTask(new DeviceModule.ColorLed.BrightnessValue(Heater.CHANNEL_LED,
                    new byte[] {(byte) Color.red(color), (byte) Color.green(color), (byte) Color.blue(color),
                            (byte) effect})));
        }

        public void increaseBrightness() {
            changeBrightness(1.25f);
        }

        public void decreaseBrightness() {
            changeBrightness(0.8f);
        }

        /** Scales the colour; none at full brightness up or where a step down would reach black. */
        private void changeBrightness(float factor) {
            int color = getColor();
            int max = Math.max(Color.red(color), Math.max(Color.green(color), Color.blue(color)));
            // For colour (200, 100, 0) and factor 1.25, the scale is min(1.25, 1.275) = 1.25,
            // which gives bytes 250, 125, 0. At max 255 the cap makes the scale 1. For black, max
            // is 0, 255f / 0 is infinity, and the factor wins.
            float scale = Math.min(factor, 255f / max);
            byte[] rgb = {(byte) (Color.red(color) * scale), (byte) (Color.green(color) * scale),
                    (byte) (Color.blue(color) * scale), 0};
            // There is no change when the scale stays 1, which happens going up at 255. There is
            // also none when the brightest channel would fall to 0: max 1 times 0.8 is 0.8, cast
            // to 0. Black always ends here, since 0 times anything is 0.
            boolean changed = scale != 1f && (int) (max * scale) > 0;
            SetColorLedBrightnessTask task = new SetColorLedBrightnessTask();
            // With no change the holder carries a null value but still the scale, and the task is
            // queued either way.
            task.setHolder(new DeviceModule.ColorLed.BrightnessHolder(changed
                    ? new DeviceModule.ColorLed.BrightnessValue(Heater.CHANNEL_LED, rgb) : null, scale));
            heater.addTask(task);
        }
    }

    /** A speaker switch: 1 music, 2 pairing. */
    public class Toggle implements DeviceModule.DeviceFeature {

        private final int index;
        private final int channel;

        Toggle(int index, int channel) {
            this.index = index;
            this.channel = channel;
        }

        @Override
        public int getIndex() {
            return index;
        }

        public boolean isEnabled() {
            return channel(channel) != 0;
        }

        /**
         * Writes 1 or 0; isEnabled keeps showing the old state until the heater's channel values
         * change.
         */
        public void setEnabled(boolean enabled) {
            writeChannel(channel, enabled ? 1 : 0);
        }
    }

    public class Volume implements DeviceModule.DeviceFeature {

        @Override
        public int getIndex() {
            return 1;
        }

        public int getLevel() {
            return channel(Heater.CHANNEL_VOLUME);
        }

        public void setLevel(int level) {
            writeChannel(Heater.CHANNEL_VOLUME, level);
        }
    }

    /** A colour preset slot: a flag byte, then the heater's channel values. */
    class HeaterPreset extends DeviceModule.Preset {

        HeaterPreset(int index) {
            super(index, PRESET_SIZE);
        }

        @Override
        public void save() {
            heater.addTask(new SavePresetValueTask(index, PRESET_SIZE));
        }

        @Override
        public void reset() {
            heater.addTask(new WritePresetValueTask(index, new byte[PRESET_SIZE]));
        }

        void update(byte[] data, String name) {
            if (data != null) {
                // Copies at most PRESET_SIZE bytes. A shorter array fills only its own length and
                // leaves the rest as it was; a longer one is cut.
                System.arraycopy(data, 0, colorData, 0, Math.min(data.length, PRESET_SIZE));
            }
            if (name != null) {
                this.name = name;
            }
        }

        /**
         * The new name is not stored here. The task carries this preset and the name, and the name
         * changes only when setPreset brings it back.
         */
        @Override
        public void setName(String name) {
            RenamePresetTask task = new RenamePresetTask();
            task.setPreset(new DeviceModule.Preset.PresetHolder(this, name));
            heater.addTask(task);
        }
    }

    public static final int PRESET_COUNT = 8;
    public static final int PRESET_SIZE = 1 + Heater.CHANNEL_COUNT;

    private final Heater heater;
    private final LedState ledState = new LedState();
    private final List<DeviceModule.DeviceFeature> features;
    private final List<DeviceModule.Preset> presets = new ArrayList<>();
    private final List<DeviceModule.PresetSaver> presetSavers = new ArrayList<>();

    public DeviceSettings(Heater heater) {
        this.heater = heater;
        // A fixed-size list in this order: LED, music switch, pairing switch, volume.
        features = Arrays.asList(ledState, new Toggle(1, Heater.CHANNEL_MUSIC),
                new Toggle(2, Heater.CHANNEL_PAIRING), new Volume());
        for (int i = 0; i < PRESET_COUNT; i++) {
            presets.add(new HeaterPreset(i));
        }
        presetSavers.add(new DeviceModule.PresetSaver() {
            @Override
            public int getIndex() {
                return 17;
            }

            @Override
            public void apply(DeviceModule.Preset preset) {
                ApplyPresetValueTask task = new ApplyPresetValueTask();
                // Sends the preset's slot index and the count of heater channels, which is one
                // less than PRESET_SIZE.
                task.setPreset(preset.getIndex(), Heater.CHANNEL_COUNT);
                DeviceSettings.this.heater.addTask(task);
            }
        });
    }

    /**
     * Reads one channel as unsigned 0 to 255, so a stored byte of -1 gives 255. An index outside
     * the heater's array throws.
     */
    private int channel(int index) {
        return heater.getChannelValues()[index] & 0xFF;
    }

    private void writeChannel(int index, int value) {
        SetChannelValueTask task = new SetChannelValueTask();
        task.setChannelBytes(index, new byte[] {(byte) value});
        heater.addTask(task);
    }

    /** A preset's stored data or name as the heater has answered it. */
    public void setPreset(int index, byte[] data, String name) {
        ((HeaterPreset) presets.get(index)).update(data, name);
    }

    public List<DeviceModule.Preset> getPresets() {
        return presets;
    }

    public Iterable<DeviceModule.DeviceFeature> getFeatures() {
        return features;
    }

    public Iterable<DeviceModule.PresetSaver> getPresetSavers() {
        return presetSavers;
    }

    public String getAddress() {
        return heater.getAddress();
    }

    public String getDeviceName() {
        return heater.getName();
    }

    public int getMaxPresetNameLength() {
        return 16;
    }

    /** 2: volume levels 0 to 15. */
    public int getSpeakerType() {
        return 2;
    }

    public boolean hasBtSpeaker() {
        return true;
    }

    public boolean supportsSwing() {
        return heater.isSwingSupported();
    }
}
