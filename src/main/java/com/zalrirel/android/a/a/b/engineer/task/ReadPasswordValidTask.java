package com.zalrirel.android.a.a.b.engineer.task;

/**
 * Reads the security state bits for the password check.
 */
public class ReadPasswordValidTask extends CheckSecurityStateTask {

    @Override
    protected String getTag() {
        // The read and its error code 100100 are the parent's. Only the log tag differs.
        return "ReadPasswordValidTask";
    }
}
