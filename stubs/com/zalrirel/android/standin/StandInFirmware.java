// Stand-in for the heater's firmware side (versions, update mode, bootloader, OAD image), part of the stand-in heater.
package com.zalrirel.android.standin;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;

import com.zalrirel.android.ble.characteristic.identify.IdentifyCharacteristic;
import com.zalrirel.android.ble.core.gatt.service.oad.BlockCharacteristic;
import com.zalrirel.android.ble.device.product.control.profile.gatt.update.UpdateCharacteristic;
import com.zalrirel.android.ble.device.product.control.profile.gatt.update.UpdateService;
import com.zalrirel.android.ble.device.product.control.task.firmware.frame.Frame;
import com.zalrirel.android.sdk.ble.gatt.profile.info.GattService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stands in for the heater's firmware side, plugged into a {@link StandInHeater}: its versions
 * (the Device Information strings), its update mode and the bootloader behind the update
 * characteristic, and the OAD image identify and block characteristics.
 * <p>
 * Update characteristic: the app writes a command frame ({@link Frame}'s layout) and the heater
 * notifies the reply. While the application runs, the enter command (0x38) restarts the heater in
 * its update mode (it drops the link). In the update mode: 0x38 answers the silicon (id 1E9602AA,
 * revision 0, as the update files' header names it), 0x32 the rows it may program (0x10 to 0x13),
 * 0x39 programs a row (a rejected row answers status 0x0A), 0x3A answers a row's checksum (two's
 * complement of the sum of its data), 0x31 whether every row is programmed, and 0x3B restarts the
 * heater in the new application: its firmware and application versions are then the two 3-char
 * texts at the start of the first row.
 * <p>
 * OAD: a 1-byte write to identify notifies the running image's header (version, length); a 12-byte
 * header write is taken as the new image and notified on block as a request for block 0; each
 * 18-byte block write is notified with the index of the block wanted next.
 */
public class StandInFirmware {

    private static final int FIRST_ROW = 0x10;
    private static final int LAST_ROW = 0x13;

    private final StandInHeater heater;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, byte[]> rows = new TreeMap<>();
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private boolean updateMode;
    private int rejectedRow = -1;
    private byte[] imageHeader = {0x02, 0x00, 0x00, 0x7c};

    public StandInFirmware(StandInHeater heater, String hardware, String firmware, String application) {
        this.heater = heater;
        heater.setValue(GattService.HARDWARE_REVISION_UUID, text(hardware));
        setVersions(firmware, application);
        heater.addService(UpdateService.ID, UpdateCharacteristic.ID);
        heater.setValue(IdentifyCharacteristic.identifyUuid, imageHeader);
        heater.onWrite(UpdateCharacteristic.ID, (h, value) -> onCommand(value));
        heater.onWrite(IdentifyCharacteristic.identifyUuid, (h, value) -> onIdentify(value));
        heater.onWrite(BlockCharacteristic.BLOCK_UUID, (h, value) -> onBlock(value));
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private void setVersions(String firmware, String application) {
        heater.setValue(GattService.FIRMWARE_REVISION_UUID, text(firmware));
        heater.setValue(GattService.SOFTWARE_REVISION_UUID, text(application));
    }

    public String getFirmwareVersion() {
        return new String(heater.getValue(GattService.FIRMWARE_REVISION_UUID), StandardCharsets.UTF_8);
    }

    public String getApplicationVersion() {
        return new String(heater.getValue(GattService.SOFTWARE_REVISION_UUID), StandardCharsets.UTF_8);
    }

    public boolean isUpdateMode() {
        return updateMode;
    }

    /** The rows programmed since the heater entered its update mode. */
    public Map<Integer, byte[]> getRows() {
        return rows;
    }

    /** The bytes of the OAD image taken so far. */
    public byte[] getImage() {
        return image.toByteArray();
    }

    /** The bootloader refuses to program this row. */
    public void setRejectedRow(int row) {
        rejectedRow = row;
    }

    /** The heater restarts: the link drops, and the app connects again. */
    private void restart() {
        heater.setInRange(false);
        heater.setInRange(true);
    }

    /** Notifies after the write's own answer, as the radio would. */
    private void notifyLater(UUID uuid, byte[] value) {
        handler.post(() -> heater.notifyValue(uuid, value));
    }

    private void reply(int status, byte[] data) {
        notifyLater(UpdateCharacteristic.ID, new Frame(status, data).toBytes());
    }

    private int onCommand(byte[] frame) {
        int command = frame[1] & 0xFF;
        byte[] data = new byte[(frame[2] & 0xFF) | (frame[3] & 0xFF) << 8];
        System.arraycopy(frame, 4, data, 0, data.length);
        if (!updateMode) {
            if (command == 0x38) {
                updateMode = true;
                rows.clear();
                handler.post(this::restart);
            }
            return BluetoothGatt.GATT_SUCCESS;
        }
        int row = data.length >= 3 ? (data[1] & 0xFF) | (data[2] & 0xFF) << 8 : -1;
        switch (command) {
            case 0x38:
                reply(0, new byte[] {(byte) 0xAA, 0x02, (byte) 0x96, 0x1E, 0x00, 0x01, 0x01, 0x00});
                break;
            case 0x32:
                reply(0, new byte[] {FIRST_ROW, 0, LAST_ROW, 0});
                break;
            case 0x39:
                if (row == rejectedRow) {
                    reply(0x0A, new byte[0]);
                    break;
                }
                byte[] rowData = new byte[data.length - 3];
                System.arraycopy(data, 3, rowData, 0, rowData.length);
                rows.put(row, rowData);
                reply(0, new byte[0]);
                break;
            case 0x3A:
                int sum = 0;
                for (byte b : rows.get(row)) {
                    sum += b & 0xFF;
                }
                reply(0, new byte[] {(byte) -sum});
                break;
            case 0x31:
                reply(0, new byte[] {(byte) (rows.size() == LAST_ROW - FIRST_ROW + 1 ? 1 : 0)});
                break;
            case 0x3B:
                byte[] first = rows.get(FIRST_ROW);
                setVersions(new String(first, 0, 3, StandardCharsets.UTF_8), new String(first, 3, 3, StandardCharsets.UTF_8));
                updateMode = false;
                handler.post(this::restart);
                break;
            default:
                reply(0x05, new byte[0]);
                break;
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    private int onIdentify(byte[] value) {
        if (value.length == 1) {
            notifyLater(IdentifyCharacteristic.identifyUuid, imageHeader);
        } else {
            imageHeader = new byte[] {value[0], value[1], value[2], value[3]};
            heater.setValue(IdentifyCharacteristic.identifyUuid, imageHeader);
            image.reset();
            notifyLater(BlockCharacteristic.BLOCK_UUID, new byte[] {0, 0});
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    private int onBlock(byte[] value) {
        int index = (value[0] & 0xFF) | (value[1] & 0xFF) << 8;
        image.write(value, 2, 16);
        notifyLater(BlockCharacteristic.BLOCK_UUID, new byte[] {(byte) (index + 1), (byte) ((index + 1) >> 8)});
        return BluetoothGatt.GATT_SUCCESS;
    }
}
