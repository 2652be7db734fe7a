package com.zalrirel.android.common.state;

import android.os.Message;

/**
 * One state of a {@link Worker}: entered, handed the worker's messages, then left.
 */
public interface StateHandler {

    void enter();

    /**
     * Runs on the worker's looper thread, and only while this is the current state.
     */
    void handle(Message msg);

    void exit();
}
