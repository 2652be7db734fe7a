/*
 * Writes a preset's name through the preset-name characteristic that GetPresetNameTask reads. Both
 * tasks make the same setData call; this one passes a name where the read passes null. Completion
 * is left to the write base class, and getResult casts its result.
 */
package com.zalrirel.android.ble.task2;

import com.zalrirel.android.ble.characteristic.value.PresetFrame;
import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.ble.light.device.characteristic.ServiceIds;
import com.zalrirel.android.ble.task.CharacteristicWriteTask;

/** Writes one preset's name. */
public class WritePresetNameTask extends CharacteristicWriteTask {

    private final int index;
    private final String name;

    public WritePresetNameTask(int index, String name) {
        this.index = index;
        this.name = name;
    }

    @Override
    protected Characteristic createRequest() {
        PresetFrame frame = (PresetFrame) device.getProfile().getService(ServiceIds.CONTROL_SERVICE)
                .getCharacteristic(PresetFrame.presetNameUuid);
        // The index is passed as given, unlike WriteModuleNameTask, which ORs a MODULE flag into
        // it.
        frame.setData(index, name);
        return frame;
    }

    @Override
    protected int getErrorCode() {
        return 100207;
    }

    @Override
    protected String getTag() {
        return "WritePresetNameTask";
    }

    public PresetFrame getResult() {
        // Reads result, the write base class's field, where GetPresetNameTask reads response.
        return (PresetFrame) result;
    }
}
