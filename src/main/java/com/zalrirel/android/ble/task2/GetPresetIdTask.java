/*
 * Requests the preset in use on the preset value characteristic. Only an answer of type 0x20
 * completes the task, and getPresetId reads the index from that answer.
 */
package com.zalrirel.android.ble.task2;

import com.zalrirel.android.ble.characteristic.value.PresetValueCharacteristic;
import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.ble.light.device.characteristic.ServiceIds;

/**
 * Asks for the preset in use (type 0x20); the module answers with its index, 0xFF (read as 31)
 * when there is none.
 */
public class GetPresetIdTask extends GattTask {

    @Override
    protected Characteristic createRequest() {
        PresetValueCharacteristic frame = (PresetValueCharacteristic) device.getProfile()
                .getService(ServiceIds.CONTROL_SERVICE).getCharacteristic(PresetValueCharacteristic.presetValueUuid);
        frame.setPresetInUseRequest();
        return frame;
    }

    @Override
    protected boolean matchesResult(Characteristic result) {
        // 1 << 5 is 32, or 0x20. The exact equality is what tells this answer from the
        // configuration answer 0xA0, whose type also has bit 5 set.
        return super.matchesResult(result) && ((PresetValueCharacteristic) result).getType() == 1 << 5;
    }

    @Override
    protected int getErrorCode() {
        return 100208;
    }

    @Override
    protected String getTag() {
        return "GetPresetIdTask";
    }

    public int getPresetId() {
        return ((PresetValueCharacteristic) response).getIndex();
    }
}
