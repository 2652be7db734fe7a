package com.zalrirel.android.app.base.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.zalrirel.android.a.a.b.engineer.DeviceSecurity;
import com.zalrirel.android.app.heater.appbase.HeaterAppDelegate;
import com.zalrirel.android.app.heater.service.HeaterService;
import com.zalrirel.android.ble.connection.BleDevice;
import com.zalrirel.android.standin.StandInHeater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PasswordDialogTest {

    private final StandInHeater heater = new StandInHeater("00:11:22:33:44:01", "Heater 1");

    private BleDevice connect() {
        return connect(4000);
    }

    private BleDevice connect(long millis) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DeviceManager manager = new HeaterAppDelegate(activity);
        manager.onServiceConnected(Robolectric.buildService(HeaterService.class).create().get());
        manager.onStart();
        manager.startScan();
        StandInHeater.pass(millis);
        return manager.getDevice(heater.getAddress());
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void type(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    private void tap(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewHeaterTakesThePasswordCreated() {
        BleDevice device = connect();
        type(R.id.new_password, "1234");
        type(R.id.new_password_confirm, "1234");
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, device.getState());
        assertEquals("1234", heater.getPassword());
        assertEquals("1234", DeviceSecurity.loadPassword(RuntimeEnvironment.getApplication(), heater.getAddress()));
    }

    @Test
    public void aWrongPasswordIsAskedAgainAndTheRightOneConnects() {
        heater.setPassword("1234");
        BleDevice device = connect();
        type(R.id.password, "9999");
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, device.getState());
        assertEquals("Wrong password.", ((EditText) dialog().findViewById(R.id.password)).getError().toString());
        type(R.id.password, "1234");
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, device.getState());
    }

    @Test
    public void cancelDisconnects() {
        heater.setPassword("1234");
        BleDevice device = connect();
        tap(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, device.getState());
        assertFalse(heater.isConnected());
    }

    @Test
    public void noAnswerToThePasswordCheckOffersToReduceTheSecurityLevel() {
        heater.setPassword("1234");
        connect(1600);
        heater.setAnswering(false);
        StandInHeater.pass(9000);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.device_compatibility_issue_reduce_security_level),
                shadowOf(dialog()).getMessage().toString());
        tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(DeviceSecurity.isSecurityLevelReduced(RuntimeEnvironment.getApplication()));
    }
}
