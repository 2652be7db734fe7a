package com.zalrirel.android.ble.connection;

import com.zalrirel.android.ble.core.characteristic.base.Characteristic;
import com.zalrirel.android.sdk.ble.gatt.core.CharacteristicData;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The characteristics a device offers, by UUID: builds requests and parses what is read, written
 * back or notified.
 */
public class GattProfile {

    /**
     * A characteristic this profile has no class for, read as text (the Device Information
     * strings).
     */
    public static class TextCharacteristic extends Characteristic {

        private final UUID uuid;

        TextCharacteristic(UUID uuid) {
            this.uuid = uuid;
        }

        @Override
        public UUID getUuid() {
            return uuid;
        }

        public String getValue() {
            // trim() also strips NUL and other control padding. Before any read the value is null.
            return rawValue == null ? null : new String(rawValue, StandardCharsets.UTF_8).trim();
        }
    }

    /** The characteristics of one service, as requests to fill in. */
    public class Service {

        public Characteristic getCharacteristic(UUID uuid) {
            // Each call gives a new, empty request, and the service UUID plays no part.
            return create(uuid);
        }
    }

    private final Map<UUID, Class<? extends Characteristic>> classes = new HashMap<>();

    private final UUID[] requiredServices;

    /**
     * @param requiredServices the services a compatible device has
     * @param characteristics  the codec classes, each with a no-argument constructor
     */
    @SafeVarargs
    public GattProfile(UUID[] requiredServices, Class<? extends Characteristic>... characteristics) {
        this.requiredServices = requiredServices;
        for (Class<? extends Characteristic> c : characteristics) {
            // One instance per class is made only to learn its UUID. A later class with the same
            // UUID replaces the earlier one.
            classes.put(newInstance(c).getUuid(), c);
        }
    }

    private static Characteristic newInstance(Class<? extends Characteristic> c) {
        try {
            // Each class needs an accessible no-argument constructor, or the profile cannot be
            // built.
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(c.getName(), e);
        }
    }

    private Characteristic create(UUID uuid) {
        Class<? extends Characteristic> c = classes.get(uuid);
        // An unknown UUID never fails; it comes back as text.
        return c != null ? newInstance(c) : new TextCharacteristic(uuid);
    }

    public Service getService(UUID serviceUuid) {
        return new Service();
    }

    public Characteristic parseCharacteristic(CharacteristicData data) {
        Characteristic characteristic = create(data.uuid);
        // setRawValue parses at once through onRead.
        characteristic.setRawValue(data.value);
        return characteristic;
    }

    /**
     * Compatible when every required service is there and the three revisions were read.
     */
    public boolean isCompatible(BleGatt gatt, String hardwareRevision, String firmwareRevision,
            String softwareRevision) {
        for (UUID uuid : requiredServices) {
            if (gatt.findService(uuid) == null) {
                return false;
            }
        }
        // A device with every service still fails when any revision was not read.
        return hardwareRevision != null && firmwareRevision != null && softwareRevision != null;
    }
}
