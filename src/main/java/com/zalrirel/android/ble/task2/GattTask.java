/*
 * Sends one request characteristic over GATT and finishes only after two events: the write is
 * acknowledged with a success status, and a response frame matching the request arrives. start
 * builds the request and the error code through the subclass hooks, then issues the write.
 * handleMessage receives both the write results and the incoming values, and it completes on
 * whichever of the two events arrives second. A failed write goes to the listener's onProgress
 * with the subclass error code, whether the write is refused at once or reported with a bad
 * status.
 */
package com.zalrirel.android.ble.task2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Message;

import com.zalrirel.android.ble.task.BleTask;
import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.sdk.ble.gatt.core.CharacteristicData;
import com.zalrirel.android.ble.characteristic.value.GroupValueCommand;
import com.zalrirel.android.util.MessageBundle;

/**
 * Writes a request characteristic and completes once the write has succeeded
 * and a matching response has been received.
 */
public abstract class GattTask extends BleTask {

    /**
     * Matched response, set only in the value-received branch; subclasses read it.
     */
    protected Characteristic response;
    private Characteristic request;

    private int errorCode;
    private boolean writeSucceeded;
    private boolean resultReady;


    @Override
    public void start() {
        // handleMessage compares against request, so start must run before any messages are
        // handled.
        request = createRequest();
        errorCode = getErrorCode();
        BluetoothGattCharacteristic gattCharacteristic = device.getGatt().findCharacteristic(request);

        if (!device.getGatt().writeCharacteristic(gattCharacteristic)) {
            listener.onProgress(errorCode);
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // characteristic write result
            case 1011: {
                int status = (Integer) ((MessageBundle) msg.obj).get("attachment.gatt.status");
                CharacteristicData data = (CharacteristicData) ((MessageBundle) msg.obj).get("attachment.gatt.characteristic.data");
                // Returning false lets a write result for another characteristic pass on
                // unhandled.
                if (!request.getUuid().equals(data.uuid)) {
                    return false;
                }

                if (status != BluetoothGatt.GATT_SUCCESS) {
                    listener.onProgress(errorCode);
                    return true;
                }

                writeSucceeded = true;

                // The response may arrive before the write acknowledgement, so completion is
                // checked in both branches.
                if (resultReady) {
                    listener.onComplete();
                }

                return true;
            }

            // characteristic value received
            case 1012: {
                CharacteristicData data = (CharacteristicData) ((MessageBundle) msg.obj).get("attachment.gatt.characteristic.data");
                Characteristic frame = device.getProfile().parseCharacteristic(data);
                // Frames other than group value commands fall through to return false.
                if (!(frame instanceof GroupValueCommand)) {
                    break;
                }

                Characteristic result = ((GroupValueCommand) frame).getResponse();
                if (!matchesResult(result)) {
                    break;
                }

                response = result;

                resultReady = true;

                if (writeSucceeded) {
                    listener.onComplete();
                }

                return true;
            }
        }

        return false;
    }

    @Override
    public void stop() {

    }

    /**
     * The default match compares only the UUID of the response with that of the request;
     * subclasses can narrow it.
     */
    protected boolean matchesResult(Characteristic result) {
        return result.getUuid().equals(request.getUuid());
    }

    protected abstract Characteristic createRequest();

    protected abstract int getErrorCode();
}
