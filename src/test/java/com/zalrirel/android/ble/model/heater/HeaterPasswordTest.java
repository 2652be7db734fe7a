/*
 * Checks that Heater refuses passwords and names of the wrong length, reporting each refusal as an
 * update with code 10001. The heater is built straight on a Robolectric remote device with the
 * main looper and is never connected. Its callback collects the argument of each such update, in
 * order.
 */
package com.zalrirel.android.ble.model.heater;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.zalrirel.android.app.base.ble.service.DeviceCallback;
import com.zalrirel.android.ble.connection.BleDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeaterPasswordTest {

    private final List<Object> errors = new ArrayList<>();

    private Heater heater() {
        Heater heater = new Heater(RuntimeEnvironment.getApplication(),
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), Looper.getMainLooper());
        heater.setCallback(new DeviceCallback() {
            @Override
            public void onDeviceAdded(BleDevice device) {
            }

            @Override
            public void onDeviceUpdated(BleDevice device, int what, Object arg) {
                if (what == 10001) {
                    errors.add(arg);
                }
            }

            @Override
            public void onDeviceDeleted(BleDevice device) {
            }
        });
        return heater;
    }

    @Test
    public void passwordsOutsideTheLengthLimitsAreRefused() {
        Heater heater = heater();
        heater.createPassword("ab");
        heater.verifyPassword(null);
        heater.changePassword("abcd", "x");
        heater.setName("");
        // Each call adds one code, in call order: a two-character new password gives 20102, a null
        // verify 20104, a change whose second argument has one character 20108, and an empty name
        // 20110.
        assertEquals(List.of(20102, 20104, 20108, 20110), errors);
    }
}
