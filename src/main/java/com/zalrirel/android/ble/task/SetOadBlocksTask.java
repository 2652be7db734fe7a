/*
 * Writes the firmware blocks to the device in batches of up to 16 and uses the device's block
 * notifications to decide where each next batch begins. Each block is sent by its own
 * WriteBlockTask, one at a time, with this task as its listener. onComplete checks the echoed
 * write, and once a batch is fully written or fails, a 2-second timeout message is posted. When a
 * batch's counts are complete, or the timeout fires, finishCurrentBatch restarts from the index
 * the device asked for or finishes. setBlocks must be called before start.
 */
package com.zalrirel.android.ble.task;

import android.os.Message;

import com.zalrirel.android.sdk.ble.gatt.core.CharacteristicData;
import com.zalrirel.android.util.ByteUtils;
import com.zalrirel.android.util.Logger;
import com.zalrirel.android.util.MessageBundle;
import com.zalrirel.android.ble.core.gatt.service.oad.BlockCharacteristic;

class SetOadBlocksTask extends BleTask
        implements OadTask.TaskListener {

    /**
     * Tracks one batch of consecutive block indexes, firstIndex to lastIndex inclusive, with
     * separate counts of write responses and notifications.
     */
    private class Batch {
        private final int batchId;
        private final int firstIndex;           // in all blocks for firmware file
        private final int lastIndex;            // in all blocks for firmware file
        private int nextIndex;                  // current next index to write block
        private int sentNumber;
        /**
         * -1 until the first valid notification; after that it only grows.
         */
        private int indexDeviceWants = -1;      // reported by device by notification of block status
        private int notificationNumber;
        private boolean hasError;

        Batch(int id, int start, int end) {
            this.batchId = id;
            this.firstIndex = start;
            this.lastIndex = end;
            this.nextIndex = firstIndex;
        }

        private void setHasError(boolean b) {
            Logger.debug(getTag(), "setHasError(" + b + ")");
            hasError = b;
        }

        String describe() {
            return new StringBuffer()
                    .append("Batch").append("(")
                    .append(batchId).append(", ")
                    .append(firstIndex).append("[0x").append(Integer.toHexString(firstIndex)).append("]")
                    .append(", ")
                    .append(lastIndex).append("[0x").append(Integer.toHexString(lastIndex)).append("]")
                    .append(", ")
                    .append("blockNumber=").append(getBlockCount()).append(", ")
                    .append(")").toString();
        }

        /**
         * Also reports progress as the share of all blocks the device has accepted, e.g. index 24
         * of 40 blocks gives 0.6.
         */
        void setIndexDeviceWants(int idx) {
            indexDeviceWants = idx;
            device.notifyListener(10005,
                    1.0f * indexDeviceWants / totalBlocks);
        }

        void receiveNotification(byte[] value) {
            Logger.debug(getTag(), "receiveNotification(" + ByteUtils.toHexString(value) + ")");
            ++notificationNumber;
            Logger.debug(getTag(), "increase notificationNumber to " + notificationNumber);
            String err = "";
            if (value.length != 2) {
                err = "receive invalid notification";

            } else {
                int idx = ByteUtils.bytesToInt(value[1], value[0]);
                Logger.debug(getTag(), "indexDeviceWants=" + idx + "[0x" + Integer.toHexString(idx) + "]");
                // lastIndex + 1 is allowed because after a batch's last block the device asks for
                // the first block of the next one; a smaller, equal or out-of-range index marks
                // the batch as failed.
                if (idx < firstIndex || idx > lastIndex + 1) {
                    err = "indexDeviceWants is out of (" + firstIndex
                            + ", " + lastIndex + ")";
                } else if (idx > indexDeviceWants) {
                    setIndexDeviceWants(idx);
                    return;
                } else if (idx == indexDeviceWants) {
                    err = " duplicated indexDeviceWants";
                } else {
                    err = " why indexDeviceWants is smaller than " +
                            "current value " + indexDeviceWants;
                }
            }
            Logger.error(getTag(), err);
            setHasError(true);
        }

        void receiveWriteResponse(byte[] request, byte[] response) {
            Logger.debug(getTag(), "receiveWriteResponse(" + ByteUtils.toHexString(request) + ","
                    + ByteUtils.toHexString(response) + ")");
            // Every response is counted, even one that sets the error, so the count can be matched
            // against notifications.
            ++sentNumber;
            Logger.debug(getTag(), "increase sentNumber to " + sentNumber);
            String err = "";
            // The device must echo the packet exactly and its index must be the next expected one;
            // only then does the batch move on.
            if (ByteUtils.bytesEqual(request, response)) {
                int idx = readBlockIndex(response);
                if (idx == nextIndex) {
                    ++nextIndex;
                    Logger.debug(getTag(), "increase nextIndex to " + nextIndex
                            + "[0x" + Integer.toHexString(nextIndex) + "]");
                    return;
                } else {
                    err = "index not same, current index is "
                            + nextIndex + ", received index is " + idx;
                }
            } else {
                err = "data not same";
            }
            Logger.error(getTag(), err);
            setHasError(true);
        }

        String describeFull() {
            return new StringBuffer()
                    .append("Batch").append("(")
                    .append(batchId).append(", ")
                    .append(firstIndex).append("[0x").append(Integer.toHexString(firstIndex)).append("]")
                    .append(", ")
                    .append(lastIndex).append("[0x").append(Integer.toHexString(lastIndex)).append("]")
                    .append(", ")
                    .append("nextIndex:").append(nextIndex).append("[0x").append(Integer.toHexString(nextIndex)).append("]")
                    .append(", ")
                    .append("sentNumber:").append(sentNumber).append(", ")
                    .append("indexDeviceWants:").append(indexDeviceWants).append("[0x").append(Integer.toHexString(indexDeviceWants)).append("]")
                    .append(", ")
                    .append("notificationNumber:").append(notificationNumber).append(", ")
                    .append("hasError:").append(hasError).append(", ")
                    .append("blockNumber=").append(getBlockCount()).append(", ")
                    .append("successNumber=").append(getSuccessNumber()).append(", ")
                    .append(")").toString();
        }

        int getNextIndex() {
            if (nextIndex > lastIndex) {
                return -1;
            }
            return nextIndex;
        }

        String nextIndexText() {
            return nextIndex + "[0x" + Integer.toHexString(nextIndex) + "]";
        }

        boolean hasError() {
            return hasError;
        }

        boolean isAllSent() {
            return nextIndex == lastIndex + 1;
        }

        int getBlockCount() {
            return lastIndex - firstIndex + 1;
        }

        int getSuccessNumber() {
            return indexDeviceWants - firstIndex;
        }

        int getProgressCount() {
            return nextIndex - firstIndex;
        }

        /**
         * With an error, the batch is done once every write response has a matching notification;
         * without one, that count must also equal the batch size, e.g. 16 notifications for a
         * batch of 16.
         */
        boolean isComplete() {
            if (hasError()) {
                return sentNumber == notificationNumber;
            } else {
                return (sentNumber == notificationNumber)
                        && notificationNumber == (lastIndex - firstIndex + 1);
            }
        }
    }

    private byte[] blockData;
    private int totalBlocks;
    private int batchCount;
    private Batch currentBatch;
    /**
     * Index of the last block taken as done; start begins the next batch at currentIndex + 1, so
     * -1 starts at block 0.
     */
    private int currentIndex = -1;
    private WriteBlockTask currentWriter;

    /**
     * Clamps the batch to the last block: start 32, 16 blocks and max 39 give end 39 rather than
     * 47.
     */
    private int calcBatchEnd(int start, int blockNumber, int max) {
        int end = start + blockNumber - 1;
        if (end > max) {
            end = max;
        }
        return end;
    }

    private int readBlockIndex(byte[] data) {
        return ByteUtils.bytesToInt(data[1], data[0]);
    }

    private void startBatch(Batch batch) {
        Logger.debug(getTag(), "startBatch(" + batch.describe() + ")");
        currentBatch = batch;
        writeNextBlock();
    }

    // packet: 2 bytes block index followed by 16 bytes of block data
    private byte[] buildBlockPacket(short blockIndex) {
        byte[] packet = new byte[18];
        packet[0] = ByteUtils.lowByte(blockIndex);
        packet[1] = ByteUtils.highByte(blockIndex);
        // Block i is bytes i*16 to i*16+15 of the image, so block 2 reads bytes 32–47.
        System.arraycopy(blockData, blockIndex * 16, packet, 2, 16);
        return packet;
    }

    private int lastBlockIndex() {
        return totalBlocks - 1;
    }

    private void writeNextBlock() {
        int index = currentBatch.getNextIndex();
        // -1 means every block of the batch was written; the batch then waits for notifications or
        // the timeout.
        if (index < 0) {
            return;
        }
        byte[] buffer = buildBlockPacket((short) index);
        Logger.debug(getTag(), "begin to write "
                + currentBatch.getProgressCount() + " block(#"
                + currentBatch.nextIndexText() + "):" + ByteUtils.toHexString(buffer));
        currentWriter = new WriteBlockTask(buffer);
        // execute binds this task as the writer's listener, so its result arrives in onComplete or
        // onProgress.
        currentWriter.execute(device, this, null);
        currentWriter.start();
    }

    private void finishCurrentBatch() {
        Logger.debug(getTag(), "finishCurrentBatch(" + currentBatch.describeFull() + ")");
        // The pending timeout is removed whether this was reached by a notification or by the
        // timeout itself.
        device.getHandler().removeMessages(100);
        // Only the final batch gets this check, since the device may restart after the last block
        // without sending its last notification.
        if (currentBatch.lastIndex == lastBlockIndex()) {
            Logger.debug(getTag(), "the batch reaches the end of blocks data, "
                    + "we need to check some special cases");
            if (currentBatch.isComplete()) {
                if (!currentBatch.hasError()) {
                    Logger.debug(getTag(), "perfect end, "
                            + "everything is right, no error");
                }

            } else if (!currentBatch.hasError() && currentBatch.isAllSent()
                    && currentBatch.notificationNumber == currentBatch.getBlockCount() - 1) {
                // All blocks were echoed correctly and one notification is missing; it is taken as
                // received when the batch has a single block or the device last asked for the
                // final block, and moving indexDeviceWants past the end makes the code below
                // finish.
                Logger.debug(getTag(), "everything is right except missing "
                        + "the last notification");
                if (currentBatch.getBlockCount() == 1) {
                    Logger.debug(getTag(), "the batch only has one block, so no notification received since device reboots immediately after update");
                    currentBatch.setIndexDeviceWants(lastBlockIndex() + 1);

                } else if (currentBatch.indexDeviceWants == currentBatch.lastIndex) {
                    Logger.debug(getTag(), "there is no last notification, so no notification received "
                            + "since device reboots immediately after update");
                    currentBatch.setIndexDeviceWants(lastBlockIndex() + 1);
                }
            }
        }

        // The next batch resumes where the device asked, or repeats the whole batch if no
        // notification came: batch 16–31 with last notification 24 gives currentIndex 23 and a
        // next batch 24–39, while no notification gives 15 and batch 16–31 again.
        currentIndex = (currentBatch.indexDeviceWants == -1
                ? currentBatch.firstIndex : currentBatch.indexDeviceWants) - 1;
        Logger.debug(getTag(), "currentIndex=" + currentIndex);
        // Equals the last block only when the device asked for index totalBlocks, meaning every
        // block was accepted.
        if (currentIndex == lastBlockIndex()) {
            Logger.error(getTag(), "good job, task done");
            listener.onComplete();
        } else {
            start();
        }
    }

    // =========================interface override=================================

    @Override
    public void start() {
        int nextBatchStart = currentIndex + 1;
        if (nextBatchStart > lastBlockIndex()) {
            listener.onComplete();
            return;
        }
        // Each batch gets a new id from batchCount and spans at most 16 blocks, e.g. 0 to 15 for
        // the first.
        startBatch(new Batch(batchCount++, nextBatchStart,
                calcBatchEnd(nextBatchStart, 16, lastBlockIndex())));
    }

    @Override
    public void onProgress(int code) {
        // A failed block write cancels the batch timeout and passes the writer's code up.
        device.getHandler().removeMessages(100);
        listener.onProgress(code);
    }

    // =========================interface override end=============================
    public void setBlocks(byte[] bytes, int blockNumber) {
        this.blockData = bytes;
        this.totalBlocks = blockNumber;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The current writer sees messages first, so its write responses reach it before the
        // notification handling below.
        if (currentWriter != null)
            if (currentWriter.handleMessage(msg)) return true;
        switch (msg.what) {
            case 1012: // notification received
                MessageBundle bundle = (MessageBundle) msg.obj;
                CharacteristicData data = (CharacteristicData) bundle
                        .get("attachment.gatt.characteristic.data");

                // Notifications on other characteristics are left unconsumed.
                if (BlockCharacteristic.BLOCK_UUID.equals(data.uuid)) {
                    currentBatch.receiveNotification(data.value);
                    // Checked after every notification so a batch can finish before the 2-second
                    // timeout.
                    if (currentBatch.isComplete()) {
                        finishCurrentBatch();
                    }
                    return true;
                }
                break;

            case 100: // timeout while waiting for the notifications of one batch
                Logger.debug(getTag(), "receive MSG_RECEIVE_NOTIFICATION_OF_ONE_BATCH_TIMEOUT");
                // On timeout the batch is closed with whatever notifications arrived; the restart
                // point follows from indexDeviceWants.
                finishCurrentBatch();
                return true;
        }
        return false;
    }

    @Override
    protected String getTag() {
        return "SetOadBlocksTask";
    }

    @Override
    public void onComplete() {
        byte[] request = currentWriter.getRequestBytes();
        byte[] response = currentWriter.getResponse().getValue();
        currentBatch.receiveWriteResponse(request, response);
        // An error stops further writes in this batch, and the timeout bounds the wait for
        // outstanding notifications.
        if (currentBatch.hasError() || currentBatch.getNextIndex() < 0) {
            device.getHandler().sendEmptyMessageDelayed(100, 2000);
            return;
        } else {
            writeNextBlock();
        }
    }

    @Override
    public void stop() {
        // Cancels the timeout and the running write so no further block is sent.
        device.getHandler().removeMessages(100);
        if (currentWriter != null) {
            currentWriter.stop();
            currentWriter = null;
        }

    }

}
