/*
 * Exercises the settings tab with two connected heaters. Only Heater 1 is marked bonded, before
 * the app starts. tapRow finds a list row by its text and clicks it. texts() collects the visible
 * texts under the content view. controller() reads a heater's BluetoothController characteristic.
 * The tests treat its byte 0 as flags, bit 0x01 for the indicator and bit 0x02 for the Bluetooth
 * button, and byte 1 as the tilt sensitivity. Each helper waits afterwards, so screens and writes
 * settle before assertions.
 */
package com.zalrirel.android.app.heater.appbase2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.zalrirel.android.ble.device.product.settings.BluetoothController;
import com.zalrirel.android.ble.model.heater.Heater;
import com.zalrirel.android.standin.AppLauncher;
import com.zalrirel.android.standin.StandInHeater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The settings tab from the app's start, with two stand-in heaters in range. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private StandInHeater one;
    private StandInHeater two;
    private ActivityMain activity;

    @Before
    public void start() {
        one = AppStart.heater("00:11:22:33:44:01", "Heater 1");
        two = AppStart.heater("00:11:22:33:44:02", "Heater 2");
        // The bond is set before start, so the Bluetooth button screen lists only Heater 1.
        shadowOf(one.getDevice()).setBondState(BluetoothDevice.BOND_BONDED);
        activity = AppStart.start(2);
        ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("FragmentSetting");
        // Selecting the settings tab by tag and waiting 200 ms leaves the menu list on screen for
        // every test.
        StandInHeater.pass(200);
    }

    /** Taps the row of the list on screen that shows this text. */
    private void tapRow(String text) {
        ListView list = activity.findViewById(android.R.id.list);
        int index = shadowOf(list).findIndexOfItemContainingText(text);
        // The text is the failure message, so a missing row names itself.
        assertTrue(text, index >= 0);
        shadowOf(list).performItemClick(index);
        StandInHeater.pass(300);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        StandInHeater.pass(1000);
    }

    /** The texts on screen, dialogs and rows scrolled out of sight left out. */
    private List<String> texts() {
        return AppStart.texts(activity.findViewById(android.R.id.content));
    }

    private byte[] controller(StandInHeater heater) {
        return heater.getValue(BluetoothController.CHARACTERISTIC_UUID);
    }

    @Test
    public void theMenuShowsTheEntriesTheResourcesSwitchOn() {
        ListView list = activity.findViewById(android.R.id.list);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The entries are read from the adapter, so rows scrolled out of view count too, which
            // texts() would leave out.
            entries.add(activity.getString(((SettingMenuFragment.MenuItem) list.getAdapter().getItem(i)).titleRes));
        }
        assertEquals(List.of("Password", "Tilt sensitivity", "Rename", "Indicator light", "Troubleshooting",
                "Signal strength", "Bluetooth button", "Firmware update", "Show the guide again", "Feedback", "About"),
                entries);
        assertTrue(texts().containsAll(List.of("Settings", "Version 1.0")));
    }

    @Test
    public void renameChecksTheLengthAndRenamesTheHeater() {
        tapRow("Rename");
        tapRow("Heater 2");
        EditText name = activity.findViewById(R.id.rename);
        assertEquals("Heater 2", name.getText().toString());
        // The name has 21 characters and must be refused with an error on the field. The
        // 5-character Study is accepted.
        name.setText("A name of twenty-one!");
        tap(R.id.action);
        assertEquals("The name is too long.", name.getError().toString());
        name.setText("Study");
        tap(R.id.action);
        assertEquals("Study", two.getName());
        assertEquals("The name was changed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tiltSensitivityIsShownAndSaved() {
        tapRow("Tilt sensitivity");
        tapRow("Heater 1");
        assertTrue(texts().contains("Current sensitivity: 2"));
        ((SeekBar) activity.findViewById(R.id.tilt_sensitivity_seekbar)).setProgress(40);
        tap(R.id.action);
        // After saving, byte 1 of the controller value holds the new sensitivity, and the screen
        // shows it.
        assertEquals(40, controller(one)[1]);
        assertTrue(texts().contains("Current sensitivity: 40"));
    }

    @Test
    public void theIndicatorIsSwitchedOff() {
        tapRow("Indicator light");
        ListView list = activity.findViewById(android.R.id.list);
        // One row for each connected heater, both starting with the indicator on.
        assertEquals(2, list.getChildCount());
        Switch second = list.getChildAt(1).findViewById(R.id.indicator_switch);
        assertTrue(second.isChecked());
        second.performClick();
        StandInHeater.pass(1000);
        assertEquals(0, controller(two)[0] & 0x01);
        // Only the clicked heater's bit 0x01 is cleared; Heater 1 keeps it.
        assertEquals(1, controller(one)[0] & 0x01);
    }

    @Test
    public void bluetoothViaTheButtonIsSwitchedOnForThePairedHeater() {
        tapRow("Bluetooth button");
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(1, list.getChildCount());
        assertEquals("Heater 1", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        list.getChildAt(0).findViewById(R.id.indicator_switch).performClick();
        StandInHeater.pass(1000);
        // Bit 0x02 set on Heater 1 means Bluetooth via the button is on.
        assertEquals(0x02, controller(one)[0] & 0x02);
    }

    @Test
    public void signalStrengthIsPolledWhileItsScreenShows() {
        tapRow("Signal strength");
        StandInHeater.pass(1500);
        assertTrue(texts().containsAll(List.of("Heater 1", "Good", "Heater 2")));
        // With -95, the next poll within 1500 ms must change the shown quality to Bad.
        two.setRssi(-95);
        StandInHeater.pass(1500);
        assertTrue(texts().contains("Bad"));
        tap(R.id.back);
        // This reading comes after leaving the screen, so it must never reach the app's Heater.
        two.setRssi(-60);
        StandInHeater.pass(3000);
        // Polling stopped with the screen, so the heater's last reading stays.
        assertEquals(-95, ((Heater) activity.getManager().getDevices().get(two.getAddress())).getRssi());
    }

    @Test
    public void aTiltShowsTheWarningAndOkResetsIt() {
        // The tilt alone, with no tap, must bring up the warning dialog within 500 ms.
        one.setTilted(true);
        StandInHeater.pass(500);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.tilt_warning), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandInHeater.pass(1000);
        // OK both clears the tilt on the heater and dismisses the dialog.
        assertFalse(one.isTilted());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aboutShowsTheAppAndBackReturns() {
        tapRow("About");
        // The order counts: the screen's texts first, then the four tab labels at the bottom.
        assertEquals(List.of("Back", "About", "Heater", "Version 1.0", "Power", "Timer", "Colour", "Settings"), texts());
        tap(R.id.back);
        assertTrue(texts().contains("Password"));
    }

    @Test
    public void theGuideOpensTheFaultDialog() {
        tapRow("Troubleshooting");
        tapRow("The heater turns off by itself");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("The heater was tilted or overheated.",
                ((TextView) dialog.findViewById(R.id.cause_detail)).getText().toString());
    }

    @Test
    public void theWizardRunsAgainAndFinishingReturns() {
        tapRow("Show the guide again");
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("FragmentWizard"));
        // Five taps on the wizard's layout are expected to reach its end, after which the wizard
        // fragment is gone and the menu shows again.
        for (int i = 0; i < 5; i++) {
            tap(R.id.layout_wizard);
        }
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FragmentWizard"));
        assertTrue(texts().contains("Password"));
    }

    @Test
    public void feedbackSendsTheMailWithTheLogFile() {
        // A mail app is installed first so the send intent has somewhere to go and can be read
        // back.
        AppLauncher.installMailApp();
        tapRow("Feedback");
        tapRow("Send feedback");
        tapRow("Heater 1");
        assertTrue(texts().contains("Version 1.0.0"));
        ((EditText) activity.findViewById(R.id.detail)).setText("It stops.");
        tap(R.id.action);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("feedback@example.com", started.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail text must end with what the user typed, and the stream extra must be present
        // for the attached log file.
        assertTrue(started.getStringExtra(Intent.EXTRA_TEXT).endsWith("It stops."));
        assertNotNull(started.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
