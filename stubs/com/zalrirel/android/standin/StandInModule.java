// Stand-in for the heater's controller module and off timer, part of the stand-in heater.
package com.zalrirel.android.standin;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;

import com.zalrirel.android.ble.characteristic.value.ChannelValueCharacteristic;
import com.zalrirel.android.ble.characteristic.value.GroupValueCharacteristic;
import com.zalrirel.android.ble.characteristic.value.GroupValueCommand;
import com.zalrirel.android.ble.characteristic.value.ModuleFrame;
import com.zalrirel.android.ble.characteristic.value.PresetFrame;
import com.zalrirel.android.ble.characteristic.value.PresetValueCharacteristic;
import com.zalrirel.android.ble.characteristic.value.SensorDataCommand;
import com.zalrirel.android.ble.light.device.characteristic.ServiceIds;
import com.zalrirel.android.ble.light.device.characteristic.TimerCharacteristic;
import com.zalrirel.android.ble.model.heater.Heater;
import com.zalrirel.android.ble.model.settings.DeviceSettings;
import com.zalrirel.android.ble.product.feature.model.HeaterTimer;
import com.zalrirel.android.sdk.ble.gatt.profile.control.ControlService;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a heater's controller module and off timer (part of the simulated heater, not app
 * code): the channel values (power, swing, LED, speaker), the colour presets with their names
 * and the one in use, the timer, which counts down a minute at a time, the groups of channels,
 * the names of channels, groups and modules, the module's own timers and four sensor readings. It
 * answers the app's requests on the response characteristic, as the app's module tasks read them.
 */
public class StandInModule {

    private static final int TIMER_LIMIT_HOURS = 12;

    private final StandInHeater heater;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final byte[] channels = new byte[Heater.CHANNEL_COUNT];
    private final byte[][] presets = new byte[DeviceSettings.PRESET_COUNT][DeviceSettings.PRESET_SIZE];
    private final String[] names = new String[DeviceSettings.PRESET_COUNT];
    private int timerHours;
    private int timerMinutes;
    private int presetInUse = -1;
    private final Map<Integer, byte[]> groups = new HashMap<>();
    private final Map<Integer, String> moduleNames = new HashMap<>();
    private final Map<Integer, byte[]> moduleTimers = new HashMap<>();
    private final byte[] sensors = new byte[4];

