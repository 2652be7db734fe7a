package com.zalrirel.android.ble.model.heater;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.zalrirel.android.a.a.b.engineer.PasswordSettings;
import com.zalrirel.android.a.a.b.engineer.task.CheckFeatureStateTask;
import com.zalrirel.android.a.a.b.engineer.task.CheckPasswordTask;
import com.zalrirel.android.a.a.b.engineer.task.CreateBondTask;
import com.zalrirel.android.a.a.b.engineer.task.CreatePasswordTask;
import com.zalrirel.android.a.a.b.engineer.task.PasswordTaskHandler;
import com.zalrirel.android.a.a.b.engineer.task.VerifyPasswordTask;
import com.zalrirel.android.ble.characteristic.control.ControlCharacteristic;
import com.zalrirel.android.ble.characteristic.identify.IdentifyCharacteristic;
import com.zalrirel.android.ble.core.gatt.service.oad.BlockCharacteristic;
import com.zalrirel.android.ble.connection.GattProfile;
import com.zalrirel.android.ble.device.product.settings.BluetoothController;
import com.zalrirel.android.ble.task.ConnectTask;
import com.zalrirel.android.ble.task.DiscoverCompatibilityTask;
import com.zalrirel.android.ble.task.OadTask;
import com.zalrirel.android.ble.task.TaskContext;
import com.zalrirel.android.device.task.ReadControllerTask;
import com.zalrirel.android.device.task.ResetTiltTask;
import com.zalrirel.android.device.task.SetBluetoothEnableTask;
import com.zalrirel.android.device.task.SetIndicatorTask;
import com.zalrirel.android.device.task.SetTiltSensitivityTask;
import com.zalrirel.android.sdk.ble.gatt.core.CharacteristicData;
import com.zalrirel.android.sdk.ble.gatt.profile.control.AdminPasswordCharacteristic;
import com.zalrirel.android.sdk.ble.gatt.profile.control.ControlService;
import com.zalrirel.android.sdk.ble.gatt.profile.control.NameCharacteristic;
import com.zalrirel.android.sdk.ble.gatt.profile.control.SuperPasswordCharacteristic;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A heater: connects through its security step, then reads its controller settings. Tilt changes
 * that it notifies raise event 10700.
 */
public class Heater extends PasswordSettings {

    /**
     * The heater's queue: connect, discover, the password check (bonding first when the heater
     * has no password yet), then the controller settings.
     */
    static class HeaterTaskHandler extends PasswordTaskHandler {

        HeaterTaskHandler(Heater heater) {
            super(heater);
        }

        @Override
        protected Map<Class, Class> createPredefinedTasks() {
            Map<Class, Class> tasks = new LinkedHashMap<Class, Class>();
            tasks.put(ConnectTask.class, DiscoverCompatibilityTask.class);
            tasks.put(DiscoverCompatibilityTask.class, CheckFeatureStateTask.class);
            tasks.put(CheckFeatureStateTask.class, CheckPasswordTask.class);
            tasks.put(CreateBondTask.class, CheckPasswordTask.class);
            tasks.put(CheckPasswordTask.class, null);
            tasks.put(VerifyPasswordTask.class, ReadControllerTask.class);
            tasks.put(CreatePasswordTask.class, ReadControllerTask.class);
            tasks.put(ReadControllerTask.class, null);
            return tasks;
        }

        @Override
        protected String getLogTag() {
            return "HeaterTaskHandler";
        }
    }

    private boolean tilted;

    public Heater(Context context, BluetoothDevice device, Looper looper) {
        super(context, device, 1, true, looper, false);
    }

    @Override
    protected GattProfile createProfile() {
        return new GattProfile(new UUID[] {ControlService.SERVICE_UUID}, ControlCharacteristic.class,
                SuperPasswordCharacteristic.class, AdminPasswordCharacteristic.class, NameCharacteristic.class,
                BluetoothController.class, IdentifyCharacteristic.class, BlockCharacteristic.class);
    }

    @Override
    protected TaskContext createConnectingTasks() {
        return new HeaterTaskHandler(this);
    }

    public boolean isTilted() {
        return tilted;
    }

    public void resetTilt() {
        addTask(new ResetTiltTask());
    }

    private void updateController(BluetoothController controller) {
        updateSettings(controller);
        if (controller.isTilted() != tilted) {
            tilted = controller.isTilted();
            notifyListener(10700, tilted);
        }
    }

    @Override
    protected void onTaskEvent(TaskContext taskContext, OadTask task) {
        if (task instanceof ReadControllerTask) {
            updateController(((ReadControllerTask) task).getController());
        } else if (getWrittenController(task) != null) {
            updateController(getWrittenController(task));
        } else if (task instanceof DiscoverCompatibilityTask) {
            deviceInfo = new DeviceInfo(((DiscoverCompatibilityTask) task).getFirmwareRevision());
            super.onTaskEvent(taskContext, task);
        } else {
            super.onTaskEvent(taskContext, task);
        }
    }

