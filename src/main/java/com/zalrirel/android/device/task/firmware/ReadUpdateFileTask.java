/*
 * Loads and parses the update file from the app's assets synchronously inside start, then reports
 * completion or the load error at once. It sends no Bluetooth traffic and consumes no messages.
 */
package com.zalrirel.android.device.task.firmware;

import android.os.Message;

import com.zalrirel.android.ble.task.BleTask;
import com.zalrirel.android.util.Logger;

import java.io.IOException;
import java.io.InputStream;

class ReadUpdateFileTask extends BleTask {

  private final String path;
  private UpdateFileData updateFile;

  ReadUpdateFileTask(String path) {
    this.path = path;
  }

  @Override
  public void start() {
    if (loadUpdateFile(path)) {
      listener.onComplete();
    } else {
      listener.onProgress(101201);
    }
  }

  @Override
  public void stop() {

  }

  @Override
  public boolean handleMessage(Message msg) {
    return false;
  }

  /**
   * Returns true only when parsing returns an object without throwing. I/O errors and runtime
   * errors, such as malformed hex in the file, are logged and give false, which start reports as
   * the load error.
   */
  private boolean loadUpdateFile(String fileName) {
    boolean result = false;

    InputStream stream = null;
    try {
      stream = device.getContext().getAssets().open(fileName);
      updateFile = UpdateFileData.parseUpdateFile(stream);
      result = updateFile != null;
    } catch (IOException | RuntimeException e) {
      Logger.log(getTag(), "", e);
    } finally {
      if (stream != null) {
        try {
          stream.close();
        } catch (IOException e) {
          Logger.log(getTag(), e.getMessage(), e);
        }
      }
    }

    return result;
  }

  UpdateFileData getUpdateFile() {
    return updateFile;
  }

  @Override
  protected String getTag() {
    return "ReadUpdateFileTask";
  }

}
