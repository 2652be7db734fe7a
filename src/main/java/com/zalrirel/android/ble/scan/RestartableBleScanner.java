/*
 * Runs Bluetooth LE scanning on its own HandlerThread as a state machine that idles, scans in
 * repeating cycles and finally quits its looper. startScan, stopScan and destroy only post
 * messages, so every state change and adapter call happens on the scanner thread, in call order.
 * While the machine is scanning, each scan runs for 6 seconds, stops, and restarts 2 seconds
 * later; a failed start is retried after 2 seconds. onLeScan extracts service UUIDs from each
 * advertisement and reports the device to the callback when it matches the configured filter, or
 * when no filter is set and it lists any UUID.
 */
package com.zalrirel.android.ble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zalrirel.android.util.Logger;
import com.zalrirel.android.common.state.State;
import com.zalrirel.android.common.state.StateHandler;
import com.zalrirel.android.common.state.Worker;
import com.zalrirel.android.ble.util.BluetoothUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RestartableBleScanner extends Worker implements BluetoothAdapter.LeScanCallback, ScanListener {

    /**
     * Each scanner creates and starts its own thread, which ends only when QuitState quits the
     * looper.
     */
    private static Looper createLooper() {
        final HandlerThread thread = new HandlerThread("RestartableBleScanner");
        thread.start();
        return thread.getLooper();
    }

    /**
     * START_SCAN moves to scanning and DESTROY moves to the quit state; every other message is
     * dropped.
     */
    private class IdleState extends State {

        @Override
        public void enter() {
        }

        @Override
        public void handle(Message msg) {
            switch (msg.what) {
                case START_SCAN:
                    // now ready to scan
                    setState(scanState);
                    break;
                case STOP_SCAN:
                    // just ignore it
                    break;
                case DESTROY:
                    setState(destroyedState);
                    break;
            }
        }
    }

    private class QuitState extends State {

        @Override
        public void enter() {
            // quitSafely lets messages that are already due run and drops delayed ones. Messages
            // posted afterwards are not delivered, so a destroyed scanner cannot be restarted.
            handler.getLooper().quitSafely();
        }

        @Override
        public void handle(Message msg) {
        }

        @Override
        public void exit() {
        }
    }

    private class ScanState extends State {

        /**
         * Tracks whether the adapter scan is active, so a stop is only sent for a running scan and
         * a start is never repeated.
         */
        private boolean scanning = false;

        @Override
        public void enter() {
            // The start is posted as a message rather than run inline, so it is handled as its own
            // step after the state change.
            handler.sendEmptyMessage(START_SCAN_INTERNAL);
        }

        @Override
        public void handle(Message msg) {
            switch (msg.what) {
                case START_SCAN:
                    // just ignore it
                    break;
                case STOP_SCAN:
                    stopScanInternal();
                    setState(idleState);
                    break;
                case DESTROY:
                    stopScanInternal();
                    setState(destroyedState);
                    break;
                case START_SCAN_INTERNAL:
                    startScanInternal();
                    break;
                case STOP_SCAN_INTERNAL:
                    stopScanInternal();
                    // This is the restart half of the cycle: the stop comes 6 s after a start, and
                    // the next start 2 s later.
                    handler.sendEmptyMessageDelayed(START_SCAN_INTERNAL, 2000);
                    break;
                default:
                    // Any message other than the five known codes throws on the scanner thread.
                    throw new RuntimeException();
            }
        }

        private void startScanInternal() {
            if (isLogEnabled()) {
                Logger.debug(tag, "startScanInternal()");
            }
            if (!scanning) {
                // If startLeScan returns false, the start is retried in 2 s and nothing else is
                // scheduled. If it succeeds, a stop is scheduled 6 s ahead.
                if (adapter.startLeScan(RestartableBleScanner.this)) {
                    scanning = true;
                    if (isLogEnabled()) {
                        Logger.debug(tag, "started");
                    }
                    handler.sendEmptyMessageDelayed(STOP_SCAN_INTERNAL, 6000);
                } else {
                    handler.sendEmptyMessageDelayed(START_SCAN_INTERNAL, 2000);
                }
            }
        }

        private void stopScanInternal() {
            if (isLogEnabled()) {
                Logger.debug(tag, "stopScanInternal");
            }
            if (scanning) {
                adapter.stopLeScan(RestartableBleScanner.this);
                scanning = false;
                if (isLogEnabled()) {
                    Logger.debug(tag, "stopped");
                }
            }
        }

        @Override
        public void exit() {
            // Pending cycle messages are removed on leaving this state. Otherwise a delayed timer
            // from this visit could fire in the next state, or run a second cycle alongside a new
            // one if scanning is entered again.
            handler.removeMessages(START_SCAN_INTERNAL);
            handler.removeMessages(STOP_SCAN_INTERNAL);
        }
    }

    private static final int START_SCAN = 100;
    private static final int STOP_SCAN = 101;
    private static final int DESTROY = 102;
    private static final int START_SCAN_INTERNAL = 110;
    private static final int STOP_SCAN_INTERNAL = 111;

    private BluetoothAdapter adapter;
    private ScanCallback callback;
    /**
     * An empty list means no filter.
     */
    private List<UUID> serviceUuids = new ArrayList<>();
    private StateHandler idleState = new IdleState();
    private StateHandler scanState = new ScanState();
    private StateHandler destroyedState = new QuitState();

    /**
     * The hash code in the tag tells instances apart in the logs.
     */
    private final String tag = "RestartableBleScanner(" + Integer.toHexString(hashCode()) + ")";

    @Override
    protected String getTag() {
        return tag;
    }

    public RestartableBleScanner(Context context) {
        super(createLooper());
        adapter = BluetoothUtils.getAdapter(context);
        // The scanner starts idle; scanning begins only after startScan.
        setState(idleState);
    }

    @Override
    public void startScan() {
        Logger.debug(tag, "startScan()");
        handler.sendEmptyMessage(START_SCAN);
    }

    @Override
    public void setCallback(ScanCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setServiceUuids(List<UUID> uuids) {
        // The elements are copied, so later changes to the caller's list do not affect filtering.
        serviceUuids.clear();
        serviceUuids.addAll(uuids);
    }

    @Override
    public void stopScan() {
        Logger.debug(tag, "stopScan()");
        handler.sendEmptyMessage(STOP_SCAN);
    }

    @Override
    protected boolean isLogEnabled() {
        return Logger.isEnabled();
    }

    @Override
    public void destroy() {
        Logger.debug(tag, "destroy()");
        handler.sendEmptyMessage(DESTROY);
    }

    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        if (isLogEnabled()) {
            Logger.debug(tag, "onLeScan(" + bluetoothDevice.getName() + "-" + bluetoothDevice.getAddress() + ")");
        }
        try {
            final List<UUID> uuids = BluetoothUtils.parseServiceUuids(scanRecord);
            // With no filter, any advertisement that lists at least one service UUID is reported
            // with its first UUID; advertisements without UUIDs are skipped.
            if (serviceUuids.size() == 0 && uuids.size() > 0) {
                if (callback != null) {
                    callback.onDeviceFound(bluetoothDevice, uuids.get(0), rssi);
                }
            } else {
                // With a filter, the first configured UUID that the advertisement contains is
                // reported, once per advertisement. For example, filter [X, Y] with advertised [Y,
                // X] reports X.
                for (UUID uuid : serviceUuids) {
                    if (uuids.contains(uuid)) {
                        if (callback != null) {
                            callback.onDeviceFound(bluetoothDevice, uuid, rssi);
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug(tag, "", e);
        }
    }
}
