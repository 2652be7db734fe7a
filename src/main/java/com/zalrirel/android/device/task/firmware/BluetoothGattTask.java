/*
 * Sends one request frame to the device's update characteristic and finishes when the write is
 * acknowledged and, if awaitReply is set, a notification from that characteristic has also
 * arrived. Subclasses supply the frame through createRequest and the failure code through
 * getErrorCode. start writes the frame, and handleMessage records the write result and the reply
 * in the written and notified flags, so the two events may arrive in either order. The reply bytes
 * are kept for getResponse.
 */
package com.zalrirel.android.device.task.firmware;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Message;

import com.zalrirel.android.ble.task.BleTask;
import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.sdk.ble.gatt.core.CharacteristicData;
import com.zalrirel.android.ble.device.product.control.profile.gatt.update.UpdateCharacteristic;
import com.zalrirel.android.ble.device.product.control.profile.gatt.update.UpdateService;
import com.zalrirel.android.ble.device.product.control.task.firmware.frame.Frame;
import com.zalrirel.android.util.MessageBundle;

abstract class BluetoothGattTask extends BleTask {

  protected final int kind;
  private final boolean awaitReply;
  private boolean written;
  private byte[] response;

  private boolean notified;

  BluetoothGattTask(int kind, boolean awaitReply) {
    this.kind = kind;
    this.awaitReply = awaitReply;
  }

  @Override
  public void start() {
    Frame frame = createRequest();

    UpdateCharacteristic info = (UpdateCharacteristic) device.getProfile().getService(UpdateService.ID)
        .getCharacteristic(UpdateCharacteristic.ID);
    info.setValue(frame.toBytes());
    BluetoothGattCharacteristic characteristic = device.getGatt().findCharacteristic(info);
    // If writeCharacteristic returns false, the failure is reported at once with the subclass's
    // error code.
    if (!device.getGatt().writeCharacteristic(characteristic)) {
      listener.onProgress(getErrorCode());
    }
  }

  abstract Frame createRequest();

  @Override
  public void stop() {

  }

  @Override
  public boolean handleMessage(Message msg) {
    switch (msg.what) {
      case 1011:
        int status = (Integer) ((MessageBundle) msg.obj).get("attachment.gatt.status");
        CharacteristicData data = (CharacteristicData) (
            (MessageBundle) msg.obj).get("attachment.gatt.characteristic.data");
        // Write results for other characteristics are not consumed; the method returns false for
        // them.
        if (UpdateCharacteristic.ID.equals(data.uuid)) {
          if (status != BluetoothGatt.GATT_SUCCESS) {
            listener.onProgress(this.getErrorCode());
          } else {
            written = true;
            if (!awaitReply || notified) {
              listener.onComplete();
            }
          }
          return true;
        }
        break;

      case 1012:
        data = (CharacteristicData) ((MessageBundle) msg.obj).get("attachment.gatt.characteristic.data");
        Characteristic ch = device.getProfile().parseCharacteristic(data);
        if (ch instanceof UpdateCharacteristic) {
          // Stored whether or not awaitReply is set; a later notification overwrites the earlier
          // bytes.
          response = ch.getRawValue();

          notified = true;
          if (written) {
            listener.onComplete();
          }

          return true;
        }
        break;

      default: break;
    }

    return false;
  }

  protected abstract int getErrorCode();

  public byte[] getResponse() {
    return response;
  }

}
