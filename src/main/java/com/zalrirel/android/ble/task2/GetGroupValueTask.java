/*
 * Requests one group's data over the control service's group value characteristic. It then waits
 * for the answer that carries the same group index.
 */
package com.zalrirel.android.ble.task2;

import com.zalrirel.android.ble.characteristic.value.GroupValueCharacteristic;
import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.ble.light.device.characteristic.ServiceIds;

/** Asks for one group's data; the module answers with the group index and the data. */
public class GetGroupValueTask extends GattTask {

    private final int groupId;

    public GetGroupValueTask(int groupId) {
        this.groupId = groupId;
    }

    @Override
    protected Characteristic createRequest() {
        GroupValueCharacteristic frame = (GroupValueCharacteristic) device.getProfile()
                .getService(ServiceIds.CONTROL_SERVICE).getCharacteristic(GroupValueCharacteristic.groupValueUuid);
        // The request is only the group index, in a single byte.
        frame.setSingleByte(groupId);
        return frame;
    }

    @Override
    protected boolean matchesResult(Characteristic result) {
        // Answers for other groups do not end this task, so each group request takes only its own
        // reply.
        return super.matchesResult(result) && ((GroupValueCharacteristic) result).getIndex() == groupId;
    }

    @Override
    protected int getErrorCode() {
        return 100212;
    }

    @Override
    protected String getTag() {
        return "GetGroupValueTask";
    }

    /**
     * The matching answer, cast back to its characteristic type.
     */
    public GroupValueCharacteristic getResult() {
        return (GroupValueCharacteristic) response;
    }
}
