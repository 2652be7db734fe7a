package com.zalrirel.android.ble.model.heater;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Looper;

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
import com.zalrirel.android.ble.product.feature.model.HeaterTimer;
import com.zalrirel.android.ble.task.ConnectTask;
import com.zalrirel.android.ble.task.DiscoverCompatibilityTask;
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
                BluetoothController.class, HeaterTimer.class, IdentifyCharacteristic.class, BlockCharacteristic.class);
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
        if (controller.isTilted() != tilted) {
            tilted = controller.isTilted();
            notifyListener(10700, tilted);
        }
    }

    @Override
    protected void onTaskEvent(TaskContext taskContext, OadTask task) {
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
}
