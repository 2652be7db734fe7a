package com.zalrirel.android.security.tasks;

import com.zalrirel.android.ble.common.gatt.request.GattRequest;
import com.zalrirel.android.a.a.b.engineer.task.PasswordWriteTask;
import com.zalrirel.android.ble.product.feature.model.AdminPasswordRecord;
import com.zalrirel.android.ble.product.feature.model.ServiceIds;

/**
 * 구동자 암호 기록 태스크
 */
public class WriteAdminPasswordTask extends PasswordWriteTask {

    public WriteAdminPasswordTask(PasswordWriteTask.WriteMode mode, String password) {
        super(mode, password);
    }

    @Override
    protected GattRequest createRequest() {
        // The characteristic object is taken from the profile and filled in. CREATE sets the new
        // password and VERIFY sets the current one. Any other mode leaves it unchanged.
        AdminPasswordRecord request = (AdminPasswordRecord) bleManager.getProfile()
                .getService(ServiceIds.MAIN_SERVICE).getCharacteristic(AdminPasswordRecord.CHARACTERISTIC_ID);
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
        return "WriteAdminPasswordTask";
    }

    @Override
    protected int getErrorCode() {
        // This is the same code that SetPasswordTask reports when the admin check fails.
        return 100103;
    }
}
