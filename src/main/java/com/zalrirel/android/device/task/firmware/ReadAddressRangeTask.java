/*
 * Sends command 0x32 with a single payload byte, the row type. getAddressRange then parses the
 * reply with AddressRange.parse.
 */
package com.zalrirel.android.device.task.firmware;

import com.zalrirel.android.ble.device.product.control.task.firmware.frame.AddressRange;
import com.zalrirel.android.ble.device.product.control.task.firmware.frame.Frame;

/** Asks the bootloader which rows of the array it may program. */
class ReadAddressRangeTask extends BluetoothGattTask {

  private final int rowType;

  ReadAddressRangeTask(int rowType, int count) {
    super(0x32, true);
    this.rowType = rowType;
  }

  @Override
  Frame createRequest() {
    // The cast keeps only the low 8 bits, so a rowType of 0x101 goes out as 0x01.
    return new Frame(kind, new byte[] {(byte) rowType});
  }

  @Override
  protected int getErrorCode() {
    return 101205;
  }

  AddressRange getAddressRange() {
    // Parses again on each call, so each call returns a new object built from the stored response.
    return AddressRange.parse(getResponse());
  }

  @Override
  protected String getTag() {
    return "ReadAddressRangeTask";
  }
}
