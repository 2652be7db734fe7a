package com.zalrirel.android.ble.model.heater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGatt;

import com.zalrirel.android.a.a.b.engineer.DeviceSecurity;
import com.zalrirel.android.app.heater.service.HeaterService;
import com.zalrirel.android.ble.connection.EventLog;
import com.zalrirel.android.ble.device.product.settings.BluetoothController;
import com.zalrirel.android.sdk.ble.gatt.profile.control.NameCharacteristic;
import com.zalrirel.android.standin.StandInHeater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The heater's settings against a stand-in heater, through the service that connects it. */
@RunWith(RobolectricTestRunner.class)
public class HeaterSettingsTest {

    private final EventLog events = new EventLog();
    private StandInHeater standIn;
    /**
     * Taken from the service's device list after connecting, and cast because the setting methods
     * belong to Heater.
     */
    private Heater heater;

    @Before
    public void connect() {
        standIn = new StandInHeater("00:11:22:33:44:01", "Heater 1");
        standIn.setPassword("1234");
        DeviceSecurity.savePassword(RuntimeEnvironment.getApplication(), standIn.getAddress(), "1234");
        HeaterService service = Robolectric.buildService(HeaterService.class).create().get();
        service.registerCallback(events);
        service.startScan();
        // The scan runs on its own thread, so the heater is waited for rather than timed.
        for (int i = 0; i < 100 && !events.contains("10000 3"); i++) {
            // Stops after at most 100 passes of 200. If the heater never got there, the state
            // assertion below fails.
            StandInHeater.pass(200);
        }
        heater = (Heater) service.getDevices().iterator().next();
        assertEquals(3, heater.getState());
        // Clearing drops the events from connecting, so the exact-list assertions below hold only
        // what each test triggers.
        events.clear();
    }

    private int controller(int index) {
        return standIn.getValue(BluetoothController.CHARACTERISTIC_UUID)[index];
    }

    @Test
    public void indicatorAndBluetoothButtonAreSwitched() {
        assertTrue(heater.isIndicatorOn());
        heater.setIndicatorOn(false);
        heater.setBluetoothViaButtonEnabled(true);
        StandInHeater.pass(1000);
        // With the indicator off and the button enabled, byte 0 is expected to be 0x02.
        assertEquals(0x02, controller(0));
        assertFalse(heater.isIndicatorOn());
        assertTrue(heater.isBluetoothViaButtonEnabled());
    }

    @Test
    public void tiltSensitivityIsSavedAndReported() {
        assertEquals(2, heater.getTiltSensitivity());
        heater.setTiltSensitivity(40);
        StandInHeater.pass(1000);
        assertEquals(40, controller(1));
        assertEquals(40, heater.getTiltSensitivity());
        // The new value is reported once, as update 10703.
        assertEquals(List.of("10703 40"), events);
    }

    @Test
    public void tiltIsReportedAndReset() {
        standIn.setTilted(true);
        StandInHeater.pass(200);
        assertTrue(heater.isTilted());
        heater.resetTilt();
        StandInHeater.pass(1000);
        assertFalse(standIn.isTilted());
        assertFalse(heater.isTilted());
        assertEquals(List.of("10700 true", "10700 false"), events);
    }

    @Test
    public void signalIsPolledOnlyWhileAsked() {
        standIn.setRssi(-85);
        heater.setRssiPolling(true);
        StandInHeater.pass(2500);
        assertEquals(-85, heater.getRssi());
        // While polling, a pass of 2500 is expected to give three 10002 updates. Once polling
        // stops, a further 3000 gives none.
        assertEquals(3, events.stream().filter(e -> e.startsWith("10002")).count());
        heater.setRssiPolling(false);
        events.clear();
        StandInHeater.pass(3000);
        assertEquals(List.of(), events);
    }

    @Test
    public void aRefusedSettingRaisesAnErrorAndKeepsTheConnection() {
        standIn.onWrite(BluetoothController.CHARACTERISTIC_UUID, (h, value) -> BluetoothGatt.GATT_FAILURE);
        heater.setTiltSensitivity(40);
        StandInHeater.pass(1000);
        // The refused write gives update 10001 with 20604, and the heater stays in state 3.
        assertEquals(List.of("10001 20604"), events);
        assertEquals(3, heater.getState());
    }

    @Test
    public void renameChecksTheLengthAndReportsARefusedWrite() {
        heater.setName("A name of twenty-one!");
        standIn.onWrite(NameCharacteristic.CHARACTERISTIC_UUID, (h, value) -> BluetoothGatt.GATT_FAILURE);
        heater.setName("Study");
        StandInHeater.pass(1000);
        // The 21-character name is refused with 20110. The refused write of a valid name gives
        // 20109, and the heater keeps its old name.
        assertEquals(List.of("10001 20110", "10001 20109"), events);
        assertEquals("Heater 1", heater.getName());
    }
}
