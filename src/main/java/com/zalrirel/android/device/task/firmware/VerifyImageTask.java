package com.zalrirel.android.device.task.firmware;

import com.zalrirel.android.ble.device.product.control.task.firmware.frame.Frame;

/** Asks the bootloader whether the whole image is valid: a reply byte other than 0. */
class VerifyImageTask extends BluetoothGattTask {

  VerifyImageTask(int count) {
    super(0x31, true);
  }

  @Override
  Frame createRequest() {
    return new Frame(kind, new byte[0]);
  }

  @Override
  protected int getErrorCode() {
    return 101209;
  }

  /** Null when the image is not valid. */
  byte[] getResult() {
    byte[] data = Frame.readReply(getResponse());
    // A failed reply and a first byte of 0 both give null, so the caller cannot tell them apart.
    return data == null || data[0] == 0 ? null : data;
  }

  @Override
  protected String getTag() {
    return "VerifyImageTask";
  }
}
