package com.zalrirel.android.app.base.app;

import android.content.Context;

import com.zalrirel.android.ble.connection.BleDevice;

import java.util.Comparator;

/**
 * List screen of devices: takes the host activity's device manager and receives its device events
 * while started.
 */
public abstract class DeviceListFragment extends BaseListFragment implements DeviceManager.DeviceListener {

    /** Orders devices by name, then by address; a missing name sorts first. */
    public static final Comparator<BleDevice> DEVICE_COMPARATOR = new Comparator<BleDevice>() {
        @Override
        public int compare(BleDevice a, BleDevice b) {
            String nameA = a.getName() == null ? "" : a.getName();
            // Names compare with String.compareTo, which is case-sensitive: "Zeta" sorts before
            // "alpha".
            String nameB = b.getName() == null ? "" : b.getName();
            int result = nameA.compareTo(nameB);
            // When names are equal, the address breaks the tie. Every device must have a non-null
            // address.
            return result != 0 ? result : a.getAddress().compareTo(b.getAddress());
        }
    };

    /** The host activity's manager; set on attach, so it is there from onCreate on. */
    protected DeviceManager deviceManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BluetoothActivity. Any other activity makes this cast throw.
        deviceManager = ((BluetoothActivity) getActivity()).getManager();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Device events arrive only between onStart and onStop.
        deviceManager.registerListener(this);
    }

    @Override
    public void onStop() {
        deviceManager.unregisterListener(this);
        super.onStop();
    }

    @Override
    public void onDeviceAdded(BleDevice device) {
    }

    @Override
    public void onDeviceUpdated(BleDevice device, int what, Object arg) {
    }

    @Override
    public void onDeviceDeleted(BleDevice device) {
    }
}
