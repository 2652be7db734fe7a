/*
 * Runs each controller-module task on a Heater connected through HeaterService. It checks the
 * task's result against what the StandInModule then stores in its channels, groups, presets,
 * timers, names and sensors. Setup waits until the service lists a device in state 3, then lets
 * more time pass. The run helper queues one task and passes 1000, so tasks run in the order a test
 * issues them and results are read after each one. Channel arrays are Heater.CHANNEL_COUNT bytes
 * long and zero unless a test sets them.
 */
package com.zalrirel.android.ble.task2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.util.SparseArray;

import com.zalrirel.android.a.a.b.engineer.DeviceSecurity;
import com.zalrirel.android.app.heater.service.HeaterService;
import com.zalrirel.android.ble.characteristic.value.ModuleFrame;
import com.zalrirel.android.ble.light.device.DeviceModule;
import com.zalrirel.android.ble.light.device.characteristic.TimerCharacteristic;
import com.zalrirel.android.ble.model.heater.Heater;
import com.zalrirel.android.ble.task.OadTask;
import com.zalrirel.android.standin.StandInHeater;
import com.zalrirel.android.standin.StandInModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The controller module's operations, each added to a connected heater's queue, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ModuleTasksTest {

    private StandInModule module;
    private Heater heater;

    /** The swing relay as a module: bit 0 of its channel, switched on. */
    private final DeviceModule.ChannelFeature swing = new DeviceModule.ChannelFeature() {
        @Override
        public int getIndex() {
            return 0;
        }

        @Override
        public boolean isOn() {
            return true;
        }

        @Override
        public int getByteIndex() {
            return Heater.CHANNEL_SWING;
        }

        @Override
        public int getBitIndex() {
            return 0;
        }

        @Override
        public ModuleValues getModuleValues() {
            return new ModuleValues(Heater.CHANNEL_SWING, new byte[] {1});
        }
    };

    @Before
    public void connect() {
        StandInHeater standIn = new StandInHeater("00:11:22:33:44:02", "Heater 2");
        module = standIn.getModule();
        standIn.setPassword("1234");
        DeviceSecurity.savePassword(RuntimeEnvironment.getApplication(), standIn.getAddress(), "1234");
        HeaterService service = Robolectric.buildService(HeaterService.class).create().get();
        service.startScan();
        // Checks for an empty list first, so iterator().next() is only called once a device
        // exists.
        for (int i = 0; i < 100 && (service.getDevices().isEmpty() || service.getDevices().iterator().next().getState() != 3); i++) {
            StandInHeater.pass(200);
        }
        heater = (Heater) service.getDevices().iterator().next();
        StandInHeater.pass(1000);
    }

    /**
     * Returns the same task type, so a test can queue a task and read its result in one
     * expression, e.g. run(task).getData().
     */
    private <T extends OadTask> T run(T task) {
        heater.addTask(task);
        StandInHeater.pass(1000);
        return task;
    }

    /**
     * Stores group data that lists the channel numbers, one per byte, and returns a matching Group
     * marked true. For example, group(0, 2, 3) stores {2, 3} for group 0, with Channel objects for
     * 2 and 3.
     */
    private DeviceModule.Group group(int index, int... channels) {
        byte[] data = new byte[channels.length];
        DeviceModule.Channel[] features = new DeviceModule.Channel[channels.length];
        for (int i = 0; i < channels.length; i++) {
            data[i] = (byte) channels[i];
            features[i] = new DeviceModule.Channel(channels[i]);
        }
        run(new WriteGroupValueTask(index, data));
        return new DeviceModule.Group(index, List.of(features), true);
    }

    /**
     * Fills the first values.length bytes and leaves the rest zero. For example, channels(0, 0,
     * 40, 40) sets channels 2 and 3 to 40, and the byte cast keeps the low eight bits.
     */
    private byte[] channels(int... values) {
        byte[] bytes = new byte[Heater.CHANNEL_COUNT];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    @Test
    public void cancellingThePresetInUseSwitchesEveryChannelOff() {
        module.setChannel(Heater.CHANNEL_POWER, 50);
        module.setChannel(Heater.CHANNEL_LED, 200);
        CancelPresetInUseTask task = new CancelPresetInUseTask();
        task.setChannelCount(Heater.CHANNEL_COUNT);
        // The task is expected to send an all-zero frame and clear the channels set above.
        assertArrayEquals(new byte[Heater.CHANNEL_COUNT], run(task).getData());
        assertEquals(0, module.getChannel(Heater.CHANNEL_POWER));
        assertEquals(0, module.getChannel(Heater.CHANNEL_LED));
    }

    @Test
    public void coldWarmLedChannelsAreWritten() {
        ChangeColdWarmLedTask task = run(new ChangeColdWarmLedTask(
                new DeviceModule.ColdWarmLed.ColdWarmValues(Heater.CHANNEL_LED, new byte[] {10, 20})));
        assertArrayEquals(new byte[] {10, 20}, task.getResult().getChannelData());
        // The pair fills CHANNEL_LED and the channel after it, which is expected to hold 20.
        assertEquals(20, module.getChannel(Heater.CHANNEL_LED + 1));
    }

    @Test
    public void groupDataIsWrittenAndRead() {
        group(0, 2, 3);
        group(1, 4);
        GetGroupValuesTask task = new GetGroupValuesTask();
        task.addGroupIds(List.of(0, 1));
        // Keyed by group id, each entry holding the channel numbers that group() wrote.
        SparseArray<byte[]> values = run(task).getValues();
        assertArrayEquals(new byte[] {2, 3}, values.get(0));
        assertArrayEquals(new byte[] {4}, values.get(1));
    }

    @Test
    public void aGroupsChannelsGetOneValueAndTheChannelsBetweenKeepTheirs() {
        module.setChannel(3, 7);
        ChangeGroupChannelValueTask task = new ChangeGroupChannelValueTask();
        task.setRequest(new DeviceModule.Group.ChannelValue(new DeviceModule.Group(0,
                List.of(new DeviceModule.Channel(2), new DeviceModule.Channel(4)), false), 99), Heater.CHANNEL_COUNT);
        // Expected: 99 at indexes 2 and 4, the 7 kept at index 3, and 0 everywhere else.
        assertArrayEquals(channels(0, 0, 99, 7, 99), run(task).getResult().getChannelData());
    }

    @Test
    public void aGroupValueSetsTheGroupsChannels() {
        ChangeGroupValueTask task = new ChangeGroupValueTask();
        task.setParams(new DeviceModule.Group.Value(group(0, 2, 3), 40), Heater.CHANNEL_COUNT);
        // Group 0 covers channels 2 and 3, so only indexes 2 and 3 take the 40.
        assertArrayEquals(channels(0, 0, 40, 40), run(task).getResult().getChannelData());
    }

    @Test
    public void presetsAreSetAndTheConfigurationShowsTheOneInUse() {
        SparseArray<byte[]> presets = new SparseArray<>();
        presets.put(2, new byte[] {1, 0, 0, 11, 12, 0, 0, 0, 0, 0});
        SetPresetValuesTask set = new SetPresetValuesTask();
        set.setValues(presets);
        // Preset 2's ten bytes come back from the task and sit in the module unchanged. After
        // applying it, the configuration is expected to report preset id 2, with a 1 at byte 2 of
        // its data.
        assertArrayEquals(presets.get(2), run(set).getSavedValues().get(2));
        assertArrayEquals(presets.get(2), module.getPreset(2));
        ApplyPresetValueTask apply = new ApplyPresetValueTask();
        apply.setPreset(2, Heater.CHANNEL_COUNT);
        run(apply);
        PresetConfiguration config = run(new GetPresetConfigurationTask()).getConfig();
        assertEquals(2, config.getPresetId());
        assertArrayEquals(new byte[] {0, 0, 1, 0, 0, 0, 0, 0}, config.getData());
    }

    @Test
    public void aGroupIsSwitchedOnWithItsPresetAndOff() {
        SparseArray<byte[]> presets = new SparseArray<>();
        presets.put(1, new byte[] {1, 0, 0, 11, 12, 0, 0, 0, 0, 0});
        SetPresetValuesTask set = new SetPresetValuesTask();
        set.setValues(presets);
        run(set);
        DeviceModule.Group group = group(0, 2, 3);
        ChangeGroupOnOffTask on = new ChangeGroupOnOffTask();
        // The supplier gives preset id 1. Switching on is expected to put 11 and 12 (bytes 3 and 4
        // of that preset) into channels 2 and 3, and switching off to leave every channel 0.
        on.setParams(new DeviceModule.Group.OnOff(group, () -> 1, true), Heater.CHANNEL_COUNT);
        assertArrayEquals(channels(0, 0, 11, 12), run(on).getResult().getChannelData());
        ChangeGroupOnOffTask off = new ChangeGroupOnOffTask();
        off.setParams(new DeviceModule.Group.OnOff(group, () -> 1, false), Heater.CHANNEL_COUNT);
        assertArrayEquals(channels(), run(off).getResult().getChannelData());
    }

    @Test
    public void savingAGroupKeepsItsChannelsInThePresetAndRunsItsModule() {
        module.setChannel(2, 30);
        module.setChannel(3, 40);
        SaveGroupValueTask task = new SaveGroupValueTask();
        task.setEntry(new DeviceModule.Group.GroupEntry(new DeviceModule.Group(0, List.of(), false),
                List.of(2, 3), () -> 1, swing), Heater.CHANNEL_COUNT);
        run(task);
        assertArrayEquals(new byte[] {2, 3}, module.getGroup(0));
        // Channels 2 and 3, at 30 and 40, are expected in preset 1 at bytes 3 and 4, and group 0
        // is stored as {2, 3}. The returned channel data also carries swing's 1 at index 1.
        assertArrayEquals(new byte[] {1, 0, 0, 30, 40, 0, 0, 0, 0, 0}, module.getPreset(1));
        assertArrayEquals(channels(0, 1, 30, 40), task.getChannelValues().getChannelData());
    }

    @Test
    public void savingAllGroupsStoresThemAndShutsTheirModulesDown() {
        // Swing is switched on first, so the save has a running module to shut down.
        heater.setSwingOn(true);
        StandInHeater.pass(1000);
        module.setChannel(2, 30);
        SaveAllGroupValuesTask task = new SaveAllGroupValuesTask();
        task.setEntries(List.of(new DeviceModule.Group.GroupEntry(new DeviceModule.Group(0, List.of(), true),
                List.of(2, 3), () -> 1, swing)), Heater.CHANNEL_COUNT);
        run(task);
        assertArrayEquals(new byte[] {2, 3}, task.getValuesByIndex().get(0));
        assertArrayEquals(new byte[] {1, 0, 1, 30, 0, 0, 0, 0, 0, 0}, task.getPresetValuesByIndex().get(1));
        // Only channel 2's 30 remains, and index 1 is 0 after the shutdown.
        assertArrayEquals(channels(0, 0, 30), task.getValue().getChannelData());
        assertArrayEquals(new byte[] {2, 3}, module.getGroup(0));
    }

    @Test
    public void aModuleTimerIsWrittenAndTheTimersRead() {
        TimerCharacteristic timer = new TimerCharacteristic();
        // Writes three bytes to timer slot 2. Reading slots 2 and 3 then gives those bytes for 2
        // and an empty array for the unwritten 3.
        timer.setData(2, new byte[] {1, 7, 30});
        ChangeTimerTask change = new ChangeTimerTask();
        change.setParams(new DeviceModule.TimerSetting(timer));
        assertArrayEquals(new byte[] {1, 7, 30}, run(change).getResult().getData());
        assertArrayEquals(new byte[] {1, 7, 30}, module.getModuleTimer(2));
        GetTimerValuesTask read = new GetTimerValuesTask();
        read.addTimerIndexes(List.of(2, 3));
        SparseArray<byte[]> values = run(read).getValuesByIndex();
        assertArrayEquals(new byte[] {1, 7, 30}, values.get(2));
        assertArrayEquals(new byte[0], values.get(3));
    }

    @Test
    public void channelAndGroupNamesAreRead() {
        GetChannelNamesTask channels = new GetChannelNamesTask();
        channels.addChannelIds(List.of(0, 8));
        GetGroupNamesTask groups = new GetGroupNamesTask();
        groups.addGroupIds(List.of(1));
        // Queued without its own pass. The pass inside run(groups) gives both queued tasks time to
        // finish.
        heater.addTask(channels);
        run(groups);
        assertEquals("channel 1", channels.getNames().get(0));
        assertEquals("channel 9", channels.getNames().get(8));
        assertEquals("group 2", groups.getNames().get(1));
    }

    @Test
    public void aModuleIsRenamed() {
        RenameModuleTask task = new RenameModuleTask();
        task.setModule(new DeviceModule.Module.ModuleHolder((DeviceModule.Module) () -> 3, "Fan"));
        assertEquals("Fan", run(task).getResult().getName());
        assertEquals("Fan", module.getModuleName(ModuleFrame.MODULE, 3));
    }

    @Test
    public void sensorReadingsAreReadForTheirRange() {
        module.setSensor(1, 21);
        module.setSensor(2, 45);
        GetSensorDataTask task = new GetSensorDataTask();
        task.setIndexRange(1, 2);
        // The raw value starts with the range's ends, 1 and 2, followed by one reading for each
        // index, 21 and 45.
        assertArrayEquals(new byte[] {1, 2, 21, 45}, run(task).getSensorData().getRawValue());
    }
}
