/*
 * Keeps devices in an address-keyed map in insertion order, beside a map of when the scan last saw
 * each one. Scan results move to the main thread. An unknown address goes through createDevice
 * and, if accepted, is added and connected; a known one refreshes its timestamp and is reconnected
 * if it is not connected and was not disconnected by the user. The service sets itself as each
 * added device's callback and fans every event out to the registered callbacks. Scanning runs only
 * while requested and not paused, and a periodic check drops lost devices.
 */
package com.zalrirel.android.app.base.ble.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.zalrirel.android.ble.connection.BleDevice;
import com.zalrirel.android.ble.scan.RestartableBleScanner;
import com.zalrirel.android.ble.scan.ScanCallback;
import com.zalrirel.android.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Bound service that scans for devices, connects the ones it recognises and passes their events
 * to the registered callbacks. A device not seen by the scan for a while, and not connected, is
 * removed. Everything runs on the main thread.
 */
public abstract class BleService extends Service implements ScanCallback, DeviceCallback {

    private static final String TAG = "BleService";

    /** A device unseen for this long, and not connected, is removed. */
    private static final long LOST_MILLIS = 20000;

    public class BleServiceBinder extends Binder {

        public BleService getService() {
            return BleService.this;
        }
    }

    private final IBinder binder = new BleServiceBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, BleDevice> devices = new LinkedHashMap<>();
    private final Map<String, Long> lastSeen = new LinkedHashMap<>();
    private final List<DeviceCallback> callbacks = new ArrayList<>();
    private RestartableBleScanner scanner;
    private boolean scanRequested;
    private boolean paused;

    private final Runnable lostCheck = new Runnable() {
        @Override
        public void run() {
            // elapsedRealtime counts from boot, including sleep, so changes to the wall clock
            // cannot make a device look lost.
            long now = SystemClock.elapsedRealtime();
            // Iterates a copy because removeDevice changes the map during the loop.
            for (BleDevice device : new ArrayList<>(devices.values())) {
                Long seen = lastSeen.get(device.getAddress());
                // Only state 0, the state in which onDeviceFound reconnects, counts. For example,
                // a device last seen 25000 ms ago is removed and one seen 15000 ms ago stays. A
                // device with no timestamp is never removed here.
                if (device.getState() == 0 && seen != null && now - seen > LOST_MILLIS) {
                    removeDevice(device);
                }
            }
            // Reschedules itself every 10000 ms, so a lost device goes between 20000 and about
            // 30000 ms after it was last seen.
            handler.postDelayed(this, LOST_MILLIS / 2);
        }
    };

    /** The services that the scan looks for. */
    protected abstract List<UUID> getServiceUuids();

    /** The device for an advertiser, or null when it is none of this app's. */
    protected abstract BleDevice createDevice(BluetoothDevice device, UUID serviceUuid, int rssi);

    @Override
    public void onCreate() {
        super.onCreate();
        scanner = new RestartableBleScanner(this);
        scanner.setServiceUuids(getServiceUuids());
        scanner.setCallback(this);
        // The first check runs half a lost period after creation; onDestroy cancels the chain.
        handler.postDelayed(lostCheck, LOST_MILLIS / 2);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(lostCheck);
        scanner.destroy();
        // Devices are released here without onDeviceDeleted, so callbacks hear of no removal at
        // shutdown.
        for (BleDevice device : new ArrayList<>(devices.values())) {
            device.release();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void registerCallback(DeviceCallback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(DeviceCallback callback) {
        callbacks.remove(callback);
    }

    public Collection<BleDevice> getDevices() {
        return new ArrayList<>(devices.values());
    }

    public void startScan() {
        // The request is kept while paused, so resume restarts a scan the caller asked for.
        scanRequested = true;
        if (!paused) {
            scanner.startScan();
        }
    }

    public void stopScan() {
        scanRequested = false;
        scanner.stopScan();
    }

    /** While the app is in the background: no scanning. */
    public void pause() {
        Logger.debug(TAG, "pause()");
        paused = true;
        scanner.stopScan();
    }

    public void resume() {
        Logger.debug(TAG, "resume()");
        paused = false;
        if (scanRequested) {
            scanner.startScan();
        }
    }


    /** Adds a device and connects it. */
    public void addDevice(BleDevice device) {
        // Adding an address already present replaces its entry and resets its timestamp.
        devices.put(device.getAddress(), device);
        lastSeen.put(device.getAddress(), SystemClock.elapsedRealtime());
        // The callback and the added event come before connect, so listeners know the device
        // before any of its connection events.
        device.setCallback(this);
        onDeviceAdded(device);
        device.connect();
    }

    private void removeDevice(BleDevice device) {
        devices.remove(device.getAddress());
        lastSeen.remove(device.getAddress());
        device.release();
        onDeviceDeleted(device);
    }

    @Override
    public void onDeviceFound(final BluetoothDevice bluetoothDevice, final UUID serviceUuid, final int rssi) {
        // Scan results come on the scanner's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, like the lost check, so both maps are changed from that
                // one thread here.
                BleDevice device = devices.get(bluetoothDevice.getAddress());
                if (device == null) {
                    device = createDevice(bluetoothDevice, serviceUuid, rssi);
                    if (device != null) {
                        addDevice(device);
                    }
                    return;
                }
                lastSeen.put(device.getAddress(), SystemClock.elapsedRealtime());
                // Being seen again reconnects a dropped device, but not one the user disconnected.
                if (device.getState() == 0 && !device.isDisconnectedByUser()) {
                    device.connect();
                }
            }
        });
    }

    @Override
    public void onDeviceAdded(BleDevice device) {
        // Each fan-out iterates a copy, so a callback may register or unregister during the call.
        for (DeviceCallback callback : new ArrayList<>(callbacks)) {
            callback.onDeviceAdded(device);
        }
    }

    @Override
    public void onDeviceUpdated(BleDevice device, int what, Object arg) {
        for (DeviceCallback callback : new ArrayList<>(callbacks)) {
            callback.onDeviceUpdated(device, what, arg);
        }
    }

    @Override
    public void onDeviceDeleted(BleDevice device) {
        for (DeviceCallback callback : new ArrayList<>(callbacks)) {
            callback.onDeviceDeleted(device);
        }
    }
}
