/*
 * Reads one preset's values and assembles them into a PresetValueCharacteristic. start writes the
 * profile's preset-value characteristic with presetId as its single byte. The task then waits, in
 * either order, for a 1011 message with the write status and for 1012 messages with response
 * frames. Matching frames collect in receivedFrames, and checkData builds result from one frame or
 * from two. The listener completes only once the write has succeeded and the data is ready. A
 * failed write reports errorCode through onProgress.
 */
package com.zalrirel.android.ble.task2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Message;

import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.sdk.ble.gatt.core.CharacteristicData;
import com.zalrirel.android.util.Logger;
import com.zalrirel.android.util.ByteUtils;
import com.zalrirel.android.util.MessageBundle;
import com.zalrirel.android.ble.characteristic.value.GroupValueCommand;
import com.zalrirel.android.ble.characteristic.value.PresetValueCharacteristic;
import com.zalrirel.android.ble.light.device.characteristic.ServiceIds;
import com.zalrirel.android.ble.task.BleTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads one preset's values. presetId is sent as the request type, and valueCount is the number
 * of value bytes expected.
 */
public class GetPresetValueTask extends BleTask {

    /**
     * Set in start; handleMessage compares write results against its UUID.
     */
    private Characteristic request;
    private int errorCode;
    private volatile boolean cancelled;
    /**
     * Set when the write status for the request is GATT_SUCCESS. Completion needs this and
     * dataReady, and whichever arrives second triggers onComplete.
     */
    private boolean writeSucceeded;
    /**
     * Becomes true once result is built; checkData then returns immediately for later frames.
     */
    private boolean dataReady;
    private PresetValueCharacteristic result;
    /**
     * Raw frames in arrival order, headers included. The two-frame path reads positions 0 and 1.
     */
    private List<byte[]> receivedFrames = new ArrayList<>();

    /**
     * Compared with one unsigned response byte, so only 0..255 can match.
     */
    private int presetId;
    private int valueCount;

    /**
     * A frame matches only if it comes from GroupValueCommand.RESPONSE_UUID, its first byte is 5,
     * and its byte 2 equals presetId. Both parts of a two-frame reply must pass this check.
     */
    private boolean matchesResponse(CharacteristicData characteristicData) {
        return GroupValueCommand.RESPONSE_UUID.equals(characteristicData.uuid)
                    && ByteUtils.toUnsigned(characteristicData.value[0]) == 5
                    && ByteUtils.toUnsigned(characteristicData.value[2]) == presetId;

    }

    /**
     * Expects the preset id as the first byte of the frame.
     */
    private boolean isValidFrame(byte[] frame) {
        return new PresetValueCharacteristic(frame).getIndex() == presetId;
    }

    /**
     * Takes the characteristic object returned by the device profile and sets presetId as its
     * single byte before the write.
     */
    private Characteristic buildRequest() {
        PresetValueCharacteristic presetValueCharacteristic = ((PresetValueCharacteristic)
                device.getProfile().getService(ServiceIds.CONTROL_SERVICE)
                        .getCharacteristic(PresetValueCharacteristic.presetValueUuid));
        presetValueCharacteristic.setSingleByte(presetId);
        return presetValueCharacteristic;
    }

    private int getErrorCode() {
        return 100205;
    }

