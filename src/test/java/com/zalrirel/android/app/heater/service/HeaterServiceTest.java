package com.zalrirel.android.app.heater.service;

import static org.junit.Assert.assertEquals;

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

    private final List<String> events = new ArrayList<>();

    private HeaterService scanning() {
        HeaterService service = Robolectric.buildService(HeaterService.class).create().get();
        service.registerCallback(new DeviceCallback() {
            @Override
            public void onDeviceAdded(BleDevice device) {
                events.add("added " + device.getName());
            }

            @Override
            public void onDeviceUpdated(BleDevice device, int what, Object arg) {
                events.add(device.getName() + " " + what + " " + arg);
            }

            @Override
            public void onDeviceDeleted(BleDevice device) {
                events.add("deleted " + device.getName());
            }
        });
        service.startScan();
        return service;
    }

    @Test
    public void heatersInRangeAreFoundAndConnected() {
        new StandInHeater("00:11:22:33:44:01", "Heater 1").setPassword("1234");
        new StandInHeater("00:11:22:33:44:02", "Heater 2").setPassword("5678");
        DeviceSecurity.savePassword(RuntimeEnvironment.getApplication(), "00:11:22:33:44:01", "1234");
        DeviceSecurity.savePassword(RuntimeEnvironment.getApplication(), "00:11:22:33:44:02", "5678");
        HeaterService service = scanning();
        StandInHeater.pass(4000);
        List<String> states = new ArrayList<>();
        for (BleDevice device : service.getDevices()) {
            states.add(device.getName() + " " + device.getState());
        }
        assertEquals(List.of("Heater 1 3", "Heater 2 3"), states);
    }
}
