/*
 * Keeps one flag in a private preferences file named "wizard". isDone reads it and gives false
 * until markDone has stored true, and nothing here clears it.
 */
package com.zalrirel.android.app.heater.appbase2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether the first-run wizard has been shown to the end.
 */
public final class WizardPrefs {

    private static final String PREFS_NAME = "wizard";
    private static final String KEY_DONE = "key.wizard.done";

    private WizardPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isDone(Context context) {
        return prefs(context).getBoolean(KEY_DONE, false);
    }

    public static void markDone(Context context) {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // an isDone call right after this already returns true.
        prefs(context).edit().putBoolean(KEY_DONE, true).apply();
    }
}
