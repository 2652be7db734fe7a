/*
 * Writes the control service's preset value characteristic with one of three operations: APPLY or
 * SAVE, which carry only a preset index, or SET, which carries an index and data bytes. The
 * operation is set through a constructor or one of the two setters and is read only when
 * createRequest builds the frame.
 */
package com.zalrirel.android.ble.task2;

import com.zalrirel.android.ble.task.CharacteristicWriteTask;
import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.ble.light.device.characteristic.ServiceIds;
import com.zalrirel.android.ble.characteristic.value.PresetValueCharacteristic;

public class WritePresetValueTask extends CharacteristicWriteTask {

    private PresetOperation operation;
    private int index;
    /**
     * Filled only by setData; setOperation leaves any earlier data in place.
     */
    private byte[] data;

    public enum PresetOperation {
        SAVE,
        APPLY,
        SET
    }

    @Override
    protected String getTag() {
        return "WritePresetValueTask";
    }

    public WritePresetValueTask(int index, byte[] data) {
        setData(index, data);
    }

    public WritePresetValueTask(PresetOperation operation, int index) {
        setOperation(operation, index);
    }

    public void setOperation(PresetOperation operation, int index) {
        this.operation = operation;
        this.index = index;
    }

    public void setData(int index, byte[] data) {
        operation = PresetOperation.SET;
        this.index = index;
        this.data = data;
    }

    @Override
    protected int getErrorCode() {
        return 100204;
    }

    @Override
    protected Characteristic createRequest() {
        PresetValueCharacteristic frame = (PresetValueCharacteristic) device.getProfile().getService(ServiceIds.CONTROL_SERVICE)
                .getCharacteristic(PresetValueCharacteristic.presetValueUuid);
        switch (operation) {
            case APPLY:
                frame.setApply(index);
                break;

            case SAVE:
                frame.setSave(index);
                break;

            case SET:
                frame.setIndexData(index, data);
                break;
        }
        return frame;
    }

    public PresetValueCharacteristic getFrame() {
        // The reply is exposed as a preset value frame; callers read its index and preset data.
        return (PresetValueCharacteristic) result;
    }
}
