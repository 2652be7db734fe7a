/*
 * Requests the preset configuration on the control service's preset value characteristic and waits
 * for an answer of the same type. getData then gives that answer's preset bytes.
 */
package com.zalrirel.android.ble.task2;

import com.zalrirel.android.ble.characteristic.value.PresetValueCharacteristic;
import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.ble.light.device.characteristic.ServiceIds;

/** Asks for the preset configuration (type 0xA0); the module answers with its bytes. */
public class GetPresetDataTask extends GattTask {

    @Override
    protected Characteristic createRequest() {
        PresetValueCharacteristic frame = (PresetValueCharacteristic) device.getProfile()
                .getService(ServiceIds.CONTROL_SERVICE).getCharacteristic(PresetValueCharacteristic.presetValueUuid);
        frame.setConfigurationRequest();
        return frame;
    }

    @Override
    protected boolean matchesResult(Characteristic result) {
        // 1 << 7 | 1 << 5 is 128 + 32 = 160, or 0xA0. Answers of other types, such as the
        // preset-in-use answer 0x20, are passed over.
        return super.matchesResult(result) && ((PresetValueCharacteristic) result).getType() == (1 << 7 | 1 << 5);
    }

    @Override
    protected int getErrorCode() {
        return 100216;
    }

    @Override
    protected String getTag() {
        return "GetPresetDataTask";
    }

    public byte[] getData() {
        return ((PresetValueCharacteristic) response).getPresetBytes();
    }
}
