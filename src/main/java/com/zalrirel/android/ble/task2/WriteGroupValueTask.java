/*
 * Builds the raw bytes of a group value frame at construction time and copies them into the device
 * profile's group value characteristic when the write runs. One constructor writes either a value
 * or a preset index for a group; the other writes arbitrary data for a group. getFrame casts the
 * write task's result to the group value type.
 */
package com.zalrirel.android.ble.task2;

import com.zalrirel.android.ble.task.CharacteristicWriteTask;
import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.ble.light.device.characteristic.ServiceIds;
import com.zalrirel.android.ble.characteristic.value.GroupValueCharacteristic;

public class WriteGroupValueTask extends CharacteristicWriteTask {

    private int groupIndex;
    /**
     * Raw frame bytes, prepared without touching the device, which is first used in createRequest.
     */
    private byte[] data;

    public enum GroupValueType {
        PRESET_INDEX,
        VALUE,
    }

    /**
     * With VALUE the int is the value for the group, and with PRESET_INDEX it is the preset index;
     * SaveAllGroupValuesTask passes 0 as a value.
     */
    public WriteGroupValueTask(int groupIndex, int index, GroupValueType type) {
        initFrame(groupIndex, index, type);
    }

    public WriteGroupValueTask(int groupIndex, byte[] data) {
        initData(groupIndex, data);
    }

    @Override
    protected String getTag() {
        return "WriteGroupValueTask";
    }

    private void initFrame(int groupIndex, int index, GroupValueType type) {
        this.groupIndex = groupIndex;
        GroupValueCharacteristic frame;
        switch (type) {
            case VALUE:
                frame = new GroupValueCharacteristic();
                frame.setGroupValue(groupIndex, index);
                break;

            case PRESET_INDEX:
                frame = new GroupValueCharacteristic();
                frame.setPresetIndex(groupIndex, index);
                break;
            default:
                return;
        }

        data = frame.getRawValue();
    }

    @Override
    protected int getErrorCode() {
        return 100209;
    }

    /**
     * Public, so the group and data can be replaced after construction and before the write
     * starts.
     */
    public void initData(int groupIndex, byte[] data) {
        this.groupIndex = groupIndex;
        GroupValueCharacteristic frame = new GroupValueCharacteristic();
        frame.setIndexData(groupIndex, data);
        this.data = frame.getRawValue();
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    @Override
    protected Characteristic createRequest() {
        GroupValueCharacteristic groupValueFrame = (GroupValueCharacteristic) device.getProfile().getService(ServiceIds.CONTROL_SERVICE)
                .getCharacteristic(GroupValueCharacteristic.groupValueUuid);
        // The characteristic obtained from the profile is filled with the prepared bytes rather
        // than a newly built frame being returned.
        groupValueFrame.setRawValue(data);
        return groupValueFrame;
    }

    public GroupValueCharacteristic getFrame() {
        return (GroupValueCharacteristic) result;
    }

}
