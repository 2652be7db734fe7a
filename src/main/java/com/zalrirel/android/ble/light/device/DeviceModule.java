package com.zalrirel.android.ble.light.device;

/**
 * A device's controller module: its channel values, the features that channels carry and its
 * presets. The channel writers take a start channel and the bytes from it on.
 */
public interface DeviceModule {

    byte[] getChannelValues();

    interface DeviceFeature {

        int getIndex();
    }

    /** Bytes for the channels from a start channel on. */
    class ChannelValues {

        private final int startChannel;
        private final byte[] values;

        public ChannelValues(int startChannel, byte[] values) {
            this.startChannel = startChannel;
            this.values = values;
        }

        public int getStartChannel() {
            return startChannel;
        }

        public byte[] getValues() {
            return values;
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
            this.colorData = new byte[size];
        }

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        public byte[] getColorData() {
            return colorData;
        }

        public boolean isEnabled() {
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
