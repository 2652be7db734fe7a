/*
 * Tests ChangePasswordFragment against one heater whose password is 1234. open() relaunches the
 * app and waits 6000 ms for the connection. It then adds the fragment over the content view, with
 * the heater's address in its arguments. change() fills the old, new and retyped fields, taps the
 * action and waits 4000 ms. A successful change must reach both the heater and the password saved
 * in DeviceSecurity. A wrong old password or a mismatched retype leaves the heater at 1234 and
 * puts an error on the matching field. A refused bond brings up the reduce-security dialog.
 */
package com.zalrirel.android.app.heater.appbase2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;
import android.widget.EditText;

import com.zalrirel.android.a.a.b.engineer.DeviceSecurity;
import com.zalrirel.android.standin.AppLauncher;
import com.zalrirel.android.standin.StandInHeater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for each test, so every test gets its own heater, which
     * open() sets to 1234.
     */
    private final StandInHeater heater = new StandInHeater("00:11:22:33:44:01", "Heater 1");
    private ActivityMain activity;

    /** The app started with the heater connected, on the change password screen. */
    private void open() {
        heater.setPassword("1234");
        DeviceSecurity.savePassword(app, heater.getAddress(), "1234");
        activity = AppLauncher.relaunch().get();
        StandInHeater.pass(6000);
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        Bundle args = new Bundle();
        // The fragment finds its heater through this argument key, so the address must match the
        // connected heater's.
        args.putString("key.device.address", heater.getAddress());
        fragment.setArguments(args);
        // commitNow adds the fragment at once, so its fields can be found by id as soon as open()
        // returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    private void change(String oldPassword, String newPassword, String retyped) {
        field(R.id.old_password).setText(oldPassword);
        field(R.id.new_password).setText(newPassword);
        field(R.id.retype_new_password).setText(retyped);
        activity.findViewById(R.id.action).performClick();
        // The 4000 ms leave time for the exchange with the heater before a test reads the toast,
        // the field errors or the passwords.
        StandInHeater.pass(4000);
    }

    @Test
    public void theNewPasswordIsSetOnTheHeaterAndKept() {
        open();
        change("1234", "5678", "5678");
        assertEquals("The password was changed.", ShadowToast.getTextOfLatestToast());
        assertEquals("5678", heater.getPassword());
        assertEquals("5678", DeviceSecurity.loadPassword(app, heater.getAddress()));
    }

    @Test
    public void aWrongOldPasswordIsShownAtItsField() {
        open();
        change("9999", "5678", "5678");
        assertEquals("Wrong password.", field(R.id.old_password).getError().toString());
        // The heater keeping 1234 shows that a rejected old password never reaches the heater.
        assertEquals("1234", heater.getPassword());
    }

    @Test
    public void aMismatchIsShownAtTheNewPassword() {
        open();
        change("1234", "5678", "8765");
        assertEquals("The passwords do not match.", field(R.id.new_password).getError().toString());
        assertEquals("1234", heater.getPassword());
    }

    @Test
    public void aRefusedBondOffersToReduceTheSecurityLevel() {
        open();
        // Both settings are made after connecting: reduce-security on in DeviceSecurity and the
        // heater refusing to bond. The change that follows meets the refused bond, and the
        // dialog's message must be the compatibility text.
        DeviceSecurity.setReduceSecurityLevel(app, true);
        heater.setBondable(false);
        change("1234", "5678", "5678");
        assertEquals(app.getString(R.string.device_compatibility_issue_reduce_security_level),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }
}
