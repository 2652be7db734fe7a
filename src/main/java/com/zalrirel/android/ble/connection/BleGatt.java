/*
 * Wraps one BluetoothDevice and the platform BluetoothGatt opened from it. connect creates the
 * platform object on the first call and reuses it afterwards, close discards it, and the request
 * methods pass straight to it. Everything a task asks for is answered through the callback given
 * to the constructor.
 */
package com.zalrirel.android.ble.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.zalrirel.android.ble.core.characteristic.base.Characteristic;

import java.util.UUID;

/**
 * The device's GATT client: opens the platform connection on the first connect and passes the
 * tasks' requests to it. Results arrive at the callback given.
 */
public class BleGatt {

    private final Context context;
    private final BluetoothDevice device;
    private final BluetoothGattCallback callback;
    /**
     * Null until the first connect and again after close. Methods that use it without a null check
     * need a connect first.
     */
    private BluetoothGatt gatt;

    public BleGatt(Context context, BluetoothDevice device, BluetoothGattCallback callback) {
        this.context = context;
        this.device = device;
        this.callback = callback;
    }

    public void connect() {
        if (gatt == null) {
            // autoConnect is false, so the platform makes one direct attempt rather than waiting
            // for the device to come into range.
            gatt = device.connectGatt(context, false, callback);
        } else {
            // Reuses the existing object to reconnect, keeping its callback.
            gatt.connect();
        }
    }

    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public void close() {
        if (gatt != null) {
            gatt.close();
            // Cleared so that the next connect builds a new platform object.
            gatt = null;
        }
    }

    public boolean discoverServices() {
        return gatt.discoverServices();
    }

    public BluetoothGattService getService(UUID uuid) {
        return gatt.getService(uuid);
    }

    /** The service, or null when the device has none of that UUID. */
    public BluetoothGattService findService(UUID uuid) {
        // Unlike getService, this answers null when there is no link instead of dereferencing
        // gatt.
        return gatt == null ? null : gatt.getService(uuid);
    }

    /**
     * The platform characteristic of the request's UUID, holding the request's bytes to write.
     */
    public BluetoothGattCharacteristic findCharacteristic(Characteristic request) {
        // Services are searched in the platform's order, and the first one holding the UUID wins.
        for (BluetoothGattService service : gatt.getServices()) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(request.getUuid());
            if (characteristic != null) {
                characteristic.setValue(request.getRawValue());
                return characteristic;
            }
        }
        return null;
    }

    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        return gatt.readCharacteristic(characteristic);
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        return gatt.writeCharacteristic(characteristic);
    }

    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        return gatt.setCharacteristicNotification(characteristic, enable);
    }

    public boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        return gatt.writeDescriptor(descriptor);
    }

    public boolean readRssi() {
        return gatt.readRemoteRssi();
    }

    public int getBondState() {
        return device.getBondState();
    }

    public boolean createBond() {
        return device.createBond();
    }

    public boolean removeBond() {
        try {
            // removeBond is not public platform API, so it is looked up by name. Any reflective
            // failure, including an exception thrown inside the call, gives false.
            return (Boolean) device.getClass().getMethod("removeBond").invoke(device);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    /** Drops the platform's cached services, so that the next discovery reads them again. */
    public boolean refreshCache() {
        try {
            // refresh is reached the same way. Failures answer false and leave the cache as it
            // was.
            return (Boolean) gatt.getClass().getMethod("refresh").invoke(gatt);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }
}
