/*
 * Turns on notifications for the update service's update characteristic, with the two flags and
 * code fixed in the constructor. Per the class comment, the bootloader's replies arrive as these
 * notifications, so reply-reading tasks depend on it having run first.
 */
package com.zalrirel.android.device.task.firmware;

import com.zalrirel.android.ble.device.product.control.profile.gatt.update.UpdateCharacteristic;
import com.zalrirel.android.ble.device.product.control.profile.gatt.update.UpdateService;
import com.zalrirel.android.ble.task.CharacteristicNotificationTask;

/** Turns on the update characteristic's notifications, which carry the bootloader's replies. */
class BeginUpdateTask extends CharacteristicNotificationTask {

  BeginUpdateTask() {
    super(UpdateService.ID, UpdateCharacteristic.ID, false, true, 101203);
  }

  @Override
  protected String getTag() {
    return "BeginUpdateTask";
  }
}
