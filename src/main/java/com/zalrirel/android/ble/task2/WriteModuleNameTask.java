/*
 * Writes a module name to the control service's module-name characteristic. The index and name are
 * set through setData rather than the constructor, so one task object can be filled after it is
 * created. getResult returns the write base class's result cast to ModuleFrame.
 */
package com.zalrirel.android.ble.task2;

import com.zalrirel.android.ble.characteristic.value.ModuleFrame;
import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.ble.light.device.characteristic.ServiceIds;
import com.zalrirel.android.ble.task.CharacteristicWriteTask;

/** Writes one module's name. */
public class WriteModuleNameTask extends CharacteristicWriteTask {

    /**
     * Until setData is called, index is 0 and name is null, and createRequest sends those
     * defaults.
     */
    private int index;
    private String name;

    public void setData(int index, String name) {
        this.index = index;
        this.name = name;
    }

    @Override
    protected Characteristic createRequest() {
        ModuleFrame frame = (ModuleFrame) device.getProfile().getService(ServiceIds.CONTROL_SERVICE)
                .getCharacteristic(ModuleFrame.moduleNameUuid);
        // The index is ORed into ModuleFrame.MODULE, so the index must keep clear of the bits
        // MODULE sets, or the two cannot be told apart in the combined value.
        frame.setData(ModuleFrame.MODULE | index, name);
        return frame;
    }

    @Override
    protected int getErrorCode() {
        return 100215;
    }

    @Override
    protected String getTag() {
        return "WriteModuleNameTask";
    }

    public ModuleFrame getResult() {
        return (ModuleFrame) result;
    }
}
