package com.zalrirel.android.standin;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;

import com.zalrirel.android.ble.characteristic.value.ChannelValueCharacteristic;
import com.zalrirel.android.ble.characteristic.value.GroupValueCommand;
import com.zalrirel.android.ble.characteristic.value.PresetFrame;
import com.zalrirel.android.ble.characteristic.value.PresetValueCharacteristic;
import com.zalrirel.android.ble.light.device.characteristic.ServiceIds;
import com.zalrirel.android.ble.model.heater.Heater;
import com.zalrirel.android.ble.model.settings.DeviceSettings;
import com.zalrirel.android.ble.product.feature.model.HeaterTimer;
import com.zalrirel.android.sdk.ble.gatt.profile.control.ControlService;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for a heater's controller module and off timer (part of the simulated heater, not app
 * code): the channel values (power, swing, LED, speaker), the colour presets with their names,
 * and the timer, which counts down a minute at a time. It answers the app's requests on the
 * response characteristic, as the app's module tasks read them.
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
                GroupValueCommand.RESPONSE_UUID, PresetValueCharacteristic.presetValueUuid, PresetFrame.presetNameUuid);
        heater.addService(ControlService.SERVICE_UUID, HeaterTimer.CHARACTERISTIC_ID);
        heater.setValue(HeaterTimer.CHARACTERISTIC_ID, timerValue());
        heater.onWrite(ChannelValueCharacteristic.channelValueUuid, (h, value) -> onChannels(value));
        heater.onWrite(PresetValueCharacteristic.presetValueUuid, (h, value) -> onPreset(value));
        heater.onWrite(PresetFrame.presetNameUuid, (h, value) -> onName(value));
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

    /** Byte 0: 0x00 asks for a preset, 0x80 applies it, 0xC0 saves the channels in it, 0xE0 sets it. */
    private int onPreset(byte[] value) {
        int index = value[0] & 0x1F;
        switch (value[0] & 0xE0) {
            case 0x00:
                answer(concat(new byte[] {5, 0, (byte) index}, presets[index]));
                break;
            case 0x80:
                if (presets[index][0] != 0) {
                    System.arraycopy(presets[index], 1, channels, 0, channels.length);
                }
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

    public int getTimerHours() {
        return timerHours;
    }

    public int getTimerMinutes() {
        return timerMinutes;
    }

    @Override
    public String toString() {
        return "channels=" + Arrays.toString(channels) + " timer=" + timerHours + "h/" + timerMinutes + "min";
    }
}
