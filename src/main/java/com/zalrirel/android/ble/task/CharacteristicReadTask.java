/*
 * Reads one characteristic. start asks the GATT for a read, and handleMessage takes the read
 * result (message 1010) for the same UUID, parsing it through the device profile into result
 * before calling onComplete.
 */
package com.zalrirel.android.ble.task;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Message;

import com.zalrirel.android.util.MessageBundle;
import com.zalrirel.android.sdk.ble.gatt.core.CharacteristicData;
import com.zalrirel.android.ble.core.characteristic.base.Characteristic;

import java.util.UUID;

public abstract class CharacteristicReadTask extends BleTask {

    /**
     * Parsed value of the last successful read; it is null until then and is left for subclasses
     * to expose.
     */
    protected Characteristic result;

    private UUID                 serviceUuid;
    private UUID                 characteristicUuid;
    private int                  errorCode;

    public CharacteristicReadTask(UUID serviceUuid, UUID characteristicUuid, int errorCode) {
        super();
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.errorCode = errorCode;
    }

    @Override
    public void start() {

        BluetoothGattService service = device.getGatt().getService(serviceUuid);
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
        // A read the stack refuses produces no result message, so its failure is reported here.
        if (!device.getGatt().readCharacteristic(characteristic)) {
            listener.onProgress(errorCode);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        if (msg.what == 1010) {

            int status = (Integer) ((MessageBundle) msg.obj).get("attachment.gatt.status");

            CharacteristicData data = (CharacteristicData) ((MessageBundle) msg.obj)
                .get("attachment.gatt.characteristic.data");

            // Results for other characteristics return false so the caller can route them
            // elsewhere; a matching result is consumed whatever its status.
            if (this.characteristicUuid.equals(data.uuid)) {

                if (status != BluetoothGatt.GATT_SUCCESS) {
                    listener.onProgress(errorCode);
                } else {
                    this.result = device.getProfile().parseCharacteristic(data);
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
