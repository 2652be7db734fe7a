/*
 * Reads the values of one contiguous channel range from the device. start sets that range on the
 * control service's channel-value characteristic and writes it. The task then waits, in either
 * order, for a 1011 message carrying the write status and for 1012 messages carrying response
 * frames. Matching frames collect in receivedFrames, and checkData assembles them into result. The
 * listener completes only once the write has succeeded and the data is ready. A failed write
 * reports errorCode through onProgress. setRange must be called before start.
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
import com.zalrirel.android.ble.characteristic.value.ChannelValueCharacteristic;
import com.zalrirel.android.ble.characteristic.value.GroupValueCommand;
import com.zalrirel.android.ble.light.device.characteristic.ServiceIds;
import com.zalrirel.android.ble.task.BleTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GetChannelValueTask extends BleTask {

    /**
     * Set in start and used in handleMessage to match write results by UUID.
     */
    private Characteristic request;
    private int errorCode;
    private volatile boolean cancelled;
    /**
     * Set once a write status for the request arrives as GATT_SUCCESS. Completion needs this and
     * dataReady both true, and whichever arrives second triggers onComplete.
     */
    private boolean writeSucceeded;
    /**
     * Becomes true once checkData has built result; after that checkData returns immediately for
     * any later frame.
     */
    private boolean dataReady;
    private ChannelValueCharacteristic result;
    /**
     * Raw response frames in arrival order, headers included. The two-frame path reads them by
     * position 0 and 1.
     */
    private List<byte[]> receivedFrames = new ArrayList<>();

    /**
     * Inclusive channel bounds. They are compared with unsigned single response bytes, so only
     * 0..255 can match.
     */
    private int startIndex;
    private int endIndex;

    /**
     * Accepts a frame only if it comes from GroupValueCommand.RESPONSE_UUID, its first byte is 2,
     * and its bytes 2 and 3 equal startIndex and endIndex. For range 0..19 each frame must carry 0
     * and 19 there, including both parts of a two-frame reply. A frame of the right kind with
     * another range is logged and dropped.
     */
    private boolean matchesResponse(CharacteristicData characteristicData) {
        if (GroupValueCommand.RESPONSE_UUID.equals(characteristicData.uuid)
                && ByteUtils.toUnsigned(characteristicData.value[0]) == 2) {
            int start = ByteUtils.toUnsigned(characteristicData.value[2]);
            int end = ByteUtils.toUnsigned(characteristicData.value[3]);
            if (start == startIndex && end == endIndex) {
                return true;
            } else {
                Logger.warn("GetChannelValueTask", "wrong index, startIndex=" + startIndex
                        + ", endIndex=" + endIndex);
                return false;
            }
        }
        return false;
    }

    /**
     * Expects a frame already in start, end, values form; ChannelValueCharacteristic must read
     * back the same first and last channel.
     */
    private boolean isValidFrame(byte[] frame) {
        ChannelValueCharacteristic characteristic
            = new ChannelValueCharacteristic(frame);
        return characteristic.getChannel() == startIndex
                && characteristic.getLastChannel() == endIndex;
    }

    /**
     * Takes the characteristic object returned by the device profile and sets the range on it, so
     * the write carries startIndex..endIndex.
     */
    private Characteristic buildRequest() {
        ChannelValueCharacteristic characteristic = ((ChannelValueCharacteristic) device.getProfile()
                .getService(ServiceIds.CONTROL_SERVICE)
                .getCharacteristic(ChannelValueCharacteristic.channelValueUuid));
        characteristic.setRange(startIndex, endIndex);
        return characteristic;
    }

    private int getErrorCode() {
        return 100202;
    }

    private void checkData() {
        Logger.debug(
                getTag(), "checkData()");
        if (dataReady) {
            return;
        }

        // More than 16 channels are expected in two frames, otherwise one. Range 0..15 is 16
        // channels and uses one frame; range 0..16 is 17 channels and uses two.
        int type = 0;
        if (endIndex - startIndex + 1 > 16) {
            type = 2;
        } else {
            type = 1;
        }

        switch (type) {
            case 1:
                // Dropping the first two raw bytes leaves start, end, then values, the same layout
                // the two-frame path rebuilds. Any stored frame that parses to the requested range
                // becomes result.
                for (int i = receivedFrames.size() - 1; i >= 0; i--) {
                    byte[] data = Arrays.copyOfRange(receivedFrames.get(i), 2,
                            receivedFrames.get(i).length);
                    if (isValidFrame(data)) {
                        Logger.debug(
                                getTag(), "final data is " + ByteUtils.toHexString(
                                data));
                        result = new ChannelValueCharacteristic(data);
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
                // Each frame has a 4-byte header, and the two payloads together must equal the
                // channel count. For range 0..19, which is 20 channels, frames of 14 bytes each
                // give 10 + 10 = 20.
                if (endIndex - startIndex + 1
                        != (frame1.length - 4 + frame2.length - 4)) {
                    break;
                }
                // The rebuilt layout is start, end, then one byte per channel, so range 0..19
                // gives 22 bytes.
                byte[] value = new byte[endIndex - startIndex + 1 + 2];
                value[0] = (byte) startIndex;
                value[1] = (byte) endIndex;

                System.arraycopy(frame1, 4,
                        value, 2,
                        frame1.length - 4);
                // The second payload continues right after the first. With a 14-byte first frame
                // it lands at index 14 + 2 - 4 = 12.
                System.arraycopy(frame2, 4,
                        value, frame1.length + 2 - 4,
                        frame2.length - 4);

                Logger.debug(
                        getTag(), "final data is " + ByteUtils.toHexString(
                        value));
                // The assembled bytes are parsed once more to confirm the first and last channel
                // before result is set.
                if (!isValidFrame(value)) {
                    break;
                }
                result = new ChannelValueCharacteristic(value);
                dataReady = true;
                break;
        }
    }

    @Override
    public void start() {
        // request must be set here because handleMessage compares incoming UUIDs against it.
        request = buildRequest();
        errorCode = getErrorCode();
        BluetoothGattCharacteristic rawCharacteristic =
                device.getGatt().findCharacteristic(request);
        // If writeCharacteristic returns false, the error is reported through onProgress at once.
        if (!device.getGatt().writeCharacteristic(rawCharacteristic)) {
            listener.onProgress(errorCode);
        }
    }

    @Override
    protected String getTag() {
        return "GetChannelValueTask";
    }

    public GetChannelValueTask() {

    }

    public void setRange(int startIndex, int endIndex) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    @Override
    public void stop() {
        cancelled = true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1011: {
                // A write status for a different characteristic is not handled here and falls
                // through to return false. For this request, success sets writeSucceeded and
                // completes only if the data has already arrived; any other status reports
                // errorCode.
                int status = (Integer) ((MessageBundle) msg.obj)
                        .get("attachment.gatt.status");
                CharacteristicData data = (CharacteristicData) ((MessageBundle) msg.obj)
                        .get("attachment.gatt.characteristic.data");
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
                // Only frames that pass matchesResponse are stored. Completing here also requires
                // the write to have succeeded, which covers frames that arrive before the write
                // status.
                if (matchesResponse(data)) {
                    receivedFrames.add(data.value);
                    checkData();
                    if (writeSucceeded && dataReady) {
                        listener.onComplete();
                    }
                    return true;
                }
                break;
            }
        }
        return false;
    }

    public ChannelValueCharacteristic getResult() {
        return result;
    }

}
