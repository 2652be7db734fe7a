/*
 * Drives HeaterService against StandInHeater devices under Robolectric. Each test first gives a
 * heater its password and saves the same password through DeviceSecurity. It then builds the
 * service, registers a callback that appends update and delete events to the shared list, and
 * starts the scan. That order lets the callback catch the first events. StandInHeater.pass then
 * lets scanning and connecting run before the test checks device states or the logged events.
 */
package com.zalrirel.android.app.heater.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrirel.android.a.a.b.engineer.DeviceSecurity;
import com.zalrirel.android.app.base.ble.service.DeviceCallback;
import com.zalrirel.android.ble.connection.BleDevice;
import com.zalrirel.android.standin.StandInHeater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeaterServiceTest {

    /**
     * Filled by the callback set up in scanning(). JUnit makes a new instance for each test
     * method, so every test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    /** A heater with a password that the app keeps. */
    private StandInHeater heater(String address, String name, String password) {
        StandInHeater heater = new StandInHeater(address, name);
        heater.setPassword(password);
        DeviceSecurity.savePassword(RuntimeEnvironment.getApplication(), address, password);
        return heater;
    }

    private HeaterService scanning() {
        HeaterService service = Robolectric.buildService(HeaterService.class).create().get();
        service.registerCallback(new DeviceCallback() {
            @Override
            public void onDeviceAdded(BleDevice device) {
            }

            @Override
            public void onDeviceUpdated(BleDevice device, int what, Object arg) {
                // Each entry holds the name, the update code and the argument, e.g. "Heater 1
                // 10001 20000", in the form the assertions compare against.
                events.add(device.getName() + " " + what + " " + arg);
            }

            @Override
            public void onDeviceDeleted(BleDevice device) {
                events.add(device.getName() + " deleted");
            }
        });
        service.startScan();
        return service;
    }

    @Test
    public void heatersInRangeAreFoundAndConnected() {
        heater("00:11:22:33:44:01", "Heater 1", "1234");
        heater("00:11:22:33:44:02", "Heater 2", "5678");
        HeaterService service = scanning();
        StandInHeater.pass(4000);
        List<String> states = new ArrayList<>();
        for (BleDevice device : service.getDevices()) {
            states.add(device.getName() + " " + device.getState());
        }
        // Both heaters are expected in state 3, listed in the order getDevices() returns them.
        assertEquals(List.of("Heater 1 3", "Heater 2 3"), states);
    }

    @Test
    public void aHeaterOutOfRangeIsTriedOnceAgainThenDeleted() {
        StandInHeater heater = heater("00:11:22:33:44:01", "Heater 1", "1234");
        HeaterService service = scanning();
        StandInHeater.pass(4000);
        heater.setInRange(false);
        // After the heater goes out of range, the long pass must produce update 10001 with 20000
        // and then a delete. containsAll checks both events without fixing their order or ruling
        // out others.
        StandInHeater.pass(40000);
        assertTrue(events.toString(), events.containsAll(List.of("Heater 1 10001 20000", "Heater 1 deleted")));
        assertTrue(service.getDevices().isEmpty());
    }

    @Test
    public void aHeaterThatDoesNotAnswerEndsTheConnectionWithAnError() {
        heater("00:11:22:33:44:01", "Heater 1", "1234").setAnswering(false);
        scanning();
        StandInHeater.pass(16000);
        assertTrue(events.toString(), events.contains("Heater 1 10001 20000"));
    }
}
