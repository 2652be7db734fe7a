/*
 * Implements each StateHandler hook as a no-op, so a subclass overrides only the hooks it needs.
 */
package com.zalrirel.android.common.state;

import android.os.Message;

public class State implements StateHandler {

    @Override
    public void enter() {
    }

    @Override
    public void handle(Message msg) {
    }

    @Override
    public void exit() {
    }
}
