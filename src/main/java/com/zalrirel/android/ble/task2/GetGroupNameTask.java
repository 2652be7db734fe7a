/*
 * Uses the same request and matching as a channel name, but with the group kind and its own error
 * code and tag.
 */
package com.zalrirel.android.ble.task2;

import com.zalrirel.android.ble.characteristic.value.ModuleFrame;

/** Asks for one group's name. */
public class GetGroupNameTask extends GetChannelNameTask {

    public GetGroupNameTask(int id) {
        super(ModuleFrame.GROUP, id);
    }

    @Override
    protected int getErrorCode() {
        return 100211;
    }

    @Override
    protected String getTag() {
        return "GetGroupNameTask";
    }
}
