package com.zalrirel.android.app.heater.appbase2;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrirel.android.a.a.b.engineer.DeviceSecurity;
import com.zalrirel.android.ble.connection.BleDevice;
import com.zalrirel.android.standin.AppLauncher;
import com.zalrirel.android.standin.StandInHeater;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The app started as Android starts it, past its wizard, with stand-in heaters that know their password. */
class AppStart {

    static StandInHeater heater(String address, String name) {
        StandInHeater heater = new StandInHeater(address, name);
        heater.setPassword("1234");
        // The app's saved password matches the heater's, so the heater connects without the
        // password dialog.
        DeviceSecurity.savePassword(RuntimeEnvironment.getApplication(), address, "1234");
        return heater;
    }

    /** The app's activity as the last start created it. */
    static ActivityController<ActivityMain> controller;

    /** Starts the app and waits until the heaters in range are connected. */
    static ActivityMain start(int heaters) {
        controller = AppLauncher.relaunch();
        ActivityMain activity = controller.get();
        // The scan runs on its own thread, so the heaters are waited for rather than timed.
        for (int i = 0; i < 150 && connected(activity) < heaters; i++) {
            StandInHeater.pass(200);
        }
        assertEquals(heaters, connected(activity));
        // Another 500 ms passes after the last heater connected before the activity is returned.
        StandInHeater.pass(500);
        return activity;
    }

    private static int connected(ActivityMain activity) {
        int n = 0;
        for (BleDevice device : activity.getManager().getDevices().values()) {
            // Only state 3 counts as connected.
            n += device.getState() == 3 ? 1 : 0;
        }
        return n;
    }

    /** The texts shown under this view, hidden ones left out. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden group is skipped whole, children included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit texts are TextViews too, so their text is collected and they are not
        // descended into.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
