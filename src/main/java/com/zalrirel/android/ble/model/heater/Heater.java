/*
 * Drives one heater over BLE by queueing tasks, folding each finished task's result into local
 * state and raising numbered listener events. A connection runs either the heater chain (connect,
 * discovery, password step, controller settings read) or, after enterOtaMode, the shorter update
 * chain. Finishing the settings read queues the notification, channel, preset, name and timer
 * reads. The nine-byte channel array, the controller settings block and the timer are filled from
 * task results and from notifications, and the getters read them from there. The channel, settings
 * and timer setters only queue a write task, and the state changes when a later task result
 * arrives.
 */
package com.zalrirel.android.ble.model.heater;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;

import com.zalrirel.android.a.a.b.engineer.PasswordSettings;
import com.zalrirel.android.a.a.b.engineer.task.CheckFeatureStateTask;
import com.zalrirel.android.a.a.b.engineer.task.CheckPasswordTask;
import com.zalrirel.android.a.a.b.engineer.task.CreateBondTask;
import com.zalrirel.android.a.a.b.engineer.task.CreatePasswordTask;
import com.zalrirel.android.a.a.b.engineer.task.PasswordTaskHandler;
import com.zalrirel.android.a.a.b.engineer.task.VerifyPasswordTask;
import com.zalrirel.android.app.base.ble.service.BleSupport;
import com.zalrirel.android.app.heater.service.DeviceFilter;
import com.zalrirel.android.ble.characteristic.control.ControlCharacteristic;
import com.zalrirel.android.app.heater.service.HeaterDeviceWrapper;
import com.zalrirel.android.ble.characteristic.identify.IdentifyCharacteristic;
import com.zalrirel.android.ble.characteristic.value.ChannelValueCharacteristic;
import com.zalrirel.android.ble.characteristic.value.GroupValueCharacteristic;
import com.zalrirel.android.ble.characteristic.value.GroupValueCommand;
import com.zalrirel.android.ble.characteristic.value.ModuleFrame;
import com.zalrirel.android.ble.characteristic.value.PresetFrame;
import com.zalrirel.android.ble.characteristic.value.PresetValueCharacteristic;
import com.zalrirel.android.ble.characteristic.value.SensorDataCommand;
import com.zalrirel.android.ble.core.gatt.service.oad.BlockCharacteristic;
import com.zalrirel.android.ble.connection.GattProfile;
import com.zalrirel.android.ble.device.product.control.profile.gatt.update.UpdateCharacteristic;
import com.zalrirel.android.ble.device.product.settings.BluetoothController;
import com.zalrirel.android.ble.light.device.DeviceModule;
import com.zalrirel.android.ble.light.device.characteristic.ServiceIds;
import com.zalrirel.android.ble.light.device.characteristic.TimerCharacteristic;
import com.zalrirel.android.ble.model.settings.DeviceSettings;
import com.zalrirel.android.ble.product.feature.model.HeaterTimer;
import com.zalrirel.android.ble.task.CharacteristicNotificationTask;
import com.zalrirel.android.ble.task.CharacteristicReadTask;
import com.zalrirel.android.ble.task.ConnectTask;
import com.zalrirel.android.ble.task.DiscoverCompatibilityTask;
import com.zalrirel.android.ble.task.DiscoverTask;
import com.zalrirel.android.ble.task.OadTask;
import com.zalrirel.android.ble.task.TaskContext;
import com.zalrirel.android.ble.task2.ApplyPresetValueTask;
import com.zalrirel.android.ble.task2.ChangeColorLedTask;
import com.zalrirel.android.ble.task2.ChangeRelayTask;
import com.zalrirel.android.ble.task2.ChangeScrTask;
import com.zalrirel.android.ble.task2.GetChannelValueTask;
import com.zalrirel.android.ble.task2.GetPresetNamesTask;
import com.zalrirel.android.ble.task2.GetPresetValueTask;
import com.zalrirel.android.ble.task2.RenamePresetTask;
import com.zalrirel.android.ble.task2.SavePresetValueTask;
import com.zalrirel.android.ble.task2.SetChannelValueTask;
import com.zalrirel.android.ble.task2.SetColorLedBrightnessTask;
import com.zalrirel.android.ble.task2.WritePresetValueTask;
import com.zalrirel.android.device.task.ReadControllerTask;
import com.zalrirel.android.device.task.ResetTiltTask;
import com.zalrirel.android.device.task.SetBluetoothEnableTask;
import com.zalrirel.android.device.task.SetIndicatorTask;
import com.zalrirel.android.device.task.SetTiltSensitivityTask;
import com.zalrirel.android.sdk.ble.gatt.core.CharacteristicData;
import com.zalrirel.android.sdk.ble.gatt.profile.control.AdminPasswordCharacteristic;
import com.zalrirel.android.sdk.ble.gatt.profile.control.ControlService;
import com.zalrirel.android.sdk.ble.gatt.profile.control.NameCharacteristic;
import com.zalrirel.android.sdk.ble.gatt.profile.control.SuperPasswordCharacteristic;
import com.zalrirel.android.security.tasks.WriteHeaterTimerTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A heater: connects through its security step, then reads its controller settings, its channel
 * values, presets and timer. Tilt changes that it notifies raise event 10700.
 * Channels of its controller module: power (SCR, 0 to 100), swing (relay), the colour LED (red,
 * green, blue, effect), music, pairing and volume.
 */
