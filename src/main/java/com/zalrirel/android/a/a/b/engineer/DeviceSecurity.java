/*
 * Static helpers over one private SharedPreferences file holding a boolean for the reduced
 * security level and a string for each device address. isSecurityEnabled is the negation of that
 * flag. Every write goes through apply(), so it reaches memory at once and disk in the background.
 * Listeners registered here hear changes to any key of the file, both the flag and every saved
 * password.
 */
package com.zalrirel.android.a.a.b.engineer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's security settings and the passwords it keeps for devices, in SharedPreferences.
 */
public final class DeviceSecurity {

    private static final String PREFERENCES = "device_security";

    public static final String KEY_REDUCE_SECURITY_LEVEL = "key.reduce_security_level";

    /**
     * Prefix only: for address X the key is "key.password." followed by X. Each address therefore
     * has its own entry, and saving again for the same address overwrites it.
     */
    private static final String KEY_PASSWORD = "key.password.";

    private DeviceSecurity() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The device security level is used unless the user reduced it for compatibility. */
    public static boolean isSecurityEnabled(Context context) {
        return !isSecurityLevelReduced(context);
    }

    public static boolean isSecurityLevelReduced(Context context) {
        // Defaults to false when the flag was never written, so security counts as enabled until
        // the user turns it down.
        return preferences(context).getBoolean(KEY_REDUCE_SECURITY_LEVEL, false);
    }

    public static void setReduceSecurityLevel(Context context, boolean reduced) {
        preferences(context).edit().putBoolean(KEY_REDUCE_SECURITY_LEVEL, reduced).apply();
    }

    public static boolean isPasswordStorageEnabled(Context context) {
        return true;
    }

    public static void savePassword(Context context, String address, String password) {
        preferences(context).edit().putString(KEY_PASSWORD + address, password).apply();
    }

    /** The saved password, or null when none is saved. */
    public static String loadPassword(Context context, String address) {
        return preferences(context).getString(KEY_PASSWORD + address, null);
    }

    public static void registerListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences(context).registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences(context).unregisterOnSharedPreferenceChangeListener(listener);
    }
}
