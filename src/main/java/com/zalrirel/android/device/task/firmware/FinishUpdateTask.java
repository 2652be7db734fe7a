package com.zalrirel.android.device.task.firmware;

import com.zalrirel.android.ble.device.product.control.task.firmware.frame.Frame;

/** Leaves the bootloader: the device starts the new application and drops the link. */
class FinishUpdateTask extends BluetoothGattTask {

  FinishUpdateTask(int count) {
    // Expects no reply: the device drops the link when it leaves the bootloader.
    super(0x3B, false);
  }

  @Override
  Frame createRequest() {
    return new Frame(kind, new byte[0]);
  }

  @Override
  protected int getErrorCode() {
    return 101210;
  }

  @Override
  protected String getTag() {
    return "FinishUpdateTask";
  }
}
