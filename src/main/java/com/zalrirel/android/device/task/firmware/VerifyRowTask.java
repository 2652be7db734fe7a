package com.zalrirel.android.device.task.firmware;

import com.zalrirel.android.ble.device.product.control.task.firmware.frame.Frame;
import com.zalrirel.android.device.checksum.BlockChecksum;

/** Reads back the checksum of a programmed row and checks it against the file's row. */
class VerifyRowTask extends BluetoothGattTask {

  private final UpdateFileData.UpdateRow row;

  VerifyRowTask(UpdateFileData.UpdateRow row, int totalSize) {
    super(0x3A, true);
    this.row = row;
  }

  @Override
  Frame createRequest() {
    // Same header as WriteRowTask, without the data. The row number goes low byte first: 0x0123
    // sends 0x23 then 0x01; bits above 16 are dropped.
    return new Frame(kind, new byte[] {(byte) row.getType(), (byte) row.getAddress(), (byte) (row.getAddress() >> 8)});
  }

  @Override
  protected int getErrorCode() {
    return 101206;
  }

  /** Null when the reply failed or the checksum differs. */
  BlockChecksum getResult() {
    // Offset 0: the checksum field starts at the reply's first byte.
    return BlockChecksum.parse(getResponse(), 0, row);
  }

  @Override
  protected String getTag() {
    return "VerifyRowTask";
  }
}
