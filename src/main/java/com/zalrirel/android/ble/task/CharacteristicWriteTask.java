/*
 * Writes one characteristic whose value a subclass prepares in createRequest, then takes the write
 * result (message 1011) whose UUID matches the request. On success the returned data is parsed
 * into result before onComplete is called.
 */
package com.zalrirel.android.ble.task;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Message;

import com.zalrirel.android.util.MessageBundle;
import com.zalrirel.android.sdk.ble.gatt.core.CharacteristicData;
import com.zalrirel.android.ble.core.characteristic.base.Characteristic;

public abstract class CharacteristicWriteTask extends BleTask {

    protected Characteristic result;

    private Characteristic   request;
    private int                  errorCode;

    @Override
    public void start() {

        // request is set here, so handleMessage must not receive a 1011 message before start has
        // run.
        request = createRequest();

        // The code is fetched once per start and is used both for a refused write and for a failed
        // status.
        errorCode = getErrorCode();

        BluetoothGattCharacteristic characteristic = device.getGatt().findCharacteristic(request);

        // A refused write produces no 1011 message, so onProgress is the only outcome in that
        // case.
        if (!device.getGatt().writeCharacteristic(characteristic)) {
            listener.onProgress(errorCode);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        if (msg.what == 1011) {

            int status = (Integer) ((MessageBundle) msg.obj).get("attachment.gatt.status");
            CharacteristicData data = (CharacteristicData) ((MessageBundle) msg.obj)
                .get("attachment.gatt.characteristic.data");

            if (request.getUuid().equals(data.uuid)) {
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

    protected abstract Characteristic createRequest();

    protected abstract int getErrorCode();

    @Override
    public void stop() {}

}
