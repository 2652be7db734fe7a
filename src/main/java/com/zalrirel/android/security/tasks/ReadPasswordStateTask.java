package com.zalrirel.android.security.tasks;

/**
 * Reads the security state for the password check: whether the admin password is to be verified.
 */
public class ReadPasswordStateTask extends StateQueryTask {

    /**
     * Adds only a tag, so the logs tell this query from the others.
     */
    @Override
    protected String getTag() {
        return "ReadPasswordStateTask";
    }
}
