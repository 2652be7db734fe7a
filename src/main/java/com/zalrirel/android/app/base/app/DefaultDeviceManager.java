/*
 * Keeps one wrapper per device address, fed by BleService callbacks that are posted to the UI
 * thread before the map is touched. Each wrapper turns device events into dialogs or toasts:
 * password creation, password verification, an OK notice and an offer to reduce the security
 * level. Dialogs appear only while started is true, between onStart and onStop. A request made
 * while stopped is recorded as pending and replayed by restoreDialogs on the next onStart. After
 * its wrapper handles an event, it is passed on to the registered listeners, and a scan request is
 * remembered so it can start once the service connects.
 */
package com.zalrirel.android.app.base.app;

import android.os.Bundle;
import android.widget.Toast;

import com.zalrirel.android.app.base.ble.service.BleService;
import com.zalrirel.android.app.base.ble.service.BleSupport;
import com.zalrirel.android.app.base.ble.service.DeviceCallback;
import com.zalrirel.android.ble.connection.BleDevice;
import com.zalrirel.android.a.a.b.engineer.DeviceSecurity;
import com.zalrirel.android.a.a.b.engineer.PasswordSettings;
import com.zalrirel.android.util.ByteUtils;
import com.zalrirel.android.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 各端末を管理するラッパー.
 * {@link DeviceWrapper}の中で Dialog による状態管理が実装されています.
 * 必要に応じて、各プロダクトはこのクラスをそのまま(または拡張して)使うことが出来ます.
 */
public class DefaultDeviceManager implements DeviceCallback, DeviceManager {

    /**
     * Per-device dialog state: for each dialog kind, a reference while it is shown and a pending
     * flag while it waits for the manager to start. Each show method does nothing further when its
     * dialog reference is already set, so one device never stacks two dialogs of the same kind.
     */
    protected class DeviceWrapper {

        protected BleDevice device;

        private boolean okPending;
        private boolean reduceSecurityPending;

        /**
         * Message for a pending OK dialog. It is kept apart from pendingMessageId so an OK request
         * does not overwrite a password error.
         */
        private int okMessageId;

        private boolean passwordCreatePending;
        private boolean passwordVerifyPending;

        private int pendingMessageId;

        private PasswordCreateDialog passwordCreateDialog;
        private PasswordVerifyDialog passwordVerifyDialog;
        private OkDialog okDialog;
        private OkCancelDialog reduceSecurityDialog;

        public DeviceWrapper(BleDevice device) {
            this.device = device;
        }

        /**
         * A messageId of -1, as passed by requestPasswordCreate, shows the dialog without an error
         * line. Any value of 0 or more is passed as key.error.
         */
        private void showPasswordCreate(int messageId) {
            if (!started) {
                passwordCreatePending = true;
                // Password create and verify share one pending message, so the request recorded
                // last wins.
                pendingMessageId = messageId;
                return;
            }

            // The pending flag clears even when the dialog is already showing, so restoreDialogs
            // will not ask again.
            passwordCreatePending = false;
            if (passwordCreateDialog == null) {
                passwordCreateDialog = new PasswordCreateDialog();

                Bundle bundle = new Bundle();
                bundle.putString("key.title", device.getName());
                if (messageId >= 0) {
                    bundle.putInt("key.error", messageId);
                }
                passwordCreateDialog.setArguments(bundle);
                // Cancel closes the dialog and disconnects the device. A created password is
                // handed to the device, which must implement PasswordSettings or the cast throws.
                passwordCreateDialog.setPasswordCreateListener(new PasswordCreateDialog.PasswordCreateListener() {
                    @Override
                    public void onCancel() {
                        dismissPasswordCreate();
                        device.disconnect();
                    }

                    @Override
                    public void onPasswordCreated(String password) {
                        dismissPasswordCreate();
                        ((PasswordSettings) device).createPassword(password);
                    }
                });
                passwordCreateDialog.show(activity.getSupportFragmentManager(), "DialogPasswordCreate");
            }
        }

        /**
         * Mirrors showPasswordCreate for verification: -1 means no error line, and cancelling
         * disconnects the device.
         */
        private void showPasswordVerify(int messageId) {
            if (!started) {
                passwordVerifyPending = true;
                pendingMessageId = messageId;
                return;
            }

            passwordVerifyPending = false;
            if (passwordVerifyDialog == null) {
                passwordVerifyDialog = new PasswordVerifyDialog();

                Bundle bundle = new Bundle();
                bundle.putString("key.title", device.getName());
                if (messageId >= 0) {
                    bundle.putInt("key.error", messageId);
                }
                passwordVerifyDialog.setArguments(bundle);
                passwordVerifyDialog.setPasswordVerifyListener(new PasswordVerifyDialog.PasswordVerifyListener() {
                    @Override
                    public void onCancel() {
                        dismissPasswordVerify();
                        device.disconnect();
                    }

                    @Override
                    public void onPasswordVerified(String password) {
                        dismissPasswordVerify();
                        ((PasswordSettings) device).verifyPassword(password);
                    }
                });
                passwordVerifyDialog.show(activity.getSupportFragmentManager(), "DialogPasswordVerify");
            }
        }

