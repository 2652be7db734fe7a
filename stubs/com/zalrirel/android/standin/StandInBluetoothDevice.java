// Stand-in for the platform's bonding with a stand-in heater.
package com.zalrirel.android.standin;

import android.bluetooth.BluetoothDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Stands in for the platform's bonding with a remote device: a bond request to a stand-in heater
 * is answered by that heater through the bond-state broadcasts, as the platform sends them.
 * Named in src/test/resources/robolectric.properties.
 */
@Implements(BluetoothDevice.class)
public class StandInBluetoothDevice extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice device;

    @Implementation
    @Override
    protected boolean createBond() {
        StandInHeater heater = StandInHeater.at(device.getAddress());
        return heater != null ? heater.onBondRequest() : super.createBond();
    }
}
