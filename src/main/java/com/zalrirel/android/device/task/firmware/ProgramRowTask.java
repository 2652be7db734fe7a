/*
 * Programs one row of the update file in two steps: WriteRowTask writes it in state 0 and
 * VerifyRowTask checks it in state 1. A null result from either step stops the task with the row
 * error; otherwise the listener is told the row is done.
 */
package com.zalrirel.android.device.task.firmware;

import com.zalrirel.android.ble.task.CompositeTask;

class ProgramRowTask extends CompositeTask {

  private final int rowIndex;
  private final UpdateFileData.UpdateRow row;
  private final int totalSize;

  ProgramRowTask(int rowIndex, UpdateFileData.UpdateRow row, int totalSize) {
    this.totalSize = totalSize;
    this.rowIndex = rowIndex;
    this.row = row;
  }

  @Override
  public void start() {
    executeSubTask(new WriteRowTask(row, totalSize), 0);
  }

  @Override
  public void onProgress(int reason) {
    // The sub-task's reason is replaced by the fixed row error, the same code used for null
    // results below.
    listener.onProgress(101206);
  }

  @Override
  protected String getTag() {
    return "ProgramRowTask";
  }

  @Override
  public void onComplete() {
    switch(state) {
      case 0:
        if (((WriteRowTask) subTask).getResult()
            == null) {
          onProgress(101206);
          return;
        }
        executeSubTask(new VerifyRowTask(row, totalSize), 1);
        break;

      case 1:
        if (((VerifyRowTask) subTask).getResult()
            == null) {
          onProgress(101206);
          return;
        }
        listener.onComplete();
        break;
    }
  }

  public int getRowIndex() {
    return rowIndex;
  }

}
