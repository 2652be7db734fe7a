package com.zalrirel.android.security.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.zalrirel.android.a.a.b.engineer.DeviceSecurity;
import com.zalrirel.android.ble.connection.EventLog;
import com.zalrirel.android.ble.device.product.settings.BluetoothController;
import com.zalrirel.android.ble.model.heater.Heater;
import com.zalrirel.android.ble.product.feature.model.SecurityState;
import com.zalrirel.android.password.task.CreateUserPasswordTask;
import com.zalrirel.android.password.task.VerifyUserPasswordTask;
import com.zalrirel.android.standin.StandInHeater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The security/tasks and password/task sets, each task added to a connected heater's queue against a stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTasksTest {

    private final EventLog events = new EventLog();
    private StandInHeater standIn;
    private Heater heater;

    @Before
    public void connect() {
        standIn = new StandInHeater("00:11:22:33:44:05", "Heater 5");
        standIn.setPassword("1234");
        DeviceSecurity.savePassword(RuntimeEnvironment.getApplication(), standIn.getAddress(), "1234");
        heater = new Heater(RuntimeEnvironment.getApplication(), standIn.getDevice(), Looper.getMainLooper());
        heater.setCallback(events);
        heater.connect();
        StandInHeater.pass(5000);
        assertEquals(3, heater.getState());
        events.clear();
    }

    @Test
    public void createPasswordAsksForItAndWritesBothPasswords() {
        standIn.setPassword(null);
        heater.addTask(new CreatePasswordTask());
        StandInHeater.pass(500);
        assertEquals("[10100 null]", events.toString());
        heater.createPassword("5678");
        StandInHeater.pass(1000);
        assertEquals("5678", standIn.getPassword());
        assertEquals(0x60, standIn.getControlStatus());
    }

    @Test
    public void heaterTimerIsWrittenInWholeHours() {
        // 61 is expected to come out as 2 whole hours, both on the module and in the task's
        // result.
        WriteHeaterTimerTask task = new WriteHeaterTimerTask(61);
        heater.addTask(task);
        StandInHeater.pass(500);
        assertEquals(2, standIn.getModule().getTimerHours());
        assertEquals(2, task.getHeaterTimer().getHours());
    }

    @Test
    public void changePasswordBondsVerifiesTheOldOneAndSetsTheNew() {
        ChangePasswordTask task = new ChangePasswordTask("1234", "5678");
        heater.addTask(task);
        // The longer pass leaves time for bonding and both password steps. The task then reports
        // the new password as confirmed.
        StandInHeater.pass(5000);
        assertEquals("5678", standIn.getPassword());
        assertEquals("5678", task.getConfirmedPassword());
    }

    @Test
    public void checkPasswordChoosesVerifyWhenTheHeaterHasOne() {
        CheckPasswordTask task = new CheckPasswordTask();
        heater.addTask(task);
        StandInHeater.pass(3000);
        assertTrue(task.getNext() instanceof VerifyPasswordTask);
    }

    @Test
    public void featureCheckLeadsToCreateWithoutAnAdminPassword() {
        standIn.setPassword(null);
        CheckFeatureStateTask task = new CheckFeatureStateTask();
        heater.addTask(task);
        StandInHeater.pass(500);
        assertTrue(task.getNext() instanceof CreatePasswordTask);
    }

    @Test
    public void motionSensorStateIsTheControlStatus() {
        ReadMotionSensorStateTask task = new ReadMotionSensorStateTask();
        heater.addTask(task);
        StandInHeater.pass(500);
        SecurityState state = task.getState();
        // After setup, the state is expected to show admin authorization only, with no error.
        assertTrue(state.isAdminAuthorized());
        assertFalse(state.isSuperAuthorized() || state.hasError());
    }

    @Test
    public void anInvalidTiltSensitivityOnACsrChipsetIsRewrittenFromTheSavedOne() {
        standIn.setValue(BluetoothController.CHARACTERISTIC_UUID, new byte[] {0x01, (byte) 0xff});
        ReadOrRestoreTiltSensitivityTask task = new ReadOrRestoreTiltSensitivityTask();
        task.setCsrChipset(true);
        task.setSavedTiltSensitivity(30);
        heater.addTask(task);
        StandInHeater.pass(1000);
        assertEquals(30, standIn.getValue(BluetoothController.CHARACTERISTIC_UUID)[1]);
        assertEquals(30, task.getTiltSensitivity());
    }

    @Test
    public void userPasswordIsSetAndKept() {
        standIn.setPassword(null);
        heater.addTask(new CreateUserPasswordTask());
        StandInHeater.pass(500);
        heater.createPassword("5678");
        StandInHeater.pass(1000);
        assertEquals("5678", standIn.getPassword());
        assertEquals("5678", DeviceSecurity.loadPassword(RuntimeEnvironment.getApplication(), standIn.getAddress()));
    }

    @Test
    public void userPasswordIsVerifiedThenKept() {
        // Saving null leaves no stored password, so the task asks the app (update 10101 with null)
        // and stores the password that is then verified.
        DeviceSecurity.savePassword(RuntimeEnvironment.getApplication(), standIn.getAddress(), null);
        heater.addTask(new VerifyUserPasswordTask());
        StandInHeater.pass(500);
        assertEquals("[10101 null]", events.toString());
        heater.verifyPassword("1234");
        StandInHeater.pass(1000);
        assertEquals("1234", DeviceSecurity.loadPassword(RuntimeEnvironment.getApplication(), standIn.getAddress()));
    }

    @Test
    public void aStoredPasswordTheHeaterRefusesIsDroppedAndTheUserAsked() {
        DeviceSecurity.savePassword(RuntimeEnvironment.getApplication(), standIn.getAddress(), "9999");
        // Fully qualified because this package has its own CheckPasswordTask.
        com.zalrirel.android.password.task.CheckPasswordTask task = new com.zalrirel.android.password.task.CheckPasswordTask();
        heater.addTask(task);
        StandInHeater.pass(1000);
        // The refused stored password is expected to be cleared, with the next task asking the
        // user through VerifyUserPasswordTask.
        assertNull(DeviceSecurity.loadPassword(RuntimeEnvironment.getApplication(), standIn.getAddress()));
        assertTrue(task.getNext() instanceof VerifyUserPasswordTask);
    }
}
