/*
 * Runs a firmware update as a chain of sub-tasks, each one started from onComplete with the next
 * state number. The chain loads the update file from the app assets, begins the update, checks the
 * device's version and model against the file header, and checks the address range against the
 * first and last rows. It then programs the rows one at a time, verifies the image and finishes.
 * Progress goes to the device listeners as a fraction from 0.02 to 1.0. If the heater is not in
 * mode 1, a mode switch runs first instead of the file load.
 */
package com.zalrirel.android.device.task.firmware;

import com.zalrirel.android.ble.task.BleTask;
import com.zalrirel.android.ble.task.CompositeTask;
import com.zalrirel.android.ble.device.common.task.SwitchModeTask;
import com.zalrirel.android.ble.model.heater.Heater;
import com.zalrirel.android.ble.device.product.control.task.firmware.frame.AddressRange;
import com.zalrirel.android.ble.device.product.control.task.firmware.frame.DeviceInfo;

public class FirmwareUpdateTask extends CompositeTask {

  private UpdateFileData updateFile;
  private final String filePath;

  public FirmwareUpdateTask(String filePath) {
    this.filePath = filePath;
  }

  @Override
  public void start() {
    BleTask task;
    int firstState;
    // The file is loaded straight away only in mode 1; any other mode starts with SwitchModeTask
    // in state 0.
    if (((Heater) device).getMode() != 1) {
      device.notifyListener(10212, null);
      task = new SwitchModeTask();
      firstState = 0;
    } else {
      task = new ReadUpdateFileTask(filePath);
      firstState = 1;
    }
    executeSubTask(task, firstState);
  }

  @Override
  public void onProgress(int error) {
    // Errors during the mode switch (state 0) are not passed on. From state 1 on, every error
    // reaches the listener, including those from the checks below that call onProgress directly.
    if (state != 0) {
      listener.onProgress(error);
    }
  }

  @Override
  protected String getTag() {
    return "FirmwareUpdateTask";
  }

  @Override
  public void onComplete() {
    BleTask nextTask;
    int nextState;
    switch (state) {
      case 0:
        return;

      case 1:
        device.notifyListener(10005, 0.02f);
        // Kept for all later states, which read the header count and the rows from it.
        updateFile = ((ReadUpdateFileTask) this.subTask).getUpdateFile();
        nextTask = new BeginUpdateTask();
        nextState = 3;
        break;

      case 3:
        device.notifyListener(10005, 0.04f);
        nextTask = new ReadDeviceInfoTask(updateFile.getHeader().getCount());
        nextState = 4;
        break;

      case 4:
        device.notifyListener(10005, 0.06f);
        DeviceInfo deviceInfo = ((ReadDeviceInfoTask) this.subTask).getDeviceInfo();
        if (deviceInfo == null) {
          onProgress(101202);
          return;
        }
        // Matching ignores letter case, and either mismatch stops the chain with the same code as
        // unreadable device info.
        if (!deviceInfo.getVersion().equalsIgnoreCase(updateFile.getHeader().getVersion())
            || !deviceInfo.getModel().equalsIgnoreCase(updateFile.getHeader().getModel())) {
          onProgress(101202);
          return;
        }
        nextTask = new ReadAddressRangeTask(updateFile.getRows().get(0).getType(),
            updateFile.getHeader().getCount());
        nextState = 5;
        break;

      case 5:
        device.notifyListener(10005, 0.08f);
        AddressRange range = ((ReadAddressRangeTask) this.subTask).getAddressRange();
        if (range == null) {
          onProgress(101205);
          return;
        }
        if (range.getStart() != updateFile.getRows().get(0).getAddress()
            || range.getEnd() != updateFile.getRows().get(updateFile.getRows().size() - 1).getAddress()) {
          onProgress(101205);
          return;
        }
        nextTask = new ProgramRowTask(0, updateFile.getRows().get(0),
            updateFile.getHeader().getCount());
        nextState = 6;
        break;

      case 6:
        int currentRow = ((ProgramRowTask) this.subTask).getRowIndex();
        // programming the rows covers the progress from 8% to 98%
        device.notifyListener(10005,
            ((currentRow + 1) * 90f / updateFile.getRows().size() + 8f) / 100f);
        // Stays in state 6 until the last row. The index comes from the finished sub-task, so the
        // rows are programmed in file order.
        if (currentRow < updateFile.getRows().size() - 1) {
          nextTask = new ProgramRowTask(currentRow + 1, updateFile.getRows().get(currentRow + 1),
              updateFile.getHeader().getCount());
          nextState = 6;
          break;
        }
        nextTask = new VerifyImageTask(updateFile.getHeader().getCount());
        nextState = 7;
        break;

      case 7:
        if (((VerifyImageTask) this.subTask).getResult() == null) {
          onProgress(101209);
          return;
        }
        device.notifyListener(10005, 1.0f);

        nextTask = new FinishUpdateTask(updateFile.getHeader().getCount());
        nextState = 8;
        break;

      case 8:
        listener.onComplete();
        return;

      default:
        return;
    }
    executeSubTask(nextTask, nextState);
  }
}
