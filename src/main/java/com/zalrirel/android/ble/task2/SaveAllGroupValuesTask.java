/*
 * Saves the values of a list of group entries to the device through a fixed sequence of phases. In
 * order, the phases save the presets of entries that have values, write value 0 to groups that are
 * on, write every entry's group value data, write value 0 again for entries with values, write
 * their preset indexes, clear the channel bits of modules that are on, and read all channels back.
 * A single entryIndex walks the entry list within each phase and is reset to 0 before the next
 * phase. onComplete dispatches on the State code of the finished sub-task, advances entryIndex and
 * re-enters the same phase's step method. Saved preset data and written group data go into two
 * sparse arrays, and the final channel reading goes into value.
 */
package com.zalrirel.android.ble.task2;

import android.util.SparseArray;

import com.zalrirel.android.ble.task.CompositeTask;
import com.zalrirel.android.ble.light.device.DeviceModule;
import com.zalrirel.android.ble.characteristic.value.ChannelValueCharacteristic;
import com.zalrirel.android.util.Logger;

import java.util.Arrays;
import java.util.List;

public class SaveAllGroupValuesTask extends CompositeTask {

    /**
     * Set through setEntries, which must be called before start; a null list fails in the first
     * step.
     */
    private List<DeviceModule.Group.GroupEntry> entries;
    /**
     * Shared cursor for all phases; each step method leaves it at 0 when it hands over to the next
     * phase.
     */
    private int entryIndex;
    /**
     * Used as the value count when saving presets and to size the final channel read.
     */
    private int channelCount;
    private ChannelValueCharacteristic value;
    /**
     * Written group data keyed by group index, filled in the WRITE_GROUP phase.
     */
    private SparseArray<byte[]> valuesByIndex = new SparseArray<>();
    /**
     * Saved preset data keyed by preset index, filled in the SAVE_PRESET_VALUE phase.
     */
    private SparseArray<byte[]> presetValuesByIndex = new SparseArray<>();

    @Override
    protected String getTag() {
        return "SaveAllGroupValuesTask";
    }

    @Override
    public void start() {
        stepSavePresetValues();
    }

    @Override
    public void onProgress(int errorCode) {
        listener.onProgress(errorCode);
    }

    public void setEntries(List<DeviceModule.Group.GroupEntry> entries, int channelCount) {
        this.entries = entries;
        this.channelCount = channelCount;
    }

    @Override
    public void onComplete() {
        switch (state) {
            case State.SAVE_PRESET_VALUE:
                if (subTask instanceof SavePresetValueTask) {
                    presetValuesByIndex.put(((SavePresetValueTask) subTask).getPresetIndex(),
                            ((SavePresetValueTask) subTask).getValue().getPresetData());
                }

                // Advance before re-entering the step so the finished entry is not processed
                // again.
                entryIndex++;
                stepSavePresetValues();
                break;

            case State.WRITE_MODULE:
                entryIndex++;
                stepWriteModuleValues();
                break;

            case State.WRITE_GROUP:
                if (subTask instanceof WriteGroupValueTask) {
                    valuesByIndex.put(((WriteGroupValueTask) subTask).getGroupIndex(),
                            ((WriteGroupValueTask) subTask).getFrame().getGroupData());
                }

                entryIndex++;
                stepWriteGroupValues();
                break;

            case State.WRITE_CHANNEL:
                entryIndex++;
                stepWriteChannelValues();
                break;

            case State.WRITE_PRESET_INDEX:
                entryIndex++;
                stepWritePresetIndexes();
                break;

            case State.SHUTDOWN:
                // Shutdown has no per-entry loop, so entryIndex is left as it is before the read.
                stepReadChannelValues();
                break;

            case State.READ_CHANNEL:
                value = ((GetChannelValueTask) subTask).getResult();
                listener.onComplete();
                break;
        }
    }

    private void stepSavePresetValues() {
        // Skips entries with no values; for value counts [0, 2, 0, 1], presets are saved for
        // entries 1 and 3 only.
        while (entryIndex < entries.size()) {
            DeviceModule.Group.GroupEntry entry = entries.get(entryIndex);
            if (entry.values.size() == 0) {
                entryIndex++;
                continue;
            }

            break;
        }

        if (entryIndex < entries.size()) {
            DeviceModule.Group.GroupEntry entry = entries.get(entryIndex);
            executeSubTask(new SavePresetValueTask(entry.preset.getIndex(), channelCount),
                    State.SAVE_PRESET_VALUE);
            return;
        }

        // Reset so the next phase scans the list from its start.
        entryIndex = 0;
        stepWriteModuleValues();
    }

    private void stepWriteModuleValues() {
        while (entryIndex < entries.size()) {
            // Only groups reported as on get value 0 written in this phase.
            if (!entries.get(entryIndex).group.isOn()) {
                entryIndex++;
                continue;
            }

            break;
        }

        if (entryIndex < entries.size()) {
            DeviceModule.Group.GroupEntry entry = entries.get(entryIndex);
            executeSubTask(new WriteGroupValueTask(entry.group.getIndex(), 0,
                    WriteGroupValueTask.GroupValueType.VALUE), State.WRITE_MODULE);
            return;
        }

        entryIndex = 0;
        stepWriteGroupValues();
    }

