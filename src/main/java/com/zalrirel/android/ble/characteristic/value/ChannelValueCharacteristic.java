/*
 * Encodes and decodes a channel-range message whose first two bytes are a start and an end
 * channel. The range may be followed by one data byte per channel. Requests are built with
 * setRange (range only) or setStartAndValues (range plus values). onRead splits a received value
 * into channel, lastChannel and channelData, and leaves all three unchanged on malformed input.
 */
package com.zalrirel.android.ble.characteristic.value;

import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.util.ByteUtils;
import com.zalrirel.android.util.Logger;

import java.util.Arrays;
import java.util.UUID;

public class ChannelValueCharacteristic extends Characteristic {

    public static final UUID channelValueUuid = UUID.fromString("00008e02-a37d-e411-bedb-50ed7800a5a5");

    /**
     * channel and lastChannel hold -1, and channelData holds null, until a value has been parsed.
     */
    private int channel = -1;
    private int lastChannel = -1;
    private byte[] channelData;

    public ChannelValueCharacteristic() {
    }

    private void setChannel(int channel) {
        this.channel = channel;
    }

    private void setLastChannel(int lastChannel) {
        this.lastChannel = lastChannel;
    }

    private void setChannelData(byte[] channelData) {
        this.channelData = channelData;
    }

    public ChannelValueCharacteristic(byte[] data) {
        setRawValue(data);
    }

    @Override
    public UUID getUuid() {
        return channelValueUuid;
    }

    /**
     * The byte casts keep only the low 8 bits of each channel; for example, 300 is sent as 44.
     */
    public void setRange(int start, int end) {
        rawValue = new byte[]{(byte) start, (byte) end};
    }

    /**
     * The end channel is derived from the value count: start 5 with three values gives end 7 and
     * rawValue {5, 7, v0, v1, v2}.
     */
    public void setStartAndValues(int start, byte[] values) {
        rawValue = new byte[(2 + values.length)];
        rawValue[0] = (byte) start;
        rawValue[1] = (byte) (start + values.length - 1);
        System.arraycopy(values, 0, rawValue, 2, values.length);
    }

    @Override
    protected void onRead() {
        if (rawValue == null || rawValue.length < 2) {
            Logger.error("ChannelValueCharacteristic", "invalid rawValue:" + ByteUtils.toHexString(rawValue));
            return;
        }
        final int start = ByteUtils.toUnsigned(rawValue[0]);
        final int end = ByteUtils.toUnsigned(rawValue[1]);
        // A two-byte value is a range with no data. It is accepted even when end is below start,
        // because the order check comes after it.
        if (rawValue.length == 2) {
            setChannel(start);
            setLastChannel(end);
            setChannelData(new byte[]{});
            return;
        }
        if (end < start) {
            Logger.error("ChannelValueCharacteristic", "invalid rawValue:" + ByteUtils.toHexString(rawValue));
            return;
        }
        // The length must be 2 plus the inclusive channel count; for example, start 3 and end 5
        // need 2 + 3 = 5 bytes.
        if (rawValue.length == 2 + end - start + 1) {
            setChannel(start);
            setLastChannel(end);
            setChannelData(Arrays.copyOfRange(rawValue, 2, rawValue.length));
            return;
        }
        Logger.error("ChannelValueCharacteristic", "invalid rawValue:" + ByteUtils.toHexString(rawValue));
    }

    public int getChannel() {
        return channel;
    }

    public int getLastChannel() {
        return lastChannel;
    }

    public byte[] getChannelData() {
        return channelData;
    }
}
