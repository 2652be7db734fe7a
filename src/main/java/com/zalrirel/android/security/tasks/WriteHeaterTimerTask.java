/*
 * Writes a heater timer, given in minutes, to the heater timer characteristic of the control
 * service as whole hours.
 */
package com.zalrirel.android.security.tasks;

import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.ble.task.CharacteristicWriteTask;
import com.zalrirel.android.ble.product.feature.model.HeaterTimer;
import com.zalrirel.android.sdk.ble.gatt.profile.control.ControlService;

public class WriteHeaterTimerTask extends CharacteristicWriteTask {

    public WriteHeaterTimerTask(int minute) {
        mTimerMinutes = minute;
    }

    @Override
    protected Characteristic createRequest() {
        HeaterTimer timer = (HeaterTimer) device.getProfile()
                .getService(ControlService.SERVICE_UUID).getCharacteristic(HeaterTimer.CHARACTERISTIC_ID);

        // 분 단위 시간을 시 단위로 올림하여 변환한다
        int hours = mTimerMinutes / 60 + (mTimerMinutes % 60 > 0 ? 1 : 0);
        // Minutes are rounded up to hours: 90 gives 1 + 1 = 2, 120 gives 2, 59 gives 1, and 0
        // gives 0.
        timer.setHours(hours);

        return timer;
    }

    public HeaterTimer getHeaterTimer() {
        // result is the inherited field; the cast assumes it holds the HeaterTimer characteristic.
        return (HeaterTimer) result;
    }

    @Override
    protected String getTag() {
        return "WriteHeaterTimerTask";
    }

    @Override
    protected int getErrorCode() {
        return 100705;
    }

    private final int mTimerMinutes;
}
