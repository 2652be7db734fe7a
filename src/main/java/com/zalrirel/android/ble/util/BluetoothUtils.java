/*
 * Helpers for obtaining the system Bluetooth adapter and for extracting 16-bit and 128-bit service
 * UUIDs from a raw advertisement. parseServiceUuids walks the record as a sequence of
 * length-type-data structures. It expands 16-bit UUIDs onto the Bluetooth base UUID and returns
 * all UUIDs in record order.
 */
package com.zalrirel.android.ble.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.zalrirel.android.util.ByteUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BluetoothUtils {

    public static BluetoothAdapter getAdapter(Context context) {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public static boolean isBluetoothEnabled(Context context) {
        return getAdapter(context).isEnabled();
    }

    public static List<UUID> parseServiceUuids(byte[] scanRecord) {
        final List<UUID> serviceUuids = new ArrayList<>();
        int index = 0;
        // The loop runs only while at least three bytes remain, and a zero length byte ends
        // parsing early.
        while (index < scanRecord.length - 2) {
            int lengthField = ByteUtils.toUnsigned(scanRecord[index++]);
            if (lengthField == 0) break;
            int typeField = scanRecord[index++];
            switch (typeField) {
                case 0x02: // Partial list of 16-bit UUIDs
                case 0x03: // Complete list of 16-bit UUIDs
                    // lengthField counts the type byte too, so subtracting 2 per UUID while it is
                    // above 1 consumes the data. For example, length 5 holds two UUIDs and counts
                    // down 5, 3, 1.
                    while (lengthField > 1) {
                        // Little-endian order: bytes 0x0D, 0x18 give 0x180D, which is formatted as
                        // 0000180d-0000-1000-8000-00805f9b34fb.
                        int uuid16 = ByteUtils.toUnsigned(scanRecord[index++]) | (ByteUtils.toUnsigned(scanRecord[index++]) << 8);
                        lengthField -= 2;
                        serviceUuids.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", uuid16)));
                    }
                    break;
                case 0x06: // Partial list of 128-bit UUIDs
                case 0x07: // Complete list of 128-bit UUIDs
                    // For example, length 17 (type byte plus one UUID) reads one UUID and stops at
                    // 1.
                    while (lengthField >= 16) {
                        try {
                            // index++ here plus index += 15 below advances exactly 16 bytes per
                            // UUID.
                            int uuidStart = index++;
                            ByteBuffer buffer = ByteBuffer.wrap(scanRecord, uuidStart, 16).order(ByteOrder.LITTLE_ENDIAN);
                            // The 16 bytes are little-endian, so the first eight form the least
                            // significant half and the last eight the most significant half, each
                            // reversed by getLong.
                            long leastSigBits = buffer.getLong();
                            long mostSigBits = buffer.getLong();
                            index += 15;
                            lengthField -= 16;
                            serviceUuids.add(new UUID(mostSigBits, leastSigBits));
                        } catch (IndexOutOfBoundsException e) {
                            // A truncated 128-bit entry surfaces as a RuntimeException, which
                            // onLeScan catches.
                            throw new RuntimeException(e);
                        }
                    }
                    break;
                default:
                    // Other structure types are skipped by their data length, which is lengthField
                    // minus the type byte.
                    index += lengthField - 1;
                    break;
            }
        }
        return serviceUuids;
    }
}
