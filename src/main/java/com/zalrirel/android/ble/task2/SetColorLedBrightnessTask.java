/*
 * Sets a color LED's brightness from a holder through one ChangeColorLedTask and keeps the channel
 * values it returns.
 */
package com.zalrirel.android.ble.task2;

import com.zalrirel.android.ble.task.CompositeTask;
import com.zalrirel.android.ble.light.device.DeviceModule;
import com.zalrirel.android.ble.characteristic.value.ChannelValueCharacteristic;
import com.zalrirel.android.util.Logger;

public class SetColorLedBrightnessTask extends CompositeTask {
    private DeviceModule.ColorLed.BrightnessHolder holder;

    private ChannelValueCharacteristic value;

    @Override
    protected String getTag() {
        return "SetColorLedBrightnessTask";
    }

    @Override
    public void start() {
        DeviceModule.ColorLed.BrightnessValue brightness = holder.getBrightnessValue();
        // Without a brightness value, the task reports its own error code and stops without
        // running a sub-task or completing.
        if (brightness == null) {
            listener.onProgress(100219);
            return;
        }

        executeSubTask(new ChangeColorLedTask(brightness), 0);
    }

    @Override
    public void onProgress(int errorCode) {
        // Sub-task errors are replaced by a fixed code that differs from the one used when no
        // brightness value exists.
        listener.onProgress(100218);
    }

    /**
     * setHolder must be called before start, since start reads the holder.
     */
    public void setHolder(DeviceModule.ColorLed.BrightnessHolder holder) {
        Logger.debug(getTag(), "setHolder(.)");
        this.holder = holder;
    }

    public DeviceModule.ColorLed.BrightnessHolder getHolder() {
        return holder;
    }

    @Override
    public void onComplete() {
        value = ((ChangeColorLedTask) subTask).getResult();

        listener.onComplete();

    }

    public ChannelValueCharacteristic getValue() {
        return value;
    }

    public float getBrightness() {
        // Delegates to the holder, so it fails if setHolder was never called.
        return holder.getBrightness();
    }
}
