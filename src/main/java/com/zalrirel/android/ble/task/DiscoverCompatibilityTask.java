/*
 * Runs service discovery, then requires the GattService service and reads the hardware, firmware
 * and software revisions in turn (states 1-3) for the profile's isCompatible check. A missing
 * service, a failed revision read or a negative check all go to checkCompatibility. That method
 * refreshes the GATT cache and restarts discovery once before reporting 100015. Discovery failures
 * report 100004.
 */
package com.zalrirel.android.ble.task;

import android.bluetooth.BluetoothGattService;

import com.zalrirel.android.util.Logger;
import com.zalrirel.android.sdk.ble.gatt.profile.info.GattService;

public class DiscoverCompatibilityTask extends CompositeTask {

    private String  hardwareRevision;
    private String  firmwareRevision;
    private String  softwareRevision;

    /**
     * Set on the first refresh attempt, whether or not it succeeds, so the cache is refreshed at
     * most once per task.
     */
    private boolean cacheRefreshed;

    /**
     * Logs the revisions read so far, which may be null when the service was missing or a read
     * failed before them.
     */
    private void checkCompatibility() {

        Logger.warn("DiscoverCompatibilityTask", "incompatible device(harware revision=" + hardwareRevision
                                  + ", firmware revision=" + firmwareRevision + ", software revision="
                                  + softwareRevision + ")");

        // retry the discovery once with a refreshed cache
        if (!cacheRefreshed) {

            Logger.info("DiscoverCompatibilityTask", "try to refresh ble cache");

            cacheRefreshed = true;

            // Example: the first compatibility failure refreshes the cache and, if that succeeds,
            // restarts at state 0; a second failure finds cacheRefreshed set and reports 100015.
            if (this.device.getGatt().refreshCache()) {

                Logger.info("DiscoverCompatibilityTask", "refresh ble cache done");

                executeSubTask(new DiscoverTask(), 0);

                return;
            }

            Logger.info("DiscoverCompatibilityTask", "refresh ble cache failure");
        }

        this.listener.onProgress(100015);
    }

    public void start() {
        executeSubTask(new DiscoverTask(), 0);
    }

    @Override
    public void onProgress(int resId) {

        // Read failures in states 1-3 count as incompatibility and may trigger the refresh; a
        // failure in any other state is reported as 100004 whatever code arrived.
        switch (this.state) {
            case 1:
            case 2:
            case 3:
                checkCompatibility();
                break;

            default:
                this.listener.onProgress(100004);
        }
    }

    @Override
    protected String getTag() {
        return "DiscoverCompatibilityTask";
    }

    @Override
    public void onComplete() {

        switch (this.state) {
            case 0:

                BluetoothGattService service = this.device.getGatt().getService(GattService.SERVICE_UUID);

                if (service == null) {
                    checkCompatibility();
                    break;
                }

                executeSubTask(new HardwareRevisionReadTask(), 1);

                break;
            case 1:

                // The sub-task that just finished is the revision read started for this state, so
                // the cast matches.
                this.hardwareRevision = ((HardwareRevisionReadTask) this.subTask).getCharacteristic().getValue();
                executeSubTask(new FirmwareRevisionReadTask(), 2);

                break;
            case 2:

                this.firmwareRevision = ((FirmwareRevisionReadTask) this.subTask).getCharacteristic().getValue();
                executeSubTask(new SoftwareRevisionReadTask(), 3);

                break;
            case 3:

                this.softwareRevision = ((SoftwareRevisionReadTask) this.subTask).getCharacteristic().getValue();

                // Revisions left from an attempt before the refresh are overwritten by this point,
                // because every retry reads all three again.
                boolean compatible = this.device
                    .getProfile()
                    .isCompatible(this.device.getGatt(), this.hardwareRevision, this.firmwareRevision,
                        this.softwareRevision);

                if (compatible) {
                    this.listener.onComplete();
                } else {
                    checkCompatibility();
                }

                break;
        }
    }

    /**
     * Null until the matching read has completed; the same holds for the other two getters.
     */
    public String getHardwareRevision() {
        return this.hardwareRevision;
    }

    public String getFirmwareRevision() {
        return this.firmwareRevision;
    }

    public String getSoftwareRevision() {
        return this.softwareRevision;
    }
}
