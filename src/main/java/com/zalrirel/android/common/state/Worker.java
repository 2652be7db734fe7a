/*
 * Runs a state machine on a given looper: the handler passes each message to the current state.
 * setState exits the old state before it enters the new one. Messages that arrive while no state
 * is set are dropped.
 */
package com.zalrirel.android.common.state;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * A state machine on a looper: each message of its handler goes to the current state.
 */
public abstract class Worker {

    protected Handler handler;

    private StateHandler state;

    public Worker(Looper looper) {
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                // With no state set, the message is discarded rather than queued for a later
                // state.
                if (state != null) {
                    state.handle(msg);
                }
            }
        };
    }

    protected void setState(StateHandler newState) {
        if (isLogEnabled()) {
            Log.d(getTag(), "setState(" + newState + ")");
        }
        // The old state exits before the field changes and the new state enters after, so enter
        // may itself call setState again.
        if (state != null) {
            state.exit();
        }
        state = newState;
        if (state != null) {
            state.enter();
        }
    }

    protected abstract String getTag();

    protected boolean isLogEnabled() {
        return false;
    }

    public void destroy() {
        // quitSafely lets messages already due be handled and drops those posted for later; the
        // Worker's handler cannot be used after this.
        handler.getLooper().quitSafely();
    }
}
