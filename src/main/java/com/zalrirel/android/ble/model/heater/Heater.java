package com.zalrirel.android.ble.model.heater;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.zalrirel.android.a.a.b.engineer.PasswordSettings;
import com.zalrirel.android.a.a.b.engineer.task.CheckFeatureStateTask;
import com.zalrirel.android.a.a.b.engineer.task.CheckPasswordTask;
import com.zalrirel.android.a.a.b.engineer.task.CreateBondTask;
import com.zalrirel.android.a.a.b.engineer.task.CreatePasswordTask;
import com.zalrirel.android.a.a.b.engineer.task.PasswordTaskHandler;
import com.zalrirel.android.a.a.b.engineer.task.VerifyPasswordTask;
import com.zalrirel.android.app.base.ble.service.BleSupport;
import com.zalrirel.android.app.heater.service.DeviceFilter;
import com.zalrirel.android.ble.characteristic.control.ControlCharacteristic;
import com.zalrirel.android.ble.characteristic.identify.IdentifyCharacteristic;
import com.zalrirel.android.ble.core.gatt.service.oad.BlockCharacteristic;
import com.zalrirel.android.ble.connection.GattProfile;
import com.zalrirel.android.ble.device.product.control.profile.gatt.update.UpdateCharacteristic;
import com.zalrirel.android.ble.device.product.settings.BluetoothController;
import com.zalrirel.android.ble.task.ConnectTask;
import com.zalrirel.android.ble.task.DiscoverCompatibilityTask;
import com.zalrirel.android.ble.task.DiscoverTask;
import com.zalrirel.android.ble.task.OadTask;
import com.zalrirel.android.ble.task.TaskContext;
import com.zalrirel.android.device.task.ReadControllerTask;
import com.zalrirel.android.device.task.ResetTiltTask;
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
public class Heater extends PasswordSettings implements DeviceFilter, DeviceFilter.LocalDevice {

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
                BluetoothController.class, IdentifyCharacteristic.class, BlockCharacteristic.class,
                UpdateCharacteristic.class);
    }

    @Override
    protected TaskContext createConnectingTasks() {
        return tasks = mode == 1 ? new UpdateTaskHandler(this) : new HeaterTaskHandler(this);
    }

    public boolean isTilted() {
        return tilted;
    }

    public void resetTilt() {
        addTask(new ResetTiltTask());
    }

    private void updateController(BluetoothController controller) {
        if (controller.isTilted() != tilted) {
            tilted = controller.isTilted();
            notifyListener(10700, tilted);
        }
    }

    @Override
    protected void onTaskEvent(TaskContext taskContext, OadTask task) {
        if (task instanceof DiscoverCompatibilityTask) {
            readDeviceInfo((DiscoverCompatibilityTask) task);
        }
        if (task instanceof ReadControllerTask) {
            updateController(((ReadControllerTask) task).getController());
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

    // firmware

    /**
     * In its update mode the heater offers the update service and no password step: connect and
     * discover.
     */
    static class UpdateTaskHandler extends PasswordTaskHandler {

        UpdateTaskHandler(Heater heater) {
            super(heater);
        }

        @Override
        protected Map<Class, Class> createPredefinedTasks() {
            Map<Class, Class> tasks = new LinkedHashMap<Class, Class>();
            tasks.put(ConnectTask.class, DiscoverTask.class);
            tasks.put(DiscoverTask.class, null);
            return tasks;
        }

        @Override
        protected String getLogTag() {
            return "UpdateTaskHandler";
        }
    }

    /** The heater's hardware, firmware and application versions, as its 180A service reads them. */
    public static class DeviceInfo {

        /** The versions as numbers: "3.7" is 3.7f. */
        public class Version {

            public float getHardwareVersion() {
                return Float.parseFloat(hardware);
            }

            public float getFirmwareVersion() {
                return Float.parseFloat(firmware);
            }

            public float getApplicationVersion() {
                return Float.parseFloat(application);
            }
        }

        /** The firmware version's parts: "3.7" is 3, 7 and 0. */
        public class Revision {

            public int getMajor() {
                return part(0);
            }

            public int getMinor() {
                return part(1);
            }

            public int getRevision() {
                return part(2);
            }
        }

        private final String hardware;
        private final String firmware;
        private final String application;

        DeviceInfo(String hardware, String firmware, String application) {
            this.hardware = hardware;
            this.firmware = firmware;
            this.application = application;
        }

        public Version getVersion() {
            return new Version();
        }

        public Revision getFirmwareVersion() {
            return new Revision();
        }

        private int part(int index) {
            String[] parts = firmware.split("\\.");
            return index < parts.length ? Integer.parseInt(parts[index]) : 0;
        }
    }

    private DeviceInfo deviceInfo = new DeviceInfo("0", "0", "0");
    private int mode;
    private TaskContext tasks;

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /** Keeps the versions that the connection read; a heater with an update raises 10007. */
    private void readDeviceInfo(DiscoverCompatibilityTask task) {
        deviceInfo = new DeviceInfo(task.getHardwareRevision(), task.getFirmwareRevision(),
                task.getSoftwareRevision());
        if (BleSupport.hasUpdate(this)) {
            notifyListener(10007, null);
        }
    }

    @Override
    public LocalDevice getLocalDevice() {
        return this;
    }

    /** 1 while connected to the heater's update mode, else 0. */
    @Override
    public int getMode() {
        return mode;
    }

    /** The heater restarts in its update mode: the connection being made is to that mode. */
    public void enterOtaMode() {
        mode = 1;
    }

    @Override
    protected void setState(int state) {
        // The update mode holds for one connection.
        if (state == 0) {
            mode = 0;
        }
        super.setState(state);
    }

    /** Updates from an update file of the app's assets row by row, from any other image by OAD. */
    public void startUpdate(Uri uri) {
        if ("file".equals(uri.getScheme()) && uri.getPath().startsWith("/android_asset/")) {
            addTask(new com.zalrirel.android.device.task.firmware.FirmwareUpdateTask(uri.getLastPathSegment()));
        } else {
            addTask(new com.zalrirel.android.ble.task.FirmwareUpdateTask(uri));
        }
    }

    public void cancelUpdate() {
        if (tasks != null) {
            tasks.removeFirmwareUpdateTask2();
        }
    }

    public void reportError(int code) {
        notifyError(code, false);
    }

    /** A failed update, of either kind, is error 20002. */
    @Override
    protected void onTaskError(TaskContext taskContext, OadTask task, int error) {
        if (task instanceof com.zalrirel.android.device.task.firmware.FirmwareUpdateTask
                || task instanceof com.zalrirel.android.ble.task.FirmwareUpdateTask) {
            notifyError(20002, false);
        } else {
            super.onTaskError(taskContext, task, error);
        }
    }
}
