/*
 * Loads a firmware image, checks it against the identity read from the device, and sends it in
 * three steps. Step 0 enables notifications; on its completion the image is read from assets or
 * the URI and parsed, and a 12-byte header is written as step 1. Block writing, step 2, starts
 * only after both the header write completes and a block-characteristic notification arrives, in
 * either order. Completion of the block task completes this task, a read or parse failure reports
 * 100018, and sub-task codes are forwarded unchanged.
 */
package com.zalrirel.android.ble.task;

import android.net.Uri;
import android.os.Message;

import com.zalrirel.android.sdk.ble.gatt.core.CharacteristicData;
import com.zalrirel.android.util.ByteUtils;
import com.zalrirel.android.util.Logger;
import com.zalrirel.android.util.MessageBundle;
import com.zalrirel.android.ble.core.gatt.service.oad.BlockCharacteristic;
import com.zalrirel.android.ble.characteristic.identify.IdentifyCharacteristic.IdentifyInfo;

import java.io.IOException;
import java.io.InputStream;

public class SendFirmwareFileTask extends CompositeTask {

    private IdentifyInfo currentInfo;
    private IdentifyInfo firmwareHeader;
	/**
	 * Sized to 256 KiB, which holds the largest size the unsigned 16-bit length allows: 65535 × 4
	 * = 262140 bytes.
	 */
	private byte[] firmwareBytes = new byte[256 * 1024];
    /**
     * Number of 16-byte blocks, equal to length / 4; a length of 256 gives 64 blocks and 1024
     * bytes.
     */
    private int totalBlockNumber;
    private String targetFileName;
    private Uri firmwareUri;
    /**
     * This and the next flag start true and are cleared independently by the header write response
     * and the block notification; startBlockWrites runs the block task only once both are false.
     */
    private boolean waitForWriteHeaderResponse = true;
    private boolean waitForWriteHeaderNotification = true;

    SendFirmwareFileTask(IdentifyInfo currentInfo, Uri fileUri) {
        this.currentInfo = currentInfo;
        this.firmwareUri = fileUri;
        Logger.debug(getTag(), "mFirmwareFileUri=" + firmwareUri);
    }

    SendFirmwareFileTask(IdentifyInfo currentInfo, String filePrefix) {
        this.currentInfo = currentInfo;
        // The asset name is the prefix plus the device's current flipType, so prefix "fw_" with
        // type A gives fw_A.bin.
        targetFileName = filePrefix + currentInfo.flipType() + ".bin";
        Logger.debug(getTag(), "mTargetFirmwareFileName=" + targetFileName);
    }

