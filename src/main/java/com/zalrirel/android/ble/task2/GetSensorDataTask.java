/*
 * Requests a range of sensor data entries over GATT and accepts only a response whose start and
 * end indexes equal the ones requested. If no range is set, start completes at once without any
 * write, and getSensorData then returns the still-null response.
 */
package com.zalrirel.android.ble.task2;

import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.ble.light.device.characteristic.ServiceIds;
import com.zalrirel.android.ble.characteristic.value.SensorDataCommand;
import com.zalrirel.android.util.Logger;

public class GetSensorDataTask extends GattTask {

    /**
     * -1 marks that no range has been set; hasIndexRange checks only startIndex.
     */
    private int startIndex = -1, endIndex = -1;

    @Override
    protected String getTag() {
        return "GetSensorDataTask";
    }

    @Override
    public void start() {
        if (startIndex == -1) {
            listener.onComplete();
            return;
        }

        super.start();
    }

    @Override
    protected int getErrorCode() {
        return 100217;
    }

    public void setIndexRange(int start, int end) {
        startIndex = start;
        endIndex = end;
    }

    @Override
    protected boolean matchesResult(Characteristic result) {
        if (result instanceof SensorDataCommand) {
            SensorDataCommand sensorData = (SensorDataCommand) result;
            int receivedStart = sensorData.getStartIndex();
            int receivedEnd = sensorData.getEndIndex();
            // A mismatch is logged and rejected, so the task keeps waiting for a matching
            // response.
            if (receivedStart != startIndex || receivedEnd != endIndex) {
                Logger.warn(getTag(), "expected start index is " + startIndex + ", end index is " + endIndex
                        + ", but received start index is " + receivedStart + ", end index is " + receivedEnd);
                return false;
            }

            return true;
        }

        return false;
    }

    @Override
    protected Characteristic createRequest() {
        SensorDataCommand command = (SensorDataCommand) device.getProfile().getService(ServiceIds.CONTROL_SERVICE)
                .getCharacteristic(SensorDataCommand.sensorDataUuid);

        // The request is two bytes, start then end. Only the low 8 bits of each index are sent, so
        // 200 goes out as the byte -56 and 300 as 44.
        byte[] data = new byte[2];
        data[0] = (byte) startIndex;
        data[1] = (byte) endIndex;
        command.setRawValue(data);
        return command;
    }

    public boolean hasIndexRange() {
        return startIndex != -1;
    }

    public SensorDataCommand getSensorData() {
        return (SensorDataCommand) response;
    }
}
