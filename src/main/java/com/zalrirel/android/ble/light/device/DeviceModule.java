package com.zalrirel.android.ble.light.device;

import com.zalrirel.android.ble.light.device.characteristic.TimerCharacteristic;

import java.util.List;

/**
 * A device's controller module: its channel values, the features that channels carry and its
 * presets. The channel writers take a start channel and the bytes from it on.
 */
public interface DeviceModule {

    /**
     * Heater returns its own array, not a copy, so writing into it changes the heater's state.
     */
    byte[] getChannelValues();

    interface DeviceFeature {

        int getIndex();

        /** Whether the feature is switched on; a feature without a switch never is. */
        default boolean isOn() {
            return false;
        }
    }

    /** One channel of the module. */
    class Channel implements DeviceFeature {

        private final int index;

        public Channel(int index) {
            this.index = index;
        }

        @Override
        public int getIndex() {
            return index;
        }
    }

    /**
     * A module that one bit of the channel values switches: bit getBitIndex() of channel
     * getByteIndex(). Its module values are the channel bytes that it is run with.
     */
    interface ChannelFeature extends DeviceFeature {

        /**
         * Has the same fields as Relay.ModuleValues but is a separate class.
         */
        class ModuleValues extends ChannelValues {

            public ModuleValues(int startChannel, byte[] values) {
                super(startChannel, values);
            }
        }

        int getByteIndex();

        int getBitIndex();

        ModuleValues getModuleValues();
    }

    /** A module of the controller, by its index; the holder carries its new name. */
    interface Module {

        class ModuleHolder {

            /**
             * Both fields are public and mutable, so the holder can be filled after it is made.
             */
            public Object item;
            public String name;

            public ModuleHolder(Object item, String name) {
                this.item = item;
                this.name = name;
            }
        }

        int getIndex();
    }

    /** The preset that a group is switched on with. */
    interface PresetSelection {

        int getIndex();
    }

    /** A group of channels that the module switches together, by its index. */
    class Group {

        /** Sets every channel of the group to one value. */
        public static class ChannelValue {

            public final Group group;
            public final int value;

            public ChannelValue(Group group, int value) {
                this.group = group;
                this.value = value;
            }
        }

        /** Switches the group on with a preset, or off. */
        public static class OnOff {

            public final Group group;
            public final PresetSelection preset;
            public final boolean on;

            public OnOff(Group group, PresetSelection preset, boolean on) {
                this.group = group;
                this.preset = preset;
                this.on = on;
            }
        }

        /** Sets the group's value on the module; 0 switches it off. */
        public static class Value {

            public final Group group;
            public final int value;

            public Value(Group group, int value) {
                this.group = group;
                this.value = value;
            }
        }

        /**
         * A group as it is saved: its values (the group data, a byte each), the preset that keeps
         * its channels' state and the module that it runs; the preset and module may be null.
         */
        public static class GroupEntry {

            public final Group group;
            public final List<Integer> values;
            public final PresetSelection preset;
            public final DeviceFeature module;

            public GroupEntry(Group group, List<Integer> values, PresetSelection preset, DeviceFeature module) {
                this.group = group;
                this.values = values;
                this.preset = preset;
                this.module = module;
            }

            public int getGroupIndex() {
                return group.getIndex();
            }

            public byte[] getValueData() {
                // One byte per value, in list order. An empty list gives an empty array.
                byte[] data = new byte[values.size()];
                for (int i = 0; i < data.length; i++) {
                    // byteValue keeps the low 8 bits: 200 goes out as 0xC8 and 256 as 0.
                    data[i] = values.get(i).byteValue();
                }
                return data;
            }

            public OnOff getOnOffData(boolean on) {
                // Carries the entry's preset, which may be null.
                return new OnOff(group, preset, on);
            }
        }

        private final int index;
        private final List<DeviceFeature> channels;
        private final boolean on;

        public Group(int index, List<DeviceFeature> channels, boolean on) {
            this.index = index;
            // The list is kept, not copied, and getChannels hands out that same list.
            this.channels = channels;
            this.on = on;
        }

        public int getIndex() {
            return index;
        }

        public Iterable<DeviceFeature> getChannels() {
            return channels;
        }

        public boolean isOn() {
            return on;
        }
    }

    /** A timer of the module to write. */
    class TimerSetting {

        public final TimerCharacteristic timer;

        public TimerSetting(TimerCharacteristic timer) {
            this.timer = timer;
        }
    }

    /** Bytes for the channels from a start channel on. */
    class ChannelValues {

        private final int startChannel;
        private final byte[] values;

        public ChannelValues(int startChannel, byte[] values) {
            this.startChannel = startChannel;
            // The array is kept as given, not copied, and getValues returns it unchanged.
            this.values = values;
        }

        public int getStartChannel() {
            return startChannel;
        }

        public byte[] getValues() {
            return values;
        }
    }

    class ColdWarmLed {

        public static class ColdWarmValues extends ChannelValues {

            public ColdWarmValues(int startChannel, byte[] values) {
                super(startChannel, values);
            }
        }
    }

    class Scr {

        public static class ScrValues extends ChannelValues {

            public ScrValues(int startChannel, byte[] values) {
                super(startChannel, values);
            }
        }
    }

    class Relay {

        public static class ModuleValues extends ChannelValues {

            public ModuleValues(int startChannel, byte[] values) {
                super(startChannel, values);
            }
        }
    }

    class ColorLed {

        public static class BrightnessValue extends ChannelValues {

            public BrightnessValue(int startChannel, byte[] values) {
                super(startChannel, values);
            }
        }

        /** A brightness step: the channel bytes that give it, none when it can't be reached. */
        public static class BrightnessHolder {

            private final BrightnessValue brightnessValue;
            private final float brightness;

            public BrightnessHolder(BrightnessValue brightnessValue, float brightness) {
                this.brightnessValue = brightnessValue;
                this.brightness = brightness;
            }

            public BrightnessValue getBrightnessValue() {
                return brightnessValue;
            }

            public float getBrightness() {
                return brightness;
            }
        }
    }

    /** A preset slot: its stored channel data, byte 0 set once it holds a saved state. */
    abstract class Preset {

        public static class PresetHolder {

            public Object item;
            public String name;

            public PresetHolder(Object item, String name) {
                this.item = item;
                this.name = name;
            }
        }

        protected final int index;
        protected String name;
        protected byte[] colorData;

        protected Preset(int index, int size) {
            this.index = index;
            // A new slot starts all zeros, so it reads as not enabled until byte 0 is set.
            this.colorData = new byte[size];
        }

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        public byte[] getColorData() {
            // Returns the stored array itself, so writing into it changes the slot.
            return colorData;
        }

        public boolean isEnabled() {
            // Needs a size of at least 1. A slot of size 0 throws here.
            return colorData[0] != 0;
        }

        /** Stores the current channel values in this slot. */
        public abstract void save();

        /** Empties this slot. */
        public abstract void reset();

        public abstract void setName(String name);
    }

    interface PresetSaver {

        int getIndex();

        void apply(Preset preset);
    }
}