        /**
         * Unlike the password dialogs, messageId is required here, because it is resolved with
         * getString for the dialog body.
         */
        private void showOk(int messageId) {
            if (!started) {
                okPending = true;
                okMessageId = messageId;
                return;
            }

            okPending = false;
            if (okDialog == null) {
                okDialog = new OkDialog();

                Bundle bundle = new Bundle();
                bundle.putString("key.title", device.getName());
                bundle.putString("key.content", activity.getString(messageId));
                okDialog.setArguments(bundle);
                okDialog.setOkListener(new OkDialog.OkListener() {
                    @Override
                    public void onOk() {
                        dismissOk();
                    }
                });
                okDialog.show(activity.getSupportFragmentManager(), "DialogOk");
            }
        }

        private void requestPasswordCreate() {
            showPasswordCreate(-1);
        }

        /**
         * While stopped, the dialog is left in place and only the pending flag clears.
         * restoreDialogs dismisses it later if the device state is no longer 2.
         */
        private void dismissPasswordCreate() {
            if (started && passwordCreateDialog != null) {
                passwordCreateDialog.dismiss();
                passwordCreateDialog = null;
            }
            passwordCreatePending = false;
        }

        private void requestPasswordVerify() {
            showPasswordVerify(-1);
        }

        private void dismissPasswordVerify() {
            if (started && passwordVerifyDialog != null) {
                passwordVerifyDialog.dismiss();
                passwordVerifyDialog = null;
            }
            passwordVerifyPending = false;
        }

        /**
         * There is no pending flag to clear here; okPending is reset only when showOk runs while
         * started.
         */
        private void dismissOk() {
            if (started && okDialog != null) {
                okDialog.dismiss();
                okDialog = null;
            }
        }

        /**
         * Takes no message argument; the body is always the reduce-security text.
         */
        private void showReduceSecurity() {
            if (!started) {
                reduceSecurityPending = true;
                return;
            }

            reduceSecurityPending = false;
            if (reduceSecurityDialog == null) {
                reduceSecurityDialog = new OkCancelDialog();

                Bundle bundle = new Bundle();
                bundle.putCharSequence("key.title", device.getName());
                bundle.putCharSequence("key.content", activity.getString(R.string.device_compatibility_issue_reduce_security_level));
                reduceSecurityDialog.setArguments(bundle);
                reduceSecurityDialog.setOkCancelListener(new OkCancelDialog.OkCancelListener() {
                    @Override
                    public void onOk() {
                        // Confirming stores the reduce-security setting through DeviceSecurity
                        // before the dialog closes.
                        DeviceSecurity.setReduceSecurityLevel(activity, true);
                        dismissReduceSecurity();
                    }

                    @Override
                    public void onCancel() {
                        dismissReduceSecurity();
                    }
                });
                reduceSecurityDialog.show(activity.getSupportFragmentManager(), "DialogOkCancel");
            }
        }

        private void dismissReduceSecurity() {
            if (started && reduceSecurityDialog != null) {
                reduceSecurityDialog.dismiss();
                reduceSecurityDialog = null;
            }
        }

        /**
         * Called from onStart after started is set, so each show method below displays its dialog
         * instead of queuing it again. Password dialogs left open are closed first when the device
         * state is no longer 2, then every pending dialog is shown.
         */
        public void restoreDialogs() {
            if (passwordCreateDialog != null && device.getState() != 2) {
                dismissPasswordCreate();
            }

            if (passwordVerifyDialog != null && device.getState() != 2) {
                dismissPasswordVerify();
            }

            if (passwordCreatePending) {
                showPasswordCreate(pendingMessageId);
            }

            if (passwordVerifyPending) {
                showPasswordVerify(pendingMessageId);
            }

            if (okPending) {
                showOk(okMessageId);
            }

            if (reduceSecurityPending) {
                showReduceSecurity();
            }
        }

        /**
         * Any state other than 2 closes both password dialogs; the OK and reduce-security dialogs
         * stay open.
         */
        protected void dismissDialogs(int newState) {
            if (newState != 2) {
                dismissPasswordCreate();
                dismissPasswordVerify();
            }
        }