    @Override
    protected void onCharacteristicChanged(TaskContext context, CharacteristicData data) {
        if (BluetoothController.CHARACTERISTIC_UUID.equals(data.uuid)) {
            updateController((BluetoothController) getProfile().parseCharacteristic(data));
        }
    }

    // settings
    /** The controller settings block as the heater last reported it; null until it is read. */
    private BluetoothController controller;
    private int rssi = 10000;
    private boolean rssiPolling;
    private DeviceInfo deviceInfo;

    /** What the heater's device information service reported on connecting. */
    public static class DeviceInfo {

        private final Version firmwareVersion;

        DeviceInfo(String firmwareRevision) {
            firmwareVersion = new Version(firmwareRevision);
        }

        public Version getFirmwareVersion() {
            return firmwareVersion;
        }
    }

    /** A revision such as "3.7.1" by its parts; a missing part is 0. */
    public static class Version {

        private final int[] parts = new int[3];

        Version(String revision) {
            String[] fields = revision == null ? new String[0] : revision.split("\\.");
            for (int i = 0; i < parts.length && i < fields.length; i++) {
                parts[i] = Integer.parseInt("0" + fields[i].replaceAll("\\D", ""));
            }
        }

        public int getPrimaryVersion() {
            return parts[0];
        }

        public int getSecondaryVersion() {
            return parts[1];
        }

        public int getTertiaryVersion() {
            return parts[2];
        }
    }

    /** Keeps the block; a changed tilt sensitivity raises event 10703. */
    private void updateSettings(BluetoothController controller) {
        boolean sensitivityChanged = this.controller != null
                && this.controller.getTiltSensitivity() != controller.getTiltSensitivity();
        this.controller = controller;
        if (sensitivityChanged) {
            notifyListener(10703, controller.getTiltSensitivity());
        }
    }

    /** The block that a settings task wrote, or null for other tasks. */
    private BluetoothController getWrittenController(OadTask task) {
        if (task instanceof SetIndicatorTask) {
            return ((SetIndicatorTask) task).getController();
        } else if (task instanceof SetTiltSensitivityTask) {
            return ((SetTiltSensitivityTask) task).getController();
        } else if (task instanceof SetBluetoothEnableTask) {
            return ((SetBluetoothEnableTask) task).getController();
        }
        return null;
    }

    /** A settings task that failed leaves the connection up and raises error event 10001. */
    @Override
    protected void onTaskError(TaskContext taskContext, OadTask task, int error) {
        switch (error) {
            case 100602: // indicator
            case 100603: // tilt reset
            case 100604: // tilt sensitivity
            case 100605: // Bluetooth via button
                notifyError(error - 80000, false);
                break;
            default:
                super.onTaskError(taskContext, task, error);
                break;
        }
    }

    /** Heaters with the controller settings block have the tilt switch. */
    public boolean supportsTilt() {
        return controller != null;
    }

    public boolean isPaired() {
        return getGatt().getBondState() == BluetoothDevice.BOND_BONDED;
    }

    public boolean isIndicatorSupported() {
        return controller != null;
    }

    public boolean isIndicatorOn() {
        return controller != null && controller.isIndicator();
    }

    public void setIndicatorOn(boolean on) {
        SetIndicatorTask task = new SetIndicatorTask();
        task.setIndicator(on);
        addTask(task);
    }

    public boolean isBluetoothViaButtonEnabled() {
        return controller != null && controller.isBluetoothViaButton();
    }

    public void setBluetoothViaButtonEnabled(boolean enabled) {
        SetBluetoothEnableTask task = new SetBluetoothEnableTask();
        task.setEnabled(enabled);
        addTask(task);
    }

    public int getTiltSensitivity() {
        return controller == null ? 0 : controller.getTiltSensitivity();
    }

    public void setTiltSensitivity(int sensitivity) {
        SetTiltSensitivityTask task = new SetTiltSensitivityTask();
        task.setSensitivity(sensitivity);
        addTask(task);
    }

    /** Null until the heater has been connected. */
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /** The last signal strength in dBm; 10000 until one is read. */
    public int getRssi() {
        return rssi;
    }

    @Override
    public void setRssi(int rssi) {
        this.rssi = rssi;
        super.setRssi(rssi);
    }

    /** While on, the signal strength is read once a second (message 1019 queues the read). */
    public void setRssiPolling(boolean polling) {
        rssiPolling = polling;
        handler.removeMessages(1019);
        if (polling) {
            handler.sendEmptyMessage(1019);
        }
    }

    @Override
    protected void onMessage(Message msg) {
        if (msg.what == 1019 && rssiPolling) {
            handler.sendEmptyMessageDelayed(1019, 1000);
        }
        super.onMessage(msg);
    }
}
