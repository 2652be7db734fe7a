/*
 * Switches notifications or indications for one characteristic. start calls
 * setCharacteristicNotification and then writes the client configuration descriptor, and
 * handleMessage completes on the write result (message 1014) for that descriptor. Every failure is
 * reported through onProgress with the error code given to the constructor.
 */
package com.zalrirel.android.ble.task;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Message;

import com.zalrirel.android.util.Logger;
import com.zalrirel.android.util.MessageBundle;
import com.zalrirel.android.ble.core.characteristic.base.Characteristic;

import java.util.UUID;

public abstract class CharacteristicNotificationTask extends BleTask {

    private UUID    serviceUuid;
    private UUID    characteristicUuid;
    private boolean indication;
    private boolean enable;
    /**
     * Code passed to onProgress for a refused switch, a refused descriptor write or a non-success
     * write status.
     */
    private int     errorCode;

    public CharacteristicNotificationTask(UUID serviceUuid, UUID characteristicUuid,
                                          boolean indication, boolean enable, int errorCode) {
        super();
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.indication = indication;
        this.enable = enable;
        this.errorCode = errorCode;
    }

    @Override
    public void start() {

        BluetoothGattService service = device.getGatt().getService(serviceUuid);
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
        BluetoothGattDescriptor descriptor = characteristic
            .getDescriptor(Characteristic.CLIENT_CONFIG_UUID);

        // A failure here is reported, but the descriptor write is still attempted.
        boolean success = device.getGatt().setCharacteristicNotification(characteristic, enable);

        if (success) {
            Logger.info(getTag(), "setCharacteristicNotification(true)");
        } else {
            listener.onProgress(errorCode);
        }

        byte[] value;

        // Indications write ENABLE_INDICATION_VALUE; plain notifications write the enable or
        // disable value, chosen by the enable flag.
        if (indication) {

            // indications can only be switched on
            if (!enable) {
                // The exception is thrown from start after setCharacteristicNotification has
                // already been called, so the platform switch has been attempted even though no
                // descriptor is written.
                throw new RuntimeException();
            }

            value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
        } else {
            value = enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
        }

        descriptor.setValue(value);
        // A write that the stack refuses gives no result message; a failed switch was reported.
        if (!device.getGatt().writeDescriptor(descriptor) && success) {
            listener.onProgress(errorCode);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        if (msg.what == 1014) {

            // The bundle of a 1014 message is expected to carry an Integer status and the
            // descriptor that was written.
            int status = (Integer) ((MessageBundle) msg.obj).get("attachment.gatt.status");
            Logger.info(getTag(), "status=" + status);
            BluetoothGattDescriptor descriptor = (BluetoothGattDescriptor) ((MessageBundle) msg.obj)
                .get("attachment.gatt.descriptor");

            // Both UUIDs must match. A write result for another characteristic, or for another
            // descriptor, returns false and stays available to other handlers.
            if (descriptor.getCharacteristic().getUuid().equals(characteristicUuid)
                && descriptor.getUuid().equals(Characteristic.CLIENT_CONFIG_UUID)) {

                if (status != BluetoothGatt.GATT_SUCCESS) {
                    listener.onProgress(errorCode);
                } else {
                    listener.onComplete();
                }

                return true;
            }
        }

        return false;
    }

    @Override
    public void stop() {}
}