        /**
         * For what 10000, arg is passed to dismissDialogs as the new state. For 10001, arg is an
         * error code chosen below. 10007 runs the firmware check, and 10100 or 10101 open a
         * password dialog while the state is 2.
         */
        public void onDeviceUpdated(int what, Object arg) {
            Logger.verbose(TAG, "[" + device.getAddress() + "].onDeviceUpdated(" + what + ", " + arg + ")");
            switch (what) {
                case 10000:
                    dismissDialogs((Integer) arg);
                    break;
                case 10001: {
                    int errorCode = (Integer) arg;
                    switch (errorCode) {
                        case 20000:
                            ByteUtils.showToast(
                                    activity, R.string.connect_error, Toast.LENGTH_LONG);
                            break;
                        case 20003:
                            ByteUtils.showToast(
                                    activity, activity.getString(R.string.device_recognition_error));
                            break;
                        case 20004:
                            showOk(R.string.device_compatibility_issue_when_connect);
                            break;
                        case 20100:
                        case 20102:
                            // Example: error 20100 opens the create dialog with
                            // password_create_error, and 20102 opens it with password_wrong.
                            showPasswordCreate(errorCode == 20100
                                    ? R.string.password_create_error : R.string.password_wrong);
                            break;
                        case 20101:
                            ByteUtils.showToast(
                                    activity, R.string.password_create_error_partial);
                            break;
                        case 20103:
                        case 20104:
                            // A verify error reopens the dialog only while the device state is 2;
                            // otherwise nothing is shown.
                            if (device.getState() == 2) {
                                showPasswordVerify(errorCode == 20103
                                        ? R.string.password_verify_error : R.string.password_wrong);
                            }
                            break;
                        case 20111:
                        case 20114:
                            showReduceSecurity();
                            break;
                    }
                    break;
                }
                case 10007:
                    showFirmwareUpdate();
                    break;
                case 10100:
                    if (device.getState() == 2) {
                        requestPasswordCreate();
                    }
                    break;
                case 10101:
                    if (device.getState() == 2) {
                        requestPasswordVerify();
                    }
                    break;
            }
            // Reached for every what value, including values that no case matches.
            notifyDeviceUpdated(getDevice(), what, arg);
        }

        public BleDevice getDevice() {
            return device;
        }

        public void onDeviceAdded() {
            Logger.verbose(TAG, "[" + device.getAddress() + "].onDeviceAdded()");
            notifyDeviceAdded(this.device);
        }

        /**
         * Shows a long toast naming the device, but only when BleSupport.hasUpdate returns true.
         */
        protected void showFirmwareUpdate() {
            if (BleSupport.hasUpdate(device)) {
                ByteUtils.showToast(activity,
                        activity.getString(R.string.firmware_update_notification, device.getName()), Toast.LENGTH_LONG);
            }
        }

        /**
         * Called from onStop for each wrapper; it does nothing here, and subclasses may override
         * it.
         */
        public void onDeviceStopped() {

        }

        public void onDeviceDeleted() {
            Logger.verbose(TAG, "[" + device.getAddress() + "].onDeviceDeleted()");
            notifyDeviceDeleted(getDevice());
        }
    }

    private static final String TAG = "DeviceManagerDefault";

    protected android.support.v7.app.AppCompatActivity activity;
    private List<DeviceListener> listeners;
    /**
     * scanRequested records the caller's request even while no service is bound. scanning tracks
     * whether BleService was actually told to scan.
     */
    private boolean scanRequested;
    private boolean scanning;
    /**
     * True between onStart and onStop. The wrappers read it to decide whether to show a dialog now
     * or mark it pending.
     */
    protected boolean started;
    protected BleService bleService;
    /**
     * Keyed by device address. The service callbacks below post to the UI thread before reading or
     * changing it.
     */
    protected Map<String, DeviceWrapper> devices;

    public DefaultDeviceManager(android.support.v7.app.AppCompatActivity activity) {
        this.listeners = new ArrayList<>();
        this.devices = new HashMap<>();
        this.activity = activity;
    }

    @Override
    public BleDevice getDevice(String address) {
        DeviceWrapper wrapper = devices.get(address);
        if (wrapper != null) {
            return wrapper.getDevice();
        } else {
            return null;
        }
    }

    /**
     * Without a bound service, only the request is stored, and onServiceConnected starts the scan
     * later. Repeated calls while already scanning do nothing.
     */
    @Override
    public void startScan() {
        Logger.debug(TAG, "startScan()");
        scanRequested = true;
        if (!scanning && bleService != null) {
            bleService.startScan();
            scanning = true;
        }
    }

    /**
     * Needs a connected service: bleService is null before onServiceConnected and after onDestroy.
     */
    @Override
    public void addDevice(BleDevice device) {
        bleService.addDevice(device);
    }

