package com.zalrirel.android.password.task;

import com.zalrirel.android.a.a.b.engineer.task.CheckSecurityStateTask;

/**
 * Reads whether the heater has its admin password: bit 5 of the control characteristic.
 */
public class ReadAdminStateTask extends CheckSecurityStateTask {

    /** What the read tells. The heater's password writes take no key, so there is none. */
    public class State {

        public boolean hasPassword() {
            return isPasswordSet();
        }

        public byte[] getKey() {
            return null;
        }
    }

    public State getResult() {
        // A new view on each call; hasPassword reads the characteristic then, through whichever
        // bit the subclass tests.
        return new State();
    }

    /**
     * ReadUserStateTask overrides this to test bit 6; State.hasPassword goes through here.
     */
    boolean isPasswordSet() {
        return getCharacteristic().isBit5Set();
    }

    @Override
    protected String getTag() {
        return "ReadAdminStateTask";
    }
}
