package com.zalrirel.android.security.tasks;

import com.zalrirel.android.ble.common.gatt.request.GattRequest;
import com.zalrirel.android.a.a.b.engineer.task.PasswordWriteTask;
import com.zalrirel.android.ble.product.feature.model.ServiceIds;
import com.zalrirel.android.ble.product.feature.model.SuperPasswordRecord;

/**
 * 마스터 암호 기록 태스크
 */
public class WriteSuperPasswordTask extends PasswordWriteTask {

    public WriteSuperPasswordTask(PasswordWriteTask.WriteMode mode, String password) {
        super(mode, password);
    }

    @Override
    protected GattRequest createRequest() {
        // The characteristic object is taken from the profile and filled in. CREATE sets the new
        // password and VERIFY sets the current one. Any other mode leaves it unchanged.
        SuperPasswordRecord request = (SuperPasswordRecord) bleManager.getProfile()
                .getService(ServiceIds.MAIN_SERVICE).getCharacteristic(SuperPasswordRecord.CHARACTERISTIC_ID);
        switch (mode) {
            case CREATE:
                request.setNewPassword(password);
                break;

            case VERIFY:
                request.setCurrentPassword(password);
                break;

            default:
                break;
        }

        return request;
    }

    @Override
    protected String getTag() {
        return "WriteSuperPasswordTask";
    }

    @Override
    protected int getErrorCode() {
        // SetPasswordTask treats this code, raised during its master check, as a master-stage
        // failure and maps it to 100114.
        return 100104;
    }
}