    private boolean readFirmwareFromUri(Uri uri) {
        InputStream in = null;
        boolean result = false;
        try {
            in = device.getContext().getContentResolver().openInputStream(uri);
            result = parseFirmware(in);
        } catch (IOException e) {
            Logger.exception(getTag(), "", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                    Logger.exception(getTag(), ignore.getMessage(), ignore);
                }
            }
        }
        return result;
    }

    private boolean parseFirmware(InputStream in) {
        int data;
        int fileSize = 0;
        try {
            // Reads one byte at a time and stops as soon as the data would overflow the buffer.
            while ((data=in.read()) != -1) {
                if (fileSize >= firmwareBytes.length) {
                    Logger.debug(getTag(), "too big file, wrong");
                    return false;
                }
                firmwareBytes[fileSize++] = (byte) data;
            }
        } catch (IOException e) {
            Logger.exception(getTag(), "", e);
            return false;
        }

        Logger.debug(getTag(), "fileSize=" + fileSize);
        if (fileSize < 8) {
            Logger.debug(getTag(), "too small file, wrong");
            return false;
        }
        // Bytes 4–5 hold the version and bytes 6–7 the length in 4-byte words, each passed with
        // the higher-numbered byte first; bytes 8–11 are copied into the header data below.
        short version = ByteUtils.toShort(firmwareBytes[5], firmwareBytes[4]);
        short length = ByteUtils.toShort(firmwareBytes[7], firmwareBytes[6]);
        // An odd version marks image B and an even one image A, e.g. version 3 gives B.
        int flipType = (version & 1) == 1 ? 'B' : 'A';
        Logger.debug(getTag(), "file's version = " + version + ", type = " + (char)flipType + ", length = " + length);
        // Length is taken as unsigned; a length of 0x0100 (256) requires exactly 1024 bytes in the
        // file.
        if (fileSize != (length & 0xFFFF) * 4) {
            Logger.debug(getTag(), "file size does not match");
            return false;
        }
        // The image type must equal the device's current flipType, so a mismatched image is
        // rejected before anything is written.
        if (flipType != currentInfo.flipType()) {
            Logger.debug(getTag(), "same update location, wrong");
            return false;
        }
        // Keeps the total a whole number of 16-byte blocks.
        if (length % 4 != 0) {
            Logger.debug(getTag(), "invalid file length, wrong");
            return false;
        }
        this.firmwareHeader = new IdentifyInfo(version, (char) flipType, length);
        System.arraycopy(firmwareBytes, 8, firmwareHeader.data, 0, 4);
        this.totalBlockNumber = (firmwareHeader.length & 0xFFFF) / 4;
        Logger.debug(getTag(), "totalBlockNumber=" + totalBlockNumber);
        return true;
    }

    private boolean readFirmwareFromAssets(String fileName) {
        boolean result = false;
        InputStream in = null;
        try {
            in = device.getContext().getAssets().open(fileName);
            result = parseFirmware(in);
        } catch (IOException e) {
            Logger.exception(getTag(), "", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                    Logger.exception(getTag(), ignore.getMessage(), ignore);
                }
            }
        }
        return result;
    }

    // blocks are written only after both the header write response and its notification arrived
    private void startBlockWrites() {
    	Logger.debug(getTag(), "executeSetOadBlocksTask()");
		Logger.debug(getTag(), "mWaitForWriteHeaderNotification="+waitForWriteHeaderNotification
				+", mWaitForWriteHeaderResponse="+waitForWriteHeaderResponse);
		if (!waitForWriteHeaderResponse && !waitForWriteHeaderNotification) {
        	SetOadBlocksTask task = new SetOadBlocksTask();
        	task.setBlocks(firmwareBytes, totalBlockNumber);
        	executeSubTask(task, 2);
        }
    }

    /**
     * Packs version and length, each low byte first, followed by the four data bytes from the
     * parsed header.
     */
    private byte[] buildHeaderBytes() {
        byte[] headerBytes = new byte[12];
        headerBytes[0] = ByteUtils.lowByte(firmwareHeader.version);
        headerBytes[1] = ByteUtils.highByte(firmwareHeader.version);
        headerBytes[2] = ByteUtils.lowByte(firmwareHeader.length);
        headerBytes[3] = ByteUtils.highByte(firmwareHeader.length);
        System.arraycopy(firmwareHeader.data, 0, headerBytes, 4, 4);
        return headerBytes;
    }

    @Override
    public void start() {
        // here we should enable notification for identify characteristics firstly
        executeSubTask(new EnableNotificationTask(), 0);
    }

    @Override
    public void onProgress(int result) {
        listener.onProgress(result);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The running subtask sees every message first; only messages it leaves unconsumed are
        // checked here.
        if (subTask.handleMessage(msg)) return true;

        switch (state) {
            case 0:
                return false;

            case 1: // sending the firmware header
                if (msg.what == 1012) {
                    MessageBundle bundle = (MessageBundle) msg.obj; 
                    CharacteristicData data = (CharacteristicData) bundle
                            .get("attachment.gatt.characteristic.data");
                    // While the header is being written, a notification on the block
                    // characteristic clears one of the two waits.
                    if (device.getProfile().parseCharacteristic(data) instanceof BlockCharacteristic) {
                    	Logger.debug(getTag(), "receive a notification for BlockCharacteristic when STEP_SEND_FIRMWARE_HEADER");
                    	waitForWriteHeaderNotification=false;
                    	startBlockWrites();
                    	return true;
                    }
                }
                return false;

            case 2:
                return false;
        }
        return false;
    }

    @Override
    protected String getTag() {
        return "SendFirmwareFileTask";
    }

    @Override
    public void onComplete() {
        switch (state) {
            case 0:
                boolean result;
                if (targetFileName != null) {
                    result = readFirmwareFromAssets(targetFileName);
                } else {
                    result = readFirmwareFromUri(firmwareUri);
                }
                if (result) {
                    WriteHeaderTask task = new WriteHeaderTask(buildHeaderBytes());
                    executeSubTask(task, 1);
                } else {
                    listener.onProgress(100018);
                }
                return;

            case 1:
            	// The header write finished; blocks start now if the notification already arrived,
            	// otherwise handleMessage starts them.
            	waitForWriteHeaderResponse=false;
            	startBlockWrites();
                return;
                
            case 2:
                listener.onComplete();
        }
    }

}
