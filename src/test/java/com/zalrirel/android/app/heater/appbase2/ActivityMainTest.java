/*
 * Checks what ActivityMain shows on a first launch and on a later one. The first test looks for
 * the welcome fragment right after launch and then, 2000 ms later, for the main fragment with the
 * wizard fragment over it. The second relaunches with one heater whose password is already saved
 * and waits 6000 ms. It then expects no wizard, the heater's name on screen and a fourth tab
 * labelled Settings. Once the activity is paused and stopped, no Bluetooth LE scan callback may be
 * left.
 */
package com.zalrirel.android.app.heater.appbase2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.support.v4.app.FragmentManager;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zalrirel.android.a.a.b.engineer.DeviceSecurity;
import com.zalrirel.android.standin.AppLauncher;
import com.zalrirel.android.standin.StandInHeater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    @Test
    public void aFirstLaunchShowsTheWelcomeScreenThenTheWizardOverTheMainScreen() {
        FragmentManager fragments = AppLauncher.launch().get().getSupportFragmentManager();
        assertNotNull(fragments.findFragmentByTag("FragmentWelcome"));
        StandInHeater.pass(2000);
        assertNotNull(fragments.findFragmentByTag("FragmentMain"));
        assertNotNull(fragments.findFragmentByTag("FragmentWizard"));
    }

    @Test
    public void laterLaunchesListTheHeatersInRangeUnderNamedTabsAndStopScanningWhenStopped() {
        StandInHeater heater = new StandInHeater("00:11:22:33:44:01", "Heater 1");
        heater.setPassword("1234");
        // The heater and the saved password for its address hold the same value, so the two agree
        // when the relaunched app connects.
        DeviceSecurity.savePassword(RuntimeEnvironment.getApplication(), heater.getAddress(), "1234");
        ActivityController<ActivityMain> controller = AppLauncher.relaunch();
        // 6000 ms give the scan and connection time to finish before the screen is read.
        StandInHeater.pass(6000);
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("FragmentWizard"));
        assertEquals("Heater 1", ((TextView) controller.get().findViewById(R.id.name)).getText().toString());
        TabWidget tabs = (TabWidget) controller.get().findViewById(android.R.id.tabs);
        assertEquals("Settings", ((TextView) tabs.getChildTabViewAt(3)).getText().toString());
        controller.pause().stop();
        // The 100 ms let the stop take effect before the shadow adapter's scan callbacks are
        // checked for being empty.
        StandInHeater.pass(100);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }
}
