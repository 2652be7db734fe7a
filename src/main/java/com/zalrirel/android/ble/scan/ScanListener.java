package com.zalrirel.android.ble.scan;

import java.util.List;
import java.util.UUID;

/** A scanner for advertisers of the given services. */
public interface ScanListener {

    void startScan();

    void stopScan();

    void setCallback(ScanCallback callback);

    /**
     * These services decide which advertisers the scan reports.
     */
    void setServiceUuids(List<UUID> uuids);

    void destroy();
}