    private final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            if (timerMinutes > 0 && --timerMinutes == 0) {
                timerHours = 0;
            }
            notifyTimer();
            if (timerMinutes > 0) {
                handler.postDelayed(this, 60000);
            }
        }
    };

    StandInModule(StandInHeater heater) {
        this.heater = heater;
        for (int i = 0; i < names.length; i++) {
            names[i] = "preset " + (i + 1);
        }
        heater.addService(ServiceIds.CONTROL_SERVICE, ChannelValueCharacteristic.channelValueUuid,
                GroupValueCommand.RESPONSE_UUID, PresetValueCharacteristic.presetValueUuid, PresetFrame.presetNameUuid,
                GroupValueCharacteristic.groupValueUuid, ModuleFrame.moduleNameUuid, TimerCharacteristic.timerUuid,
                SensorDataCommand.sensorDataUuid);
        heater.addService(ControlService.SERVICE_UUID, HeaterTimer.CHARACTERISTIC_ID);
        heater.setValue(HeaterTimer.CHARACTERISTIC_ID, timerValue());
        heater.onWrite(ChannelValueCharacteristic.channelValueUuid, (h, value) -> onChannels(value));
        heater.onWrite(PresetValueCharacteristic.presetValueUuid, (h, value) -> onPreset(value));
        heater.onWrite(PresetFrame.presetNameUuid, (h, value) -> onName(value));
        heater.onWrite(GroupValueCharacteristic.groupValueUuid, (h, value) -> onGroup(value));
        heater.onWrite(ModuleFrame.moduleNameUuid, (h, value) -> onModuleName(value));
        heater.onWrite(TimerCharacteristic.timerUuid, (h, value) -> onModuleTimer(value));
        heater.onWrite(SensorDataCommand.sensorDataUuid, (h, value) -> onSensors(value));
        heater.onWrite(HeaterTimer.CHARACTERISTIC_ID, (h, value) -> onTimer(value[0] & 0xFF));
    }

    /** A start and end channel ask for their values; with values after them, they are set. */
    private int onChannels(byte[] value) {
        int start = value[0] & 0xFF;
        int end = value[1] & 0xFF;
        if (value.length == 2) {
            answer(concat(new byte[] {2, 0, (byte) start, (byte) end}, Arrays.copyOfRange(channels, start, end + 1)));
        } else {
            System.arraycopy(value, 2, channels, start, end - start + 1);
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    /**
     * Byte 0: 0x00 asks for a preset, 0x20 for the one in use, 0xA0 for the configuration (each
     * preset's flag byte); 0x80 applies a preset, 0xC0 saves the channels in it, 0xE0 sets it.
     */
    private int onPreset(byte[] value) {
        int index = value[0] & 0x1F;
        switch (value[0] & 0xE0) {
            case 0x00:
                answer(concat(new byte[] {5, 0, (byte) index}, presets[index]));
                break;
            case 0x80:
                if (presets[index][0] != 0) {
                    System.arraycopy(presets[index], 1, channels, 0, channels.length);
                    presetInUse = index;
                }
                break;
            case 0x20:
                answer(new byte[] {5, 0, (byte) (presetInUse < 0 ? 0xFF : 0x20 | presetInUse)});
                break;
            case 0xA0:
                byte[] flags = new byte[presets.length];
                for (int i = 0; i < flags.length; i++) {
                    flags[i] = presets[i][0];
                }
                answer(concat(new byte[] {5, 0, (byte) 0xA0}, flags));
                break;
            case 0xC0:
                presets[index] = concat(new byte[] {1}, channels);
                break;
            case 0xE0:
                presets[index] = Arrays.copyOfRange(value, 1, value.length);
                break;
            default:
                return BluetoothGatt.GATT_FAILURE;
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    /** The index alone asks for the preset's name; with a name after it, it renames. */
    private int onName(byte[] value) {
        int index = value[0] & 0xFF;
        if (value.length == 1) {
            answer(concat(new byte[] {6, (byte) index}, names[index].getBytes(StandardCharsets.UTF_8)));
        } else {
            names[index] = new String(value, 1, value.length - 1, StandardCharsets.UTF_8);
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    /**
     * Byte 0: 0x00 asks for a group's data, 0x40 sets it (the channels the group holds), 0x80
     * gives its channels a preset's values, 0xA0 gives them one value (0 is off).
     */
    private int onGroup(byte[] value) {
        int index = value[0] & 0x1F;
        byte[] members = getGroup(index);
        switch (value[0] & 0xE0) {
            case 0x00:
                answer(concat(new byte[] {7, value[0]}, members));
                break;
            case 0x40:
                groups.put(index, Arrays.copyOfRange(value, 1, value.length));
                break;
            case 0x80:
                for (byte channel : members) {
                    channels[channel] = presets[value[1]][1 + channel];
                }
                break;
            case 0xA0:
                for (byte channel : members) {
                    channels[channel] = value[1];
                }
                break;
            default:
                return BluetoothGatt.GATT_FAILURE;
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    /** Byte 0, a kind (channel, group, module) and an index, alone asks for a name; with one after it, it renames. */
    private int onModuleName(byte[] value) {
        if (value.length == 1) {
            answer(concat(new byte[] {4, value[0]},
                    getModuleName(value[0] & 0xE0, value[0] & 0x1F).getBytes(StandardCharsets.UTF_8)));
        } else {
            moduleNames.put(value[0] & 0xFF, new String(value, 1, value.length - 1, StandardCharsets.UTF_8));
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    /** A timer's id alone asks for it; with data after it, it is set. */
    private int onModuleTimer(byte[] value) {
        int id = value[0] & 0xFF;
        if (value.length == 1) {
            answer(concat(new byte[] {8, value[0]}, getModuleTimer(id)));
        } else {
            moduleTimers.put(id, Arrays.copyOfRange(value, 1, value.length));
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    /** A start and an end index ask for the readings between them. */
    private int onSensors(byte[] value) {
        answer(concat(new byte[] {9, value[0], value[1]}, Arrays.copyOfRange(sensors, value[0], value[1] + 1)));
        return BluetoothGatt.GATT_SUCCESS;
    }

    /** Sets the timer in hours, up to the heater's limit; 0 turns it off. */
    private int onTimer(int hours) {
        if (hours > TIMER_LIMIT_HOURS) {
            return BluetoothGatt.GATT_FAILURE;
        }
        timerHours = hours;
        timerMinutes = hours * 60;
        handler.removeCallbacks(countdown);
        if (timerMinutes > 0) {
            handler.postDelayed(countdown, 60000);
        }
        handler.post(this::notifyTimer);
        return BluetoothGatt.GATT_SUCCESS;
    }

    private byte[] timerValue() {
        return new byte[] {(byte) timerHours, (byte) (timerMinutes >> 8), (byte) timerMinutes};
    }

    private void notifyTimer() {
        heater.setValue(HeaterTimer.CHARACTERISTIC_ID, timerValue());
        heater.notifyValue(HeaterTimer.CHARACTERISTIC_ID, timerValue());
    }

    private void answer(byte[] frame) {
        handler.post(() -> heater.notifyValue(GroupValueCommand.RESPONSE_UUID, frame));
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    public int getChannel(int index) {
        return channels[index] & 0xFF;
    }

    public void setChannel(int index, int value) {
        channels[index] = (byte) value;
    }

    public byte[] getPreset(int index) {
        return presets[index];
    }

    public String getPresetName(int index) {
        return names[index];
    }

    public byte[] getGroup(int index) {
        return groups.getOrDefault(index, new byte[0]);
    }

    public String getModuleName(int kind, int index) {
        String name = moduleNames.get(kind | index);
        return name != null ? name : new String[] {"channel ", "group ", "module "}[kind >> 5] + (index + 1);
    }

    public byte[] getModuleTimer(int id) {
        return moduleTimers.getOrDefault(id, new byte[0]);
    }

    public void setSensor(int index, int value) {
        sensors[index] = (byte) value;
    }

    public int getTimerHours() {
        return timerHours;
    }

    public int getTimerMinutes() {
        return timerMinutes;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("channels=[");
        for (int i = 0; i < channels.length; i++) {
            text.append(i == 0 ? "" : ", ").append(getChannel(i));
        }
        text.append("] timer=").append(timerHours).append("h/").append(timerMinutes).append("min presets=[");
        for (int i = 0; i < presets.length; i++) {
            text.append(i == 0 ? "" : ", ").append(presets[i][0] != 0 ? names[i] + " " + (presets[i][1 + Heater.CHANNEL_LED] & 0xFF)
                    + "/" + (presets[i][2 + Heater.CHANNEL_LED] & 0xFF) + "/" + (presets[i][3 + Heater.CHANNEL_LED] & 0xFF) : names[i]);
        }
        return text.append("]").toString();
    }
}
