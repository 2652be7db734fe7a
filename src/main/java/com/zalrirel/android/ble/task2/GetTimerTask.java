/*
 * Requests one timer by id from the control service's timer characteristic. A reply is accepted
 * only when the base check passes and its id equals the requested one. getResult returns it cast
 * to TimerCharacteristic.
 */
package com.zalrirel.android.ble.task2;

import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.ble.light.device.characteristic.ServiceIds;
import com.zalrirel.android.ble.light.device.characteristic.TimerCharacteristic;

/** Asks for one of the module's timers; the module answers with its id and data. */
public class GetTimerTask extends GattTask {

    private final int id;

    public GetTimerTask(int id) {
        this.id = id;
    }

    @Override
    protected Characteristic createRequest() {
        TimerCharacteristic frame = (TimerCharacteristic) device.getProfile().getService(ServiceIds.CONTROL_SERVICE)
                .getCharacteristic(TimerCharacteristic.timerUuid);
        // The id goes with an empty payload, where SetTimerTask passes the timer bytes in the same
        // setData call on the same characteristic.
        frame.setData(id, new byte[0]);
        return frame;
    }

    @Override
    protected boolean matchesResult(Characteristic result) {
        // The cast runs only after super.matchesResult returns true, because && stops at the first
        // false; a reply for timer 1 fails a request for timer 4.
        return super.matchesResult(result) && ((TimerCharacteristic) result).getId() == id;
    }

    @Override
    protected int getErrorCode() {
        return 100213;
    }

    @Override
    protected String getTag() {
        return "GetTimerTask";
    }

    public TimerCharacteristic getResult() {
        return (TimerCharacteristic) response;
    }
}
