package com.zalrirel.android.device.task.firmware;

import com.zalrirel.android.ble.device.product.control.task.firmware.frame.Frame;

/** Programs one row: its array, its row number (little-endian) and its data. */
class WriteRowTask extends BluetoothGattTask {

  private final UpdateFileData.UpdateRow row;

  WriteRowTask(UpdateFileData.UpdateRow row, int totalSize) {
    super(0x39, true);
    this.row = row;
  }

  @Override
  Frame createRequest() {
    // Three header bytes, then the row's data: a 128-byte row gives a 131-byte payload.
    byte[] data = new byte[row.getData().length + 3];
    data[0] = (byte) row.getType();
    // Row number low byte first; bits above 16 are dropped.
    data[1] = (byte) row.getAddress();
    data[2] = (byte) (row.getAddress() >> 8);
    System.arraycopy(row.getData(), 0, data, 3, row.getData().length);
    return new Frame(kind, data);
  }

  @Override
  protected int getErrorCode() {
    return 101206;
  }

  /** Null when the bootloader refused the row. */
  byte[] getResult() {
    return Frame.readReply(getResponse());
  }

  @Override
  protected String getTag() {
    return "WriteRowTask";
  }
}
