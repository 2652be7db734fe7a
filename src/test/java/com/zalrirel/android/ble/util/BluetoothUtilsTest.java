/*
 * Checks that parseServiceUuids returns an empty list for a record whose first length byte is
 * 0xFF.
 */
package com.zalrirel.android.ble.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;
import java.util.UUID;

/** The scan's reading of an advertising record. */
public class BluetoothUtilsTest {

    /**
     * The timeout fails the test if parsing does not finish within 5000 ms.
     */
    @Test(timeout = 5000)
    public void aLengthOf0x80OrMoreIsALongStructureNotAStepBack() {
        byte[] record = {(byte) 0xFF, 0x09, 0x48, 0x65};
        assertEquals(List.<UUID>of(), BluetoothUtils.parseServiceUuids(record));
    }
}
