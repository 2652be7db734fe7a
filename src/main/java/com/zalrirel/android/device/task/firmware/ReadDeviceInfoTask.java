/*
 * Sends command 0x38 with an empty payload. The reply is turned into device information by
 * DeviceInfo.parse when getDeviceInfo is called.
 */
package com.zalrirel.android.device.task.firmware;

import com.zalrirel.android.ble.device.product.control.task.firmware.frame.DeviceInfo;
import com.zalrirel.android.ble.device.product.control.task.firmware.frame.Frame;

/** Enters the bootloader, which answers with the silicon it runs on. */
class ReadDeviceInfoTask extends BluetoothGattTask {

  ReadDeviceInfoTask(int count) {
    super(0x38, true);
  }

  @Override
  Frame createRequest() {
    return new Frame(kind, new byte[0]);
  }

  @Override
  protected int getErrorCode() {
    return 101202;
  }

  DeviceInfo getDeviceInfo() {
    // Parsing happens on each call rather than once, so it reads whatever response the task
    // currently holds.
    return DeviceInfo.parse(getResponse());
  }

  @Override
  protected String getTag() {
    return "ReadDeviceInfoTask";
  }
}
