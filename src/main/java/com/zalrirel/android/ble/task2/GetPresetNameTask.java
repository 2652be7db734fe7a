/*
 * Builds a name request for one preset id on the control service's preset-name characteristic. It
 * accepts a reply only when the base check passes and the reply carries that same id. getResult
 * then hands back the matched reply as a PresetFrame.
 */
package com.zalrirel.android.ble.task2;

import com.zalrirel.android.ble.characteristic.value.PresetFrame;
import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.ble.light.device.characteristic.ServiceIds;

/** Asks for one preset's name; the module answers with the index and the name. */
public class GetPresetNameTask extends GattTask {

    private final int id;

    public GetPresetNameTask(int id) {
        this.id = id;
    }

    @Override
    protected Characteristic createRequest() {
        PresetFrame frame = (PresetFrame) device.getProfile().getService(ServiceIds.CONTROL_SERVICE)
                .getCharacteristic(PresetFrame.presetNameUuid);
        frame.setData(id, null);
        return frame;
    }

    @Override
    protected boolean matchesResult(Characteristic result) {
        // The && short-circuits, so the cast to PresetFrame runs only after the base check has
        // accepted the result; a request for id 3 rejects a reply carrying id 2.
        return super.matchesResult(result) && ((PresetFrame) result).getId() == id;
    }

    @Override
    protected int getErrorCode() {
        return 100206;
    }

    @Override
    protected String getTag() {
        return "GetPresetNameTask";
    }

    public PresetFrame getResult() {
        // Returns the base class's response field cast to PresetFrame.
        return (PresetFrame) response;
    }
}