public class Heater extends PasswordSettings implements HeaterDeviceWrapper, DeviceModule, DeviceFilter,
        DeviceFilter.LocalDevice {

    /**
     * Indexes into the channel array; the colour LED takes four channels, 2 to 5, so music follows
     * at 6, and CHANNEL_COUNT is one past the last index, volume at 8.
     */
    public static final int CHANNEL_POWER = 0;
    public static final int CHANNEL_SWING = 1;
    public static final int CHANNEL_LED = 2;
    public static final int CHANNEL_MUSIC = 6;
    public static final int CHANNEL_PAIRING = 7;
    public static final int CHANNEL_VOLUME = 8;
    public static final int CHANNEL_COUNT = 9;

    /**
     * Timer ceiling in hours; getTimerLimit turns it into 12 * 3600 = 43200 seconds.
     */
    private static final int TIMER_LIMIT_HOURS = 12;

    /** Reads the timer: the hours set and the minutes left. */
    static class TimerReadTask extends CharacteristicReadTask {

        TimerReadTask() {
            // Reads the heater timer characteristic from the control service.
            super(ControlService.SERVICE_UUID, HeaterTimer.CHARACTERISTIC_ID, 100706);
        }

        @Override
        protected String getTag() {
            return "TimerReadTask";
        }

        /**
         * The task's result cast to the timer type; onTaskEvent calls it only once the task has
         * completed.
         */
        HeaterTimer getTimer() {
            return (HeaterTimer) result;
        }
    }

    /** Turns on the notifications of a characteristic: module answers and the timer. */
    static class NotificationTask extends CharacteristicNotificationTask {

        NotificationTask(UUID service, UUID characteristic) {
            super(service, characteristic, false, true, 100019);
        }

        @Override
        protected String getTag() {
            return "NotificationTask";
        }
    }

    /**
     * The heater's queue: connect, discover, the password check (bonding first when the heater
     * has no password yet), then the controller settings.
     */
    static class HeaterTaskHandler extends PasswordTaskHandler {

        HeaterTaskHandler(Heater heater) {
            super(heater);
        }

        @Override
        protected Map<Class, Class> createPredefinedTasks() {
            // Each entry pairs a task class with the class that follows it, and CheckPasswordTask
            // and ReadControllerTask map to null. Bonding leads back to the password check, and
            // both ways out of the password step, verifying or creating, go on to the controller
            // settings read.
            Map<Class, Class> tasks = new LinkedHashMap<Class, Class>();
            tasks.put(ConnectTask.class, DiscoverCompatibilityTask.class);
            tasks.put(DiscoverCompatibilityTask.class, CheckFeatureStateTask.class);
            tasks.put(CheckFeatureStateTask.class, CheckPasswordTask.class);
            tasks.put(CreateBondTask.class, CheckPasswordTask.class);
            tasks.put(CheckPasswordTask.class, null);
            tasks.put(VerifyPasswordTask.class, ReadControllerTask.class);
            tasks.put(CreatePasswordTask.class, ReadControllerTask.class);
            tasks.put(ReadControllerTask.class, null);
            return tasks;
        }

        @Override
        protected String getLogTag() {
            return "HeaterTaskHandler";
        }
    }

    /**
     * Local copy of all nine channel bytes, indexed by the CHANNEL_ constants and overwritten by
     * updateChannels; getChannelValues hands out this array itself, not a copy.
     */
    private final byte[] channels = new byte[CHANNEL_COUNT];
    private final DeviceSettings settings = new DeviceSettings(this);
    /**
     * Starts as an empty timer so getTimer and getTimerState answer before the first read;
     * updateTimer replaces it.
     */
    private HeaterTimer timer = new HeaterTimer();

    public Heater(Context context, BluetoothDevice device, Looper looper) {
        super(context, device, 1, true, looper, false);
    }

    @Override
    protected GattProfile createProfile() {
        return new GattProfile(new UUID[] {ControlService.SERVICE_UUID}, ControlCharacteristic.class,
                SuperPasswordCharacteristic.class, AdminPasswordCharacteristic.class, NameCharacteristic.class,
                BluetoothController.class, IdentifyCharacteristic.class, BlockCharacteristic.class,
                ChannelValueCharacteristic.class, PresetValueCharacteristic.class, PresetFrame.class,
                GroupValueCommand.class, HeaterTimer.class, UpdateCharacteristic.class, GroupValueCharacteristic.class,
                ModuleFrame.class, TimerCharacteristic.class, SensorDataCommand.class);
    }

    @Override
    protected TaskContext createConnectingTasks() {
        // Mode 1, set by enterOtaMode, picks the short update chain, and any other mode picks the
        // full heater chain. The handler is also kept in tasks so that cancelUpdate can reach it.
        return tasks = mode == 1 ? new UpdateTaskHandler(this) : new HeaterTaskHandler(this);
    }

    public boolean isTilted() {
        // False until the controller settings block has been read.
        return controller != null && controller.isTilted();
    }

    public void resetTilt() {
        addTask(new ResetTiltTask());
    }

    public int getPower() {
        // Masked to 0..255 so that a byte above 127 is not read as negative.
        return channels[CHANNEL_POWER] & 0xFF;
    }

    public void setPower(int power) {
        // Queues a one-byte write to channel 0 only; channels keeps the old power until the task's
        // result reaches onTaskEvent, which then raises 10701 if the power changed.
        addTask(new ChangeScrTask(new DeviceModule.Scr.ScrValues(CHANNEL_POWER, new byte[] {(byte) power}), 1));
    }

    public boolean isSwingSupported() {
        return true;
    }

    public boolean isSwingOn() {
        // Any nonzero swing byte counts as on.
        return channels[CHANNEL_SWING] != 0;
    }

    public void setSwingOn(boolean on) {
        addTask(new ChangeRelayTask(new DeviceModule.Relay.ModuleValues(CHANNEL_SWING, new byte[] {(byte) (on ? 1 : 0)})));
    }

    /** Seconds until the heater turns off; 0 without a timer. */
    public int getTimer() {
        // Whole minutes times 60, so 5 minutes left reads as 300 seconds.
        return timer.getMinutesLeft() * 60;
    }

    /** The hours the timer was set to. */
    public int getTimerState() {
        return timer.getHours();
    }

    public void setTimer(int seconds) {
        // Rounds up to whole minutes: 90 seconds gives 1 + 1 = 2 minutes, 120 gives exactly 2, and
        // 0 gives 0. When the write completes, onTaskEvent queues a timer read.
        addTask(new WriteHeaterTimerTask(seconds / 60 + (seconds % 60 > 0 ? 1 : 0)));
    }

    public int getTimerLimit() {
        return TIMER_LIMIT_HOURS * 3600;
    }

    @Override
    public DeviceSettings getSettings() {
        return settings;
    }

    @Override
    public byte[] getChannelValues() {
        return channels;
    }

    /** After the controller settings: the channels, presets and timer. */
    private void readModule() {
        // Notifications of module responses and of the timer are switched on first. The queue then
        // reads channels 0 to 8 in one request, each preset slot, all preset names together and
        // finally the timer.
        addTask(new NotificationTask(ServiceIds.CONTROL_SERVICE, GroupValueCommand.RESPONSE_UUID));
        addTask(new NotificationTask(ControlService.SERVICE_UUID, HeaterTimer.CHARACTERISTIC_ID));
        GetChannelValueTask channelTask = new GetChannelValueTask();
        channelTask.setRange(0, CHANNEL_COUNT - 1);
        addTask(channelTask);
        // Collects every preset index so that the names come back in one task rather than one per
        // slot.
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < DeviceSettings.PRESET_COUNT; i++) {
            GetPresetValueTask presetTask = new GetPresetValueTask();
            presetTask.setPreset(i, DeviceSettings.PRESET_SIZE);
            addTask(presetTask);
            ids.add(i);
        }
        GetPresetNamesTask namesTask = new GetPresetNamesTask();
        namesTask.addPresetIds(ids);
        addTask(namesTask);
        addTask(new TimerReadTask());
    }

    /** Channel values as the heater answered them: 10701 for power, 10706 swing or speaker, 10200. */
    private void updateChannels(ChannelValueCharacteristic value) {
        // A missing answer or missing channel data gives no update and no events.
        if (value == null || value.getChannelData() == null) {
            return;
        }
        // Power is taken before the copy so that 10701 is raised only when it actually changed.
        int power = getPower();
        // Copies from the reported start channel, clipped at the array's end: start 6 with five
        // bytes copies min(5, 9 - 6) = 3 bytes into channels 6, 7 and 8.
        System.arraycopy(value.getChannelData(), 0, channels, value.getChannel(),
                Math.min(value.getChannelData().length, CHANNEL_COUNT - value.getChannel()));
        if (power != getPower()) {
            notifyListener(10701, getPower());
        }
        // These two events fire on every update, whether or not any byte changed.
        notifyListener(10706, null);
        notifyListener(10200, null);
    }

    private void updatePreset(PresetValueCharacteristic value) {
        // A null answer or one without data is skipped; otherwise the slot's data is stored and
        // 10203 carries the slot index.
        if (value != null && value.getPresetData() != null) {
            settings.setPreset(value.getIndex(), value.getPresetData(), null);
            notifyListener(10203, value.getIndex());
        }
    }

    /** Keeps the controller settings block: a changed sensitivity raises 10703, a changed tilt 10700. */
    private void updateController(BluetoothController controller) {
        // Keeps the previous block for comparison before replacing it.
        BluetoothController last = this.controller;
        this.controller = controller;
        // No sensitivity event on the first read, since there is nothing to compare with.
        if (last != null && last.getTiltSensitivity() != controller.getTiltSensitivity()) {
            notifyListener(10703, controller.getTiltSensitivity());
        }
        // A missing previous block counts as not tilted, so a first read that is already tilted
        // raises 10700 with true, while an untilted first read raises nothing.
        if (controller.isTilted() != (last != null && last.isTilted())) {
            notifyListener(10700, controller.isTilted());
        }
    }

    @Override
    protected void onTaskEvent(TaskContext taskContext, OadTask task) {
        // Not part of the else chain: after the versions are kept, a discovery task still falls
        // through the chain to the superclass handler.
        if (task instanceof DiscoverCompatibilityTask) {
            readDeviceInfo((DiscoverCompatibilityTask) task);
        }
        if (task instanceof ReadControllerTask) {
            // The settings read ends the heater connection chain, so the module reads are queued
            // here.
            updateController(((ReadControllerTask) task).getController());
            readModule();
        } else if (task instanceof GetChannelValueTask) {
            // Every task that reports channel bytes goes through updateChannels, so reads and
            // writes raise the same events.
            updateChannels(((GetChannelValueTask) task).getResult());
        } else if (task instanceof SetChannelValueTask) {
            updateChannels(((SetChannelValueTask) task).getValue());
        } else if (task instanceof ChangeScrTask) {
            updateChannels(((ChangeScrTask) task).getResult());
        } else if (task instanceof ChangeRelayTask) {
            updateChannels(((ChangeRelayTask) task).getResult());
        } else if (task instanceof ChangeColorLedTask) {
            updateChannels(((ChangeColorLedTask) task).getResult());
        } else if (task instanceof SetColorLedBrightnessTask) {
            updateChannels(((SetColorLedBrightnessTask) task).getValue());
        } else if (task instanceof ApplyPresetValueTask) {
            updateChannels(((ApplyPresetValueTask) task).getValue());
        } else if (task instanceof GetPresetValueTask) {
            // Preset reads, saves and writes all store through updatePreset.
            updatePreset(((GetPresetValueTask) task).getResult());
        } else if (task instanceof SavePresetValueTask) {
            updatePreset(((SavePresetValueTask) task).getValue());
        } else if (task instanceof WritePresetValueTask) {
            updatePreset(((WritePresetValueTask) task).getFrame());
        } else if (task instanceof GetPresetNamesTask) {
            android.util.SparseArray<String> names = ((GetPresetNamesTask) task).getNames();
            for (int i = 0; i < names.size(); i++) {
                // Only the names are stored here; each slot's data is passed as null.
                settings.setPreset(names.keyAt(i), null, names.valueAt(i));
            }
            // A full name read raises one 10204 with no index, while a single rename below carries
            // its preset id.
            notifyListener(10204, null);
        } else if (task instanceof RenamePresetTask) {
            PresetFrame frame = ((RenamePresetTask) task).getResult();
            settings.setPreset(frame.getId(), null, frame.getName());
            notifyListener(10204, frame.getId());
        } else if (task instanceof WriteHeaterTimerTask) {
            // The write's result is not used; the timer is read back so that the local state
            // follows what the heater stores.
            addTask(new TimerReadTask());
        } else if (task instanceof TimerReadTask) {
            updateTimer(((TimerReadTask) task).getTimer());
        } else if (getWrittenController(task) != null) {
            updateController(getWrittenController(task));
        } else {
            // Any task not handled above goes to the superclass handler.
            super.onTaskEvent(taskContext, task);
        }
    }

    private void updateTimer(HeaterTimer value) {
        timer = value;
        // Event 10702 carries the seconds left, not minutes.
        notifyListener(10702, getTimer());
    }

    @Override
    protected void onCharacteristicChanged(TaskContext context, CharacteristicData data) {
        // Only notifications of the settings block and the timer are handled here, and other
        // characteristics are ignored by this method. Both are parsed through the profile and go
        // through the same update methods as reads, so they raise the same events.
        if (BluetoothController.CHARACTERISTIC_UUID.equals(data.uuid)) {
            updateController((BluetoothController) getProfile().parseCharacteristic(data));
        } else if (HeaterTimer.CHARACTERISTIC_ID.equals(data.uuid)) {
            updateTimer((HeaterTimer) getProfile().parseCharacteristic(data));
        }
    }

    // settings
    /** The controller settings block as the heater last reported it; null until it is read. */
    private BluetoothController controller;
    /**
     * Read by onMessage to decide whether to schedule the next signal read.
     */
    private boolean rssiPolling;

    /** The block that a settings task wrote, or null for other tasks. */
    private BluetoothController getWrittenController(OadTask task) {
        // Only these three settings tasks yield a block; any other task, ResetTiltTask included,
        // gives null.
        if (task instanceof SetIndicatorTask) {
            return ((SetIndicatorTask) task).getController();
        } else if (task instanceof SetTiltSensitivityTask) {
            return ((SetTiltSensitivityTask) task).getController();
        } else if (task instanceof SetBluetoothEnableTask) {
            return ((SetBluetoothEnableTask) task).getController();
        }
        return null;
    }

    /** A settings task that failed leaves the connection up and raises error event 10001. */
    @Override
    protected void onTaskError(TaskContext taskContext, OadTask task, int error) {
        // Checked before the switch, so an update task's own error code never reaches the settings
        // mapping below.
        if (task instanceof com.zalrirel.android.device.task.firmware.FirmwareUpdateTask
                || task instanceof com.zalrirel.android.ble.task.FirmwareUpdateTask) {
            // A failed update, of either kind, is error 20002.
            notifyError(20002, false);
            return;
        }
        switch (error) {
            case 100602: // indicator
            case 100603: // tilt reset
            case 100604: // tilt sensitivity
            case 100605: // Bluetooth via button
                // Settings codes map by subtracting 80000: 100602 becomes 20602 and 100605 becomes
                // 20605.
                notifyError(error - 80000, false);
                break;
            case 100705: // a timer beyond the heater's limit
                notifyError(20703, false);
                break;
            default:
                // Other errors go to the superclass handling.
                super.onTaskError(taskContext, task, error);
                break;
        }
    }

    /** Heaters with the controller settings block have the tilt switch. */
    public boolean supportsTilt() {
        return controller != null;
    }

    public boolean isPaired() {
        // Asks for the bond state of the device behind the GATT connection, not for the connection
        // state.
        return getGatt().getBondState() == BluetoothDevice.BOND_BONDED;
    }

    public boolean isIndicatorSupported() {
        return controller != null;
    }

    public boolean isIndicatorOn() {
        return controller != null && controller.isIndicator();
    }

    /**
     * Queues the write; the kept block and isIndicatorOn change only when the task's written block
     * comes back in onTaskEvent.
     */
    public void setIndicatorOn(boolean on) {
        SetIndicatorTask task = new SetIndicatorTask();
        task.setIndicator(on);
        addTask(task);
    }

    public boolean isBluetoothViaButtonEnabled() {
        return controller != null && controller.isBluetoothViaButton();
    }

    /**
     * As with the indicator, isBluetoothViaButtonEnabled follows only after the task's written
     * block comes back.
     */
    public void setBluetoothViaButtonEnabled(boolean enabled) {
        SetBluetoothEnableTask task = new SetBluetoothEnableTask();
        task.setEnabled(enabled);
        addTask(task);
    }

    public int getTiltSensitivity() {
        // Returns 0 before the settings block is read, the same as a real sensitivity of 0.
        return controller == null ? 0 : controller.getTiltSensitivity();
    }

    public void setTiltSensitivity(int sensitivity) {
        SetTiltSensitivityTask task = new SetTiltSensitivityTask();
        task.setSensitivity(sensitivity);
        addTask(task);
    }


    // firmware

    /**
     * In its update mode the heater offers the update service and no password step: connect and
     * discover.
     */
    static class UpdateTaskHandler extends PasswordTaskHandler {

        UpdateTaskHandler(Heater heater) {
            super(heater);
        }

        @Override
        protected Map<Class, Class> createPredefinedTasks() {
            Map<Class, Class> tasks = new LinkedHashMap<Class, Class>();
            // The update chain stops after discovery, with no password or settings step.
            tasks.put(ConnectTask.class, DiscoverTask.class);
            tasks.put(DiscoverTask.class, null);
            return tasks;
        }

        @Override
        protected String getLogTag() {
            return "UpdateTaskHandler";
        }
    }

    /** The heater's hardware, firmware and application versions, as its 180A service reads them. */
    public static class DeviceInfo {

        /** The versions as numbers: "3.7" is 3.7f. */
        public class Version {

            public float getHardwareVersion() {
                // Parses the whole string, so "3.7" gives 3.7f and the default "0" gives 0f.
                return Float.parseFloat(hardware);
            }

            public float getFirmwareVersion() {
                return Float.parseFloat(firmware);
            }

            public float getApplicationVersion() {
                return Float.parseFloat(application);
            }
        }

        /** The firmware version's parts: "3.7" is 3, 7 and 0. */
        public class Revision {

            public int getMajor() {
                return part(0);
            }

            public int getMinor() {
                return part(1);
            }

            public int getRevision() {
                return part(2);
            }
        }

        private final String hardware;
        private final String firmware;
        private final String application;

        DeviceInfo(String hardware, String firmware, String application) {
            this.hardware = hardware;
            this.firmware = firmware;
            this.application = application;
        }

        public Version getVersion() {
            return new Version();
        }

        public Revision getFirmwareVersion() {
            return new Revision();
        }

        private int part(int index) {
            // Splits on a literal dot, escaped because split takes a regex; absent parts read as
            // 0, so "3.7" gives major 3, minor 7 and revision 0.
            String[] parts = firmware.split("\\.");
            return index < parts.length ? Integer.parseInt(parts[index]) : 0;
        }
    }

    /**
     * Zero versions until discovery completes and readDeviceInfo replaces them.
     */
    private DeviceInfo deviceInfo = new DeviceInfo("0", "0", "0");
    /**
     * 0 for a normal connection, 1 after enterOtaMode until setState(0).
     */
    private int mode;
    /**
     * The handler created for the current connection; null before any connection is set up.
     */
    private TaskContext tasks;

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /** The last signal strength in dBm; 10000 until one is read. */
    public int getRssi() {
        return getSignal().getRssi().getDbm();
    }

    /** While on, the signal strength is read once a second (message 1019 queues the read). */
    public void setRssiPolling(boolean polling) {
        rssiPolling = polling;
        // Clears any pending 1019 first, so repeated calls never leave two polling loops running
        // and turning polling off stops it at once.
        handler.removeMessages(1019);
        if (polling) {
            // Sends the first message immediately; onMessage keeps rescheduling it.
            handler.sendEmptyMessage(1019);
        }
    }

    /** Keeps the versions that the connection read; a heater with an update raises 10007. */
    private void readDeviceInfo(DiscoverCompatibilityTask task) {
        // Revisions from the device information read during discovery; deviceInfo is replaced
        // before hasUpdate is asked, which is passed this heater.
        deviceInfo = new DeviceInfo(task.getHardwareRevision(), task.getFirmwareRevision(),
                task.getSoftwareRevision());
        if (BleSupport.hasUpdate(this)) {
            notifyListener(10007, null);
        }
    }

    @Override
    protected void onMessage(Message msg) {
        if (msg.what == 1019 && rssiPolling) {
            // Schedules the next read a second later before the superclass handles this one; with
            // polling off no follow-up is sent and the loop ends.
            handler.sendEmptyMessageDelayed(1019, 1000);
        }
        super.onMessage(msg);
    }

    public LocalDevice getLocalDevice() {
        return this;
    }

    /** 1 while connected to the heater's update mode, else 0. */
    @Override
    public int getMode() {
        return mode;
    }

    /** The heater restarts in its update mode: the connection being made is to that mode. */
    public void enterOtaMode() {
        // Only sets the flag; it takes effect when the next connection builds its task handler.
        mode = 1;
    }

    @Override
    protected void setState(int state) {
        // The update mode holds for one connection.
        if (state == 0) {
            // Cleared before the superclass sees the state.
            mode = 0;
        }
        super.setState(state);
    }

    /** Updates from an update file of the app's assets row by row, from any other image by OAD. */
    public void startUpdate(Uri uri) {
        if ("file".equals(uri.getScheme()) && uri.getPath().startsWith("/android_asset/")) {
            addTask(new com.zalrirel.android.device.task.firmware.FirmwareUpdateTask(uri.getLastPathSegment()));
        } else {
            addTask(new com.zalrirel.android.ble.task.FirmwareUpdateTask(uri));
        }
    }

    public void cancelUpdate() {
        // Null before the first connection, when there is nothing to remove.
        if (tasks != null) {
            tasks.removeFirmwareUpdateTasks();
        }
    }

    public void reportError(int code) {
        // Raised with the same false flag as the settings errors above.
        notifyError(code, false);
    }
}
