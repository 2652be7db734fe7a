package com.zalrirel.android.ble.connection;

import android.content.Context;
import android.os.Handler;

import com.zalrirel.android.app.base.ble.service.DeviceCallback;

/**
 * A Bluetooth LE device as the app sees it: its address, name and state, the GATT client and
 * profile that its tasks use, and the events it raises to the service.
 * States: 0 disconnected, 1 connecting, 2 waiting for a password, 3 connected, 4 disconnecting,
 * 5 gone.
 */
public abstract class BleDevice {

    protected Context context;
    protected Handler handler;
    protected String address;
    protected String name;
    protected BleGatt gatt;
    protected GattProfile profile;
    /**
     * Holds 0 to 5 as in the class comment. It is changed only through setState, which raises
     * event 10000.
     */
    private int state;
    /** Set when the user has ended the connection; the scan then leaves the device alone. */
    protected boolean disconnectedByUser;
    private DeviceCallback callback;

    public Context getContext() {
        return context;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    public boolean isDisconnectedByUser() {
        return disconnectedByUser;
    }

    public Handler getHandler() {
        return handler;
    }

    public BleGatt getGatt() {
        return gatt;
    }

    public GattProfile getProfile() {
        return profile;
    }

    /** The device has taken a new name: event 10003. */
    public void updateName(String name) {
        this.name = name;
        // Event 10003 is raised even when the name is unchanged.
        notifyListener(10003, name);
    }

    public void setCallback(DeviceCallback callback) {
        this.callback = callback;
    }

    /** Raises an event to the service; its listeners get it on their own thread. */
    public void notifyListener(int event, Object arg) {
        // Without a callback the event is dropped, not kept for later.
        if (callback != null) {
            callback.onDeviceUpdated(this, event, arg);
        }
    }

    protected void setState(int state) {
        // Setting the same state again raises no event.
        if (this.state != state) {
            this.state = state;
            notifyListener(10000, state);
        }
    }

    public abstract void connect();

    public abstract void disconnect();

    /** Ends the connection and forgets the device: state 5. */
    public abstract void release();

    @Override
    public String toString() {
        // The name prints as null until the device has one.
        return name + "(" + address + ")";
    }
}
