/*
 * Asks the module for the name of one channel or, through a subclass, one group. The request and
 * the awaited answer both carry kind and id, and only an answer matching both ends the task.
 * getResult then gives the answering frame.
 */
package com.zalrirel.android.ble.task2;

import com.zalrirel.android.ble.characteristic.value.ModuleFrame;
import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.ble.light.device.characteristic.ServiceIds;

/** Asks for one channel's name; the module answers with the kind, the index and the name. */
public class GetChannelNameTask extends GattTask {

    private final int kind;
    private final int id;

    public GetChannelNameTask(int id) {
        this(ModuleFrame.CHANNEL, id);
    }

    protected GetChannelNameTask(int kind, int id) {
        this.kind = kind;
        this.id = id;
    }

    @Override
    protected Characteristic createRequest() {
        ModuleFrame frame = (ModuleFrame) device.getProfile().getService(ServiceIds.CONTROL_SERVICE)
                .getCharacteristic(ModuleFrame.moduleNameUuid);
        // Kind and id go out in one value joined by bitwise OR, with no payload.
        frame.setData(kind | id, null);
        return frame;
    }

    @Override
    protected boolean matchesResult(Characteristic result) {
        // Passes over answers for any other kind or id, such as another channel's name arriving
        // first.
        return super.matchesResult(result) && ((ModuleFrame) result).getKind() == kind
                && ((ModuleFrame) result).getId() == id;
    }

    @Override
    protected int getErrorCode() {
        return 100210;
    }

    @Override
    protected String getTag() {
        return "GetChannelNameTask";
    }

    public ModuleFrame getResult() {
        return (ModuleFrame) response;
    }
}
