package com.zalrirel.android.device.task.firmware;

import com.zalrirel.android.ble.task.BleTask;
import com.zalrirel.android.ble.task.CompositeTask;
import com.zalrirel.android.ble.device.common.task.SwitchModeTask;
import com.zalrirel.android.ble.device.product.control.DeviceBleManager;
import com.zalrirel.android.ble.device.product.control.task.firmware.frame.AddressRange;
import com.zalrirel.android.ble.device.product.control.task.firmware.frame.DeviceInfo;

/**
 * Runs the whole update as a chain of sub-tasks. The state value names the step that just
 * finished, and the device progress message (10005) moves from 0 to 1.0.
 */
public class FirmwareUpdateTask extends CompositeTask {

  private UpdateFileData updateFile;
  private final String filePath;

  public FirmwareUpdateTask(String filePath) {
    this.filePath = filePath;
  }

  @Override
  public void start() {
    DeviceBleManager manager = (DeviceBleManager) bleManager;
    BleTask task;
    int state;
    // When the device is in another mode, only the mode switch runs. State 0 then stops the chain,
    // so the update has to be started again after the switch.
    if (manager.getMode() != 1) {
      bleManager.sendMessage(10212, null);
      task = new SwitchModeTask();
      state = 0;
    } else {
      task = new ReadUpdateFileTask(filePath);
      state = 1;
    }
    executeSubTask(task, state);
  }

  @Override
  public void onError(int error) {
    // Errors during the mode switch are not passed on.
    if (state != 0) {
      listener.onProgress(error);
    }
  }

  @Override
  protected String getTag() {
    return "FirmwareUpdateTask";
  }

  @Override
  public void onSubTaskComplete() {
    BleTask subTask;
    // This local copy shadows the field, and the chosen next state is passed to executeSubTask.
    int state = this.state;
    switch (state) {
      case 0:
        return;

      case 1:
        bleManager.sendMessage(10005, 0.02f);
        updateFile = ((ReadUpdateFileTask) currentTask).getUpdateFile();
        subTask = new BeginUpdateTask();
        state = 3;
        break;

      case 3:
        bleManager.sendMessage(10005, 0.04f);
        subTask = new ReadDeviceInfoTask(updateFile.getHeader().getCount());
        state = 4;
        break;

      case 4:
        bleManager.sendMessage(10005, 0.06f);
        DeviceInfo header = ((ReadDeviceInfoTask) currentTask).getDeviceInfo();
        if (header == null) {
          onError(101202);
          return;
        }
        // The device must report the same version and model as the file header, compared without
        // regard to case.
        if (!header.getVersion().equalsIgnoreCase(updateFile.getHeader().getVersion())
            || !header.getModel().equalsIgnoreCase(updateFile.getHeader().getModel())) {
          onError(101202);
          return;
        }
        subTask = new ReadAddressRangeTask(updateFile.getRows().get(0).getType(),
            updateFile.getHeader().getCount());
        state = 5;
        break;

      case 5:
        bleManager.sendMessage(10005, 0.08f);
        AddressRange range = ((ReadAddressRangeTask) currentTask).getAddressRange();
        if (range == null) {
          onError(101205);
          return;
        }
        // The device range must start at the first row's address and end at the last row's
        // address.
        if (range.getStart() != updateFile.getRows().get(0).getAddress()
            || range.getEnd() != updateFile.getRows().get(updateFile.getRows().size() - 1).getAddress()) {
          onError(101205);
          return;
        }
        subTask = new ProgramRowTask(0, updateFile.getRows().get(0),
            updateFile.getHeader().getCount());
        state = 6;
        break;

      case 6:
        int currentRow = ((ProgramRowTask) currentTask).getRowIndex();
        // programming the rows covers the progress from 8% to 98%
        bleManager.sendMessage(10005,
            ((currentRow + 1) * 90f / updateFile.getRows().size() + 8f) / 100f);
        // Each row is programmed in order through its own sub-task; after the last row the image
        // is verified.
        if (currentRow < updateFile.getRows().size() - 1) {
          subTask = new ProgramRowTask(currentRow + 1, updateFile.getRows().get(currentRow + 1),
              updateFile.getHeader().getCount());
          state = 6;
          break;
        }
        subTask = new VerifyImageTask(updateFile.getHeader().getCount());
        state = 7;
        break;

      case 7:
        bleManager.sendMessage(10005, 1.0f);

        if (((VerifyImageTask) currentTask).getResult() == null) {
          onError(101209);
          return;
        }
        subTask = new FinishUpdateTask(updateFile.getHeader().getCount());
        state = 8;
        break;

      case 8:
        listener.onComplete();
        return;

      default:
        return;
    }
    executeSubTask(subTask, state);
  }
}
