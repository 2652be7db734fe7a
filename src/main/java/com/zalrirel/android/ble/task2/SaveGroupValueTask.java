/*
 * Saves one group entry on the device, following one of two paths chosen by whether the entry has
 * values. With values, it saves the entry's preset if there is one, writes the group value data
 * and sets the module's channel values when the module is on. Then, only when a preset exists, it
 * turns the group off and back on, keeping the channel reading from the on step. Without values,
 * it turns the group off, keeps that channel reading and then writes the group value data. Steps
 * that do not apply are skipped by setting state and calling onComplete directly, so each State
 * case can be entered with or without a sub-task having run.
 */
package com.zalrirel.android.ble.task2;

import com.zalrirel.android.ble.task.CompositeTask;
import com.zalrirel.android.ble.light.device.DeviceModule;
import com.zalrirel.android.ble.characteristic.value.ChannelValueCharacteristic;
import com.zalrirel.android.ble.characteristic.value.GroupValueCharacteristic;
import com.zalrirel.android.ble.characteristic.value.PresetValueCharacteristic;

public class SaveGroupValueTask extends CompositeTask {

    private DeviceModule.Group.GroupEntry entry;
    private DeviceModule.PresetSelection preset;
    private DeviceModule.DeviceFeature module;
    /**
     * Computed once in setEntry from the entry's value count; start chooses the path from it.
     */
    private boolean hasValues;
    private int channelCount;
    private GroupValueCharacteristic value;
    private PresetValueCharacteristic presetValue;
    private ChannelValueCharacteristic channelValues;

    @Override
    protected String getTag() {
        return "SaveGroupValueTask";
    }

    @Override
    public void start() {
        if (hasValues) {
            if (preset != null) {
                savePresetValue(State.STATE_START);
            } else {
                // With no preset, the START case runs directly; subTask is then not a
                // SavePresetValueTask, so presetValue stays null.
                state = State.STATE_START;
                onComplete();
            }
        } else {
            // With no values, the group is turned off first and the remaining steps run from
            // STATE_GET_CHANNEL_VALUES.
            changeGroupOff(State.STATE_GET_CHANNEL_VALUES);
        }
    }

    @Override
    public void onProgress(int errorCode) {
        listener.onProgress(errorCode);
    }

    /**
     * The channel count passed in by setEntry doubles as the preset's value count here.
     */
    private void savePresetValue(int state) {
        executeSubTask(new SavePresetValueTask(preset.getIndex(), channelCount), state);
    }

    /**
     * The on/off data comes from the entry and is sent together with channelCount.
     */
    private void changeGroupOff(int state) {
        ChangeGroupOnOffTask task = new ChangeGroupOnOffTask();
        task.setParams(entry.getOnOffData(false), channelCount);
        executeSubTask(task, state);
    }

    private void changeGroupOn(int state) {
        ChangeGroupOnOffTask task = new ChangeGroupOnOffTask();
        task.setParams(entry.getOnOffData(true), channelCount);
        executeSubTask(task, state);
    }

    private void writeGroupValue(int state) {
        executeSubTask(new WriteGroupValueTask(entry.getGroupIndex(), entry.getValueData()), state);
    }

    private void setChannelValues(int state) {
        SetChannelValueTask task = new SetChannelValueTask();

        // Only channel modules are supported. Any other module type throws from within onComplete,
        // which calls this only when the module is non-null and on.
        if (module instanceof DeviceModule.ChannelFeature) {
            DeviceModule.ChannelFeature.ModuleValues values = ((DeviceModule.ChannelFeature) module).getModuleValues();

            task.setChannelBytes(values.getStartChannel(), values.getValues());
        } else {
            throw new RuntimeException("unsupported module " + module);
        }

        executeSubTask(task, state);
    }

    /**
     * Must be called before start. It caches the preset and module and decides hasValues here, so
     * later changes to the entry's values list are not seen.
     */
    public void setEntry(DeviceModule.Group.GroupEntry entry, int channelCount) {
        this.entry = entry;
        preset = entry.preset;
        module = entry.module;
        this.channelCount = channelCount;
        hasValues = this.entry.values.size() > 0;
    }

    @Override
    public void onComplete() {
        switch (state) {
            case State.STATE_START:
                if (subTask instanceof SavePresetValueTask) {
                    presetValue = ((SavePresetValueTask) subTask).getValue();
                }
                writeGroupValue(State.STATE_WRITE_MODULE);
                break;

            case State.STATE_WRITE_MODULE:
                value = ((WriteGroupValueTask) subTask).getFrame();
                // A module that is null or off skips the channel write and goes straight to the
                // toggle decision.
                if (module != null && module.isOn()) {
                    setChannelValues(State.STATE_CHANGE_GROUP_OFF);
                    break;
                }

                state = State.STATE_CHANGE_GROUP_OFF;
                onComplete();
                break;

            case State.STATE_CHANGE_GROUP_OFF:
                // The off/on toggle runs only when the entry has a preset; otherwise the task
                // finishes with channelValues unset.
                if (preset != null) {
                    changeGroupOff(State.STATE_CHANGE_GROUP_ON);
                    break;
                }

                state = State.STATE_FINISH;
                onComplete();
                break;


            // Turns the group back on after the off write; the result of this step is read in
            // STATE_FINISH.
            case State.STATE_CHANGE_GROUP_ON:
                changeGroupOn(State.STATE_FINISH);
                break;

            case State.STATE_FINISH:
                // When reached directly from CHANGE_GROUP_OFF without a preset, subTask is not an
                // on/off task, so channelValues stays null.
                if (subTask instanceof ChangeGroupOnOffTask) {
                    channelValues = ((ChangeGroupOnOffTask) subTask).getResult();
                }
                listener.onComplete();
                break;


            case State.STATE_GET_CHANNEL_VALUES:
                // On the no-values path the reading from the off step is kept, whereas the values
                // path keeps the reading from the on step.
                channelValues = ((ChangeGroupOnOffTask) subTask).getResult();
                writeGroupValue(State.STATE_FINISH_NO_VALUES);
                break;

            case State.STATE_FINISH_NO_VALUES:
                value = ((WriteGroupValueTask) subTask).getFrame();
                listener.onComplete();
                break;
        }
    }

    public GroupValueCharacteristic getValue() {
        return value;
    }

    public PresetValueCharacteristic getPresetValue() {
        return presetValue;
    }

    public ChannelValueCharacteristic getChannelValues() {
        return channelValues;
    }

    /**
     * Codes 0 to 4 form the path for entries with values, and 10 to 11 the path without;
     * onComplete dispatches on them.
     */
    static class State {
        private static final int STATE_START = 0;
        private static final int STATE_WRITE_MODULE = 1;
        private static final int STATE_CHANGE_GROUP_OFF = 2;
        private static final int STATE_CHANGE_GROUP_ON = 3;
        private static final int STATE_FINISH = 4;

        private static final int STATE_GET_CHANNEL_VALUES = 10;
        private static final int STATE_FINISH_NO_VALUES = 11;
    }

}
