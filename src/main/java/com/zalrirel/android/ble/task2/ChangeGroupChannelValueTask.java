/*
 * Sets one value on every channel of a group while leaving the other channels in the covered span
 * as they were. Three sub-tasks run in turn, and the state passed to executeSubTask picks the
 * onComplete branch. State 0 reads channels 0..channelCount-1, state 1 writes a merged slice, and
 * state 2 reads the same range again so that result holds what the device reports after the write.
 * setRequest must be called before start.
 */
package com.zalrirel.android.ble.task2;

import android.util.SparseIntArray;

import com.zalrirel.android.ble.light.device.DeviceModule;
import com.zalrirel.android.ble.characteristic.value.ChannelValueCharacteristic;
import com.zalrirel.android.ble.task.CompositeTask;

import java.util.Arrays;

public class ChangeGroupChannelValueTask extends CompositeTask {

    private ChannelValueCharacteristic result;
    private int channelCount;
    private DeviceModule.Group.ChannelValue request;

    private void sendPayload(int startChannelId, byte[] values) {
        SetChannelValueTask task = new SetChannelValueTask();
        task.setChannelBytes(startChannelId, values);
        executeSubTask(task, 1);
    }
    
    /**
     * Reads channels 0..channelCount-1; the caller's state decides whether this is the first read
     * or the final read.
     */
    private void requestRange(int state) {
        GetChannelValueTask task = new GetChannelValueTask();
        task.setRange(0, channelCount - 1);
        executeSubTask(task, state);
    }

    @Override
    public void start() {
        requestRange(0);
    }

    @Override
    public void onProgress(int errorCode) {
        listener.onProgress(errorCode);
    }

    /**
     * ledCount sets the range read before and after the write; a value of 8 reads channels 0..7.
     */
    public void setRequest(DeviceModule.Group.ChannelValue req, int ledCount) {
        this.request = req;
        this.channelCount = ledCount;
    }
    
    @Override
    protected String getTag() {
        return "ChangeGroupChannelValueTask";
    }
    
    @Override
    public void onComplete() {
        switch (state) {
            case 0:
                // update array 
                byte[] data = ((GetChannelValueTask) subTask)
                        .getResult().getChannelData();
                // Keys are channel indices, which SparseIntArray keeps sorted, so the first and
                // last keys are the lowest and highest group channels. A channel listed twice
                // counts once. Each group feature is cast to DeviceModule.Channel, and the group
                // needs at least one channel for keyAt(0).
                SparseIntArray value = new SparseIntArray();

                for (DeviceModule.DeviceFeature feature : request.group.getChannels()) {
                    value.put(((DeviceModule.Channel) feature).getIndex(), request.value);
                }
                int startIndex = value.keyAt(0);
                int endIndex = value.keyAt(value.size() - 1);
                // Only the span from the lowest to the highest group channel is rewritten, and the
                // gaps keep the values just read. For group channels 2 and 5 with value 100, the
                // slice is data[2..5]: entries 0 and 3 become 100, while entries 1 and 2 stay as
                // read.
                data = Arrays.copyOfRange(data, startIndex, endIndex + 1);
                for (int i = 0; i < data.length; i++) {
                    if (value.indexOfKey(startIndex + i) >= 0) {
                        data[i] = (byte) request.value;
                    }
                }
                // The slice starts at the lowest group channel, so the write covers exactly the
                // span taken above.
                sendPayload(startIndex, data);
                break;
            case 1:
                requestRange(2);
                break;
            case 2:
                // result is the device's reading taken after the write, not the bytes that were
                // sent.
                result = ((GetChannelValueTask) subTask).getResult();
                listener.onComplete();
                break;
        }
    }
    
    public ChannelValueCharacteristic getResult() {
        return result;
    }
    
}