    private void checkData() {
        Logger.debug(getTag(), "checkData()");
        if (dataReady) {
            return;
        }
        int type = 0;
        // More than 17 values are expected in two frames, otherwise one. A valueCount of 17 uses
        // one frame; 18 uses two.
        if (valueCount > 17) {
            type = 2;
        } else {
            type = 1;
        }
        switch (type) {
            case 1:
                for (int i = receivedFrames.size() - 1; i >= 0; i--) {
                    // Dropping the first two raw bytes leaves the preset id, raw byte 2, followed
                    // by the values. This is the same shape the two-frame path rebuilds. A stored
                    // frame whose id matches becomes result.
                    byte[] data = Arrays.copyOfRange(receivedFrames.get(i), 2,
                            receivedFrames.get(i).length);
                    if (isValidFrame(data)) {
                        Logger.debug(
                                getTag(), "final data is " + ByteUtils.toHexString(
                                data));
                        result = new PresetValueCharacteristic(data);
                        dataReady = true;
                    }
                }
                break;
            case 2:
                // 判断接收到的分包和序列是否为需要的
                if (receivedFrames.size() != type) {
                    break;
                }
                byte[] frame1 = receivedFrames.get(0);
                byte[] frame2 = receivedFrames.get(1);

                // 分包中第二个字节为0,在并且第二个包的第二字节为1,其他情况不管
                if (frame1[1] != 0 || frame2[1] != 1) {
                    break;
                }
                // Each frame has a 3-byte header. For valueCount 30, the two frames must carry 30
                // value bytes between them.
                if (valueCount != (frame1.length - 3
                        + frame2.length - 3)) {
                    break;
                }
                // The result is rebuilt as the preset id followed by valueCount value bytes.
                byte[] value = new byte[valueCount + 1];
                value[0] = (byte) presetId;

                System.arraycopy(frame1, 3,
                        value, 1,
                        frame1.length - 3);
                // The second payload follows the first. For valueCount 24 with two 15-byte frames,
                // bytes 3..14 of each fill value[1..12] and value[13..24], since 15 + 1 - 3 = 13.
                System.arraycopy(frame2, 3,
                        value, frame1.length + 1 - 3,
                        frame2.length - 3);

                Logger.debug(
                        getTag(), "final data is " + ByteUtils.toHexString(
                        value));
                // The rebuilt bytes must parse back to presetId before result is set.
                if (!isValidFrame(value)) {
                    break;
                }
                result = new PresetValueCharacteristic(value);
                dataReady = true;
                break;
        }
    }

    @Override
    public void start() {
        // request must be set here so handleMessage can match the write status by UUID.
        request = buildRequest();
        errorCode = getErrorCode();
        BluetoothGattCharacteristic rawCharacteristic =
                device.getGatt().findCharacteristic(request);
        // If writeCharacteristic returns false, errorCode is reported through onProgress
        // immediately.
        if (!device.getGatt().writeCharacteristic(rawCharacteristic)) {
            listener.onProgress(errorCode);
        }
    }

    @Override
    protected String getTag() {
        return "GetPresetValueTask";
    }

    public GetPresetValueTask() {

    }

    /**
     * Must be called before start. presetId goes into the request and every response check, and
     * valueCount decides between one-frame and two-frame assembly.
     */
    public void setPreset(int presetId, int valueCount) {
        this.presetId = presetId;
        this.valueCount = valueCount;
    }

    @Override
    public void stop() {
        cancelled = true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1011: {
                int status = (Integer) ((MessageBundle) msg.obj)
                        .get("attachment.gatt.status");
                CharacteristicData data = (CharacteristicData) ((MessageBundle) msg.obj)
                        .get("attachment.gatt.characteristic.data");
                // A status for another characteristic is ignored here. For this request, success
                // sets writeSucceeded and completes only if the data is already ready; any other
                // status reports errorCode.
                if (request.getUuid().equals(data.uuid)) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        writeSucceeded = true;
                        if (dataReady) {
                            listener.onComplete();
                        }
                        return true;
                    } else {
                        listener.onProgress(errorCode);
                        return true;
                    }
                }
                break;
            }

            case 1012: {
                CharacteristicData data = (CharacteristicData) ((MessageBundle) msg.obj)
                        .get("attachment.gatt.characteristic.data");
                // Only matching frames are stored. Completing here also requires a successful
                // write, which covers frames that arrive before the write status.
                if (matchesResponse(data)) {
                    receivedFrames.add(data.value);
                    checkData();
                    if (writeSucceeded && dataReady) {
                        listener.onComplete();
                    }

                }
                break;
            }
        }
        return false;
    }

    public PresetValueCharacteristic getResult() {
        return result;
    }

}
