package com.zalrirel.android.security.tasks;

/**
 * Reads the security state for the password check: whether the heater has a password to verify.
 */
public class ReadAdminStateTask extends StateQueryTask {

    /**
     * Adds only a tag, so the logs tell this query from the others.
     */
    @Override
    protected String getTag() {
        return "ReadAdminStateTask";
    }
}
