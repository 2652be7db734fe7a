package com.zalrirel.android.security.tasks;

import com.zalrirel.android.a.a.b.engineer.task.CheckSecurityStateTask;
import com.zalrirel.android.ble.product.feature.model.SecurityState;

/**
 * Reads the security state from the control characteristic. A failed read is 100100.
 */
public class StateQueryTask extends CheckSecurityStateTask {

    public SecurityState getState() {
        // Builds a new state from the characteristic on each call, so read it after the query has
        // completed.
        return new SecurityState(getCharacteristic());
    }

    @Override
    protected String getTag() {
        return "StateQueryTask";
    }
}