    /**
     * Runs on the UI thread. Events for an address with no wrapper are dropped, so listeners never
     * hear them.
     */
    @Override
    public void onDeviceUpdated(final BleDevice device, final int what, final Object arg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.verbose(TAG, "onDeviceUpdated(...)");
                DeviceWrapper wrapper = devices.get(device.getAddress());
                if (wrapper != null) {
                    wrapper.onDeviceUpdated(what, arg);
                }
            }
        });
    }

    /**
     * The service is taken only while bleService is null; later calls are ignored until onDestroy
     * clears it. Existing devices are loaded before a remembered scan is restarted.
     */
    @Override
    public void onServiceConnected(BleService service) {
        Logger.debug(TAG, "onServiceConnected(...)");
        if (bleService == null) {
            bleService = service;
            bleService.registerCallback(this);
            loadDevices();
            if (scanRequested) {
                startScan();
            }
        }
    }

    /**
     * Registering the same listener twice throws.
     */
    @Override
    public void registerListener(DeviceListener listener) {
        Logger.debug(TAG, "registerListener(" + listener + ")");
        if (listeners.contains(listener)) {
            throw new RuntimeException("duplicate listener " + listener);
        }
        listeners.add(listener);
    }

    /**
     * Clears the request even when no scan is running, so a later service connection will not
     * start one.
     */
    @Override
    public void stopScan() {
        Logger.debug(TAG, "stopScan()");
        scanRequested = false;
        if (scanning && bleService != null) {
            bleService.stopScan();
            scanning = false;
        }
    }

    /**
     * Subclasses can override this to supply a DeviceWrapper subclass; both onDeviceAdded and
     * loadDevices use it.
     */
    protected DeviceWrapper createWrapper(BleDevice device) {
        return new DeviceWrapper(device);
    }

    protected void notifyDeviceUpdated(BleDevice device, int what, Object arg) {
        for (DeviceListener listener : listeners) {
            listener.onDeviceUpdated(device, what, arg);
        }
    }

    @Override
    public void unregisterListener(DeviceListener listener) {
        Logger.debug(TAG, "unregisterListener(" + listener + ")");
        if (!listeners.contains(listener)) {
            throw new RuntimeException("inexistent listener " + listener);
        }
        listeners.remove(listener);
    }

    /**
     * Builds a new map on each call, so callers can change the map without affecting the manager's
     * own table.
     */
    @Override
    public Map<String, BleDevice> getDevices() {
        Map<String, BleDevice> map = new HashMap<>();
        for (String address: devices.keySet()) {
            map.put(address, devices.get(address).getDevice());
        }
        return map;
    }

    /**
     * A device added again under an address already present replaces its wrapper, and that
     * wrapper's dialog state is lost.
     */
    @Override
    public void onDeviceAdded(final BleDevice device) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.verbose(TAG, "onDeviceAdded(...)");
                devices.put(device.getAddress(), createWrapper(device));
                devices.get(device.getAddress()).onDeviceAdded();
            }
        });
    }

    /**
     * The guard keeps repeated starts from replaying the pending dialogs twice.
     */
    @Override
    public void onStart() {
        Logger.debug(TAG, "onStart()");
        if (!started) {
            started = true;
            for (String address : devices.keySet()) {
                devices.get(address).restoreDialogs();
            }
        }
    }

    protected void notifyDeviceAdded(BleDevice device) {
        for (DeviceListener listener : listeners) {
            listener.onDeviceAdded(device);
        }
    }

    /**
     * After this, dialog requests are queued as pending until the next onStart.
     */
    @Override
    public void onStop() {
        Logger.debug(TAG, "onStop()");
        if (started) {
            started = false;
            for (String address : devices.keySet()) {
                devices.get(address).onDeviceStopped();
            }
        }
    }

    /**
     * The wrapper is removed from the map before listeners hear of the deletion.
     */
    @Override
    public void onDeviceDeleted(final BleDevice device) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.verbose(TAG, "onDeviceDeleted(...)");
                DeviceWrapper wrapper = devices.remove(device.getAddress());
                if (wrapper != null) {
                    wrapper.onDeviceDeleted();
                }
            }
        });
    }

    /**
     * Stops any scan and detaches from the service. Because stopScan also clears scanRequested, a
     * later reconnection will not rescan unless startScan is called again.
     */
    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy(...)");
        if (bleService != null) {
            stopScan();
            bleService.unregisterCallback(this);
            bleService = null;
        }
    }

    protected void notifyDeviceDeleted(BleDevice device) {
        for (DeviceListener listener : listeners) {
            listener.onDeviceDeleted(device);
        }
    }

    /**
     * Notifies listeners through notifyDeviceAdded directly rather than through the wrapper's
     * onDeviceAdded, so no per-device log line is written for these devices.
     */
    protected void loadDevices() {
        for (BleDevice device : bleService.getDevices()) {
            this.devices.put(device.getAddress(), createWrapper(device));
            notifyDeviceAdded(device);
        }
    }
}
