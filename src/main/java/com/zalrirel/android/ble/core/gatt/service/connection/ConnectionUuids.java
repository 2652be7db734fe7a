package com.zalrirel.android.ble.core.gatt.service.connection;

import java.util.UUID;

/** The connection control service, which sets the connection parameters for an OAD transfer. */
public final class ConnectionUuids {

    /**
     * The service that carries the connection control characteristics. This class holds only its
     * id.
     */
    public static final UUID CONNECTION_CONTROL_SERVICE = UUID.fromString("f000ccc0-0451-4000-b000-000000000000");

    private ConnectionUuids() {
    }
}