    private void stepWriteGroupValues() {
        // Unlike the other phases, no entry is skipped here.
        if (entryIndex < entries.size()) {
            DeviceModule.Group.GroupEntry entry = entries.get(entryIndex);
            executeSubTask(new WriteGroupValueTask(entry.getGroupIndex(), entry.getValueData()),
                    State.WRITE_GROUP);
            return;
        }

        entryIndex = 0;
        stepWriteChannelValues();
    }

    private void stepWriteChannelValues() {
        while (entryIndex < entries.size()) {
            DeviceModule.Group.GroupEntry entry = entries.get(entryIndex);
            if (entry.values.size() == 0) {
                entryIndex++;
                continue;
            }

            break;
        }

        if (entryIndex < entries.size()) {
            DeviceModule.Group.GroupEntry entry = entries.get(entryIndex);
            executeSubTask(new WriteGroupValueTask(entry.group.getIndex(), 0,
                    WriteGroupValueTask.GroupValueType.VALUE),
                    State.WRITE_CHANNEL);
            return;
        }

        entryIndex = 0;
        stepWritePresetIndexes();
    }

    private void stepWritePresetIndexes() {
        while (entryIndex < entries.size()) {
            DeviceModule.Group.GroupEntry entry = entries.get(entryIndex);
            if (entry.values.size() == 0) {
                entryIndex++;
                continue;
            }

            break;
        }

        if (entryIndex < entries.size()) {
            DeviceModule.Group.GroupEntry entry = entries.get(entryIndex);
            executeSubTask(new WriteGroupValueTask(entry.group.getIndex(), entry.preset.getIndex(),
                    WriteGroupValueTask.GroupValueType.PRESET_INDEX),
                    State.WRITE_PRESET_INDEX);
            return;
        }

        entryIndex = 0;
        stepShutdownModules();
    }

    private void stepShutdownModules() {
        byte[] data = ((DeviceModule) device).getChannelValues();
        // A copy is edited so that the device's own channel values array is not modified.
        byte[] buffer = Arrays.copyOf(data, data.length);

        boolean empty = true;

        int maxIndex = -1;
        for (DeviceModule.Group.GroupEntry entry : entries) {
            // Entries with no module, or whose module is off, leave their channel bit unchanged.
            if (entry.module == null || !entry.module.isOn()) {
                continue;
            }

            //通道特征
            if (entry.module instanceof DeviceModule.ChannelFeature) {
                DeviceModule.ChannelFeature feature = (DeviceModule.ChannelFeature) entry.module;
                // Clears one bit: for byte index 1 and bit index 3 the mask is ~0x08, so a byte
                // 0x0F becomes 0x07. The byte index must lie within the device's channel values
                // array.
                buffer[feature.getByteIndex()] &= ~(1 << feature.getBitIndex());
                if (feature.getByteIndex() > maxIndex) {
                    maxIndex = feature.getByteIndex();
                }

                empty = false;
            } else {
                Logger.warn(getTag(), "do not support shut down " + entry.module);
            }
        }

        if (!empty) {
            SetChannelValueTask task = new SetChannelValueTask();
            // Only bytes 0 through maxIndex are sent, starting at channel 0. With features in
            // bytes 0 and 2 that is three bytes, including the unchanged byte 1.
            task.setChannelBytes(0, Arrays.copyOf(buffer, maxIndex + 1));
            executeSubTask(task, State.SHUTDOWN);
            return;
        }

        // When no entry clears a bit, the write is skipped and the read follows directly; this
        // also covers an empty entry list.
        stepReadChannelValues();
    }

    private void stepReadChannelValues() {
        GetChannelValueTask task = new GetChannelValueTask();
        // Reads channels 0 through channelCount-1; a channelCount of 0 gives the range 0 to -1.
        task.setRange(0, channelCount - 1);
        executeSubTask(task, State.READ_CHANNEL);
    }

    public SparseArray<byte[]> getValuesByIndex() {
        return valuesByIndex;
    }

    public SparseArray<byte[]> getPresetValuesByIndex() {
        return presetValuesByIndex;
    }

    public ChannelValueCharacteristic getValue() {
        return value;
    }

    /**
     * Step codes passed with each sub-task and matched in onComplete, listed in run order.
     */
    static class State {
        private static final int SAVE_PRESET_VALUE = 0;
        private static final int WRITE_MODULE = 1;
        private static final int WRITE_GROUP = 2;
        private static final int WRITE_CHANNEL = 3;
        private static final int WRITE_PRESET_INDEX = 4;
        private static final int SHUTDOWN = 5;
        private static final int READ_CHANNEL = 6;
    }
}
