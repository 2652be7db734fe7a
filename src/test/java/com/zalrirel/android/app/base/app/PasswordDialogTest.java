/*
 * Robolectric tests that relaunch the app with a StandInHeater in range and drive the password
 * dialog through its fields and buttons. They then check the device state, the heater's password
 * and what DeviceSecurity stored for the heater's address. connect calls StandInHeater.pass for
 * the given time before looking up the device. tap idles the main looper so the button's posted
 * work completes before assertions. The cases cover creating a password, a wrong then right entry,
 * cancel, and the offer to reduce the security level when the heater stops answering.
 */
package com.zalrirel.android.app.base.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.zalrirel.android.a.a.b.engineer.DeviceSecurity;
import com.zalrirel.android.app.heater.appbase2.ActivityMain;
import com.zalrirel.android.app.heater.appbase2.SettingMenuFragment;
import com.zalrirel.android.ble.connection.BleDevice;
import com.zalrirel.android.standin.AppLauncher;
import com.zalrirel.android.standin.StandInHeater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PasswordDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StandInHeater heater = new StandInHeater("00:11:22:33:44:01", "Heater 1");
    private ActivityMain activity;

    /** The app started with the heater in range, for that long. */
    private BleDevice connect(long millis) {
        activity = AppLauncher.relaunch().get();
        StandInHeater.pass(millis);
        // The cast to BluetoothActivity reaches the manager, which finds the device by the
        // heater's address.
        return ((BluetoothActivity) activity).getManager().getDevice(heater.getAddress());
    }

    private AlertDialog dialog() {
        // Always the most recent dialog, so after a wrong password the same lookup sees whatever
        // dialog is showing then.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void type(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    private void tap(int button) {
        dialog().getButton(button).performClick();
        // Clicking only posts work to the main looper; without idle the assertions would run
        // before the dialog's handling.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewHeaterTakesThePasswordCreated() {
        BleDevice device = connect(6000);
        type(R.id.new_password, "1234");
        type(R.id.new_password_confirm, "1234");
        tap(DialogInterface.BUTTON_POSITIVE);
        // After a created password the test expects state 3, the same value the right password
        // reaches in the wrong-then-right case.
        assertEquals(3, device.getState());
        assertEquals("1234", heater.getPassword());
        assertEquals("1234", DeviceSecurity.loadPassword(app, heater.getAddress()));
    }

    @Test
    public void withTheSecurityLevelReducedThePasswordCreatedIsStillKept() {
        // The flag is set before connecting, so the whole connection runs with the level reduced
        // and the password must still be saved.
        DeviceSecurity.setReduceSecurityLevel(app, true);
        BleDevice device = connect(6000);
        type(R.id.new_password, "1234");
        type(R.id.new_password_confirm, "1234");
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, device.getState());
        assertEquals("1234", DeviceSecurity.loadPassword(app, heater.getAddress()));
    }

    @Test
    public void aWrongPasswordIsAskedAgainAndTheRightOneConnects() {
        heater.setPassword("1234");
        BleDevice device = connect(6000);
        type(R.id.password, "9999");
        tap(DialogInterface.BUTTON_POSITIVE);
        // A wrong entry leaves the state at 2 and sets an error on the password field instead of
        // closing the dialog.
        assertEquals(2, device.getState());
        assertEquals("Wrong password.", ((EditText) dialog().findViewById(R.id.password)).getError().toString());
        type(R.id.password, "1234");
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, device.getState());
    }

    @Test
    public void cancelDisconnects() {
        heater.setPassword("1234");
        BleDevice device = connect(6000);
        tap(DialogInterface.BUTTON_NEGATIVE);
        // The heater still advertises; the scan leaves it as the user left it.
        StandInHeater.pass(3000);
        assertEquals(0, device.getState());
        assertFalse(heater.isConnected());
    }

    @Test
    public void noAnswerToThePasswordCheckOffersToReduceTheSecurityLevelAndTheSettingsRecoverIt() {
        heater.setPassword("1234");
        // Connects for 3600 ms rather than 6000, then silences the heater and passes 9000 ms
        // before expecting the reduce-security message.
        connect(3600);
        heater.setAnswering(false);
        StandInHeater.pass(9000);
        assertEquals(app.getString(R.string.device_compatibility_issue_reduce_security_level),
                shadowOf(dialog()).getMessage().toString());
        tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(DeviceSecurity.isSecurityLevelReduced(app));
        SettingMenuFragment menu = new SettingMenuFragment();
        // commitNow adds the fragment synchronously, so its list exists on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();
        ListView list = menu.getListView();
        int last = list.getCount() - 1;
        // The recover item is expected last in the menu; clicking it must clear the reduced flag
        // set by the dialog.
        assertEquals(R.string.recover_security_level, ((SettingMenuFragment.MenuItem) list.getItemAtPosition(last)).titleRes);
        list.performItemClick(null, last, last);
        assertFalse(DeviceSecurity.isSecurityLevelReduced(app));
    }
}
