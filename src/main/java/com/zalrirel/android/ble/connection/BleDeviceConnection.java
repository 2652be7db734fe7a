/*
 * Runs a device's GATT link as a state machine on the looper's handler. Platform GATT callbacks
 * and bond broadcasts are posted to that handler as messages, so all task and state work happens
 * on one thread. Each message goes first to the running task queue; only a disconnect that no task
 * claims is handled here. connect starts a timeout and the connecting queue, which moves the state
 * to 2 after compatibility discovery and to 3 when it reports a status other than ERROR.
 * disconnect runs a separate queue that ends in 0, while drop and release close the link directly.
 */
package com.zalrirel.android.ble.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalrirel.android.ble.task.OadTask;
import com.zalrirel.android.ble.task.ReadRssiTask;
import com.zalrirel.android.ble.task.TaskContext;
import com.zalrirel.android.sdk.ble.gatt.core.CharacteristicData;
import com.zalrirel.android.util.Logger;
import com.zalrirel.android.util.MessageBundle;

/**
 * A device reached over a GATT connection. Connecting runs the queue of
 * {@link #createConnectingTasks()}, whose predefined chain ends in state 3; later requests are
 * queued on it. The GATT callbacks reach the queue as handler messages 1007 to 1015, each with a
 * {@link MessageBundle}. Task errors become error events (10001) with the app's codes.
 */
public abstract class BleDeviceConnection extends BleDevice {

    /** No answer to a connection attempt within this time ends it. */
    private static final int MSG_CONNECT_TIMEOUT = 1001;
    /**
     * Cleared by stopTasks, by a successful compatibility discovery, and by the end of the
     * connecting queue.
     */
    private static final long CONNECT_TIMEOUT_MILLIS = 15000;

    /** The signal as last read, from a scan or a connection. */
    public static class Signal {

        /**
         * 10000 means "not read yet"; Rssi.getValue turns it into level 0.
         */
        private int rssi = 10000;

        public Rssi getRssi() {
            return new Rssi(rssi);
        }
    }

    /** An RSSI in dBm (10000 when not read yet) and its level. */
    public static class Rssi {

        private final int dbm;

        Rssi(int dbm) {
            this.dbm = dbm;
        }

        public int getDbm() {
            return dbm;
        }

        /** 3 good (above -80 dBm), 2 fair (above -90), 1 bad, 0 not read. */
        public float getValue() {
            // The bounds are strict. For example, -75 gives 3, -85 gives 2, -90 gives 1, and 10000
            // gives 0.
            return dbm == 10000 ? 0 : dbm > -80 ? 3 : dbm > -90 ? 2 : 1;
        }
    }

    private BluetoothDevice device;
    /**
     * The reconnect budget from the constructor. reconnectsLeft is spent by one on each automatic
     * reconnect after an established link is lost.
     */
    private int reconnections;
    private int reconnectsLeft;
    private final Signal signal = new Signal();
    private TaskContext connectingTasks;
    private TaskContext currentTasks;
    /**
     * Set by notifyError. When a queue ends in ERROR, onStatusChanged reads it to choose between
     * dropping the link and keeping it.
     */
    private boolean errorRecoverable;
    /**
     * Keeps the receiver from being registered twice, and lets release unregister it only if it
     * was registered. Unregistering an unknown receiver throws IllegalArgumentException.
     */
    private boolean bondReceiverRegistered;

    private final BroadcastReceiver bondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice bonded = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // The broadcast covers every device, so only bond changes for this address are passed
            // on.
            if (bonded != null && bonded.getAddress().equals(address)) {
                MessageBundle bundle = new MessageBundle();
                bundle.put("attachment.gatt.status", BluetoothGatt.GATT_SUCCESS);
                bundle.put("attachment.gatt.state",
                        intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE));
                // Posted as message 1007 with a success status, shaped like a GATT result, so
                // tasks can wait for bonding in the same way they wait for GATT events.
                handler.obtainMessage(1007, bundle).sendToTarget();
            }
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // GATT callbacks arrive on a binder thread. Posting each one to the handler moves the
            // work onto the looper, so tasks and state are never touched from two threads.
            post(1008, status, "attachment.gatt.state", newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            post(1009, status, null, null);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            post(1010, status, "attachment.gatt.characteristic.data", new CharacteristicData(c.getUuid(), value));
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // Older platforms call only this overload. Delegating means either path posts exactly
            // one 1010 message.
            onCharacteristicRead(g, c, c.getValue(), status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            post(1011, status, "attachment.gatt.characteristic.data", new CharacteristicData(c.getUuid(), c.getValue()));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            // A notification has no status, so its bundle carries only the data.
            post(1012, null, "attachment.gatt.characteristic.data", new CharacteristicData(c.getUuid(), value));
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            onCharacteristicChanged(g, c, c.getValue());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            post(1014, status, "attachment.gatt.descriptor", descriptor);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            post(1015, status, "attachment.gatt.rssi", rssi);
        }
    };

    /**
     * Forwards queue events to the overridable hooks. The status change goes to the private state
     * machine.
     */
    private final TaskContext.TaskRunnerListener taskListener = new TaskContext.TaskRunnerListener() {
        @Override
        public void onTaskDone(TaskContext context, OadTask task) {
            onTaskEvent(context, task);
        }

        @Override
        public void onTaskError(TaskContext context, OadTask task, int error) {
            BleDeviceConnection.this.onTaskError(context, task, error);
        }

        @Override
        public void onStatusChanged(Status status) {
            BleDeviceConnection.this.onStatusChanged(status);
        }

        @Override
        public void onCharacteristicChanged(TaskContext context, CharacteristicData data) {
            BleDeviceConnection.this.onCharacteristicChanged(context, data);
        }
    };

    protected BleDeviceConnection() {
    }

    /**
     * @param reconnections how often a lost connection is tried again at once
     */
    public BleDeviceConnection(Context context, BluetoothDevice device, int reconnections, boolean service,
            Looper looper, boolean isCompatibleOad) {
        this.context = context;
        this.device = device;
        this.address = device.getAddress();
        this.name = device.getName();
        this.reconnections = reconnections;
        // Every posted message and the connect timeout reach onMessage on this looper.
        this.handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                onMessage(msg);
            }
        };
        this.gatt = new BleGatt(context, device, gattCallback);
        // Called from this constructor, before a subclass's own field initializers have run, so an
        // override must not depend on them.
        this.profile = createProfile();
    }

    public BleDeviceConnection(Context context, String address, String tag, Looper looper, boolean isCompatibleOad) {
        // Built with a reconnect budget of 0, so a lost link is never retried automatically.
        this(context, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), 0, false, looper,
                isCompatibleOad);
    }

    /** The characteristics the device offers. */
    protected abstract GattProfile createProfile();

    /** The queue that connects and then runs the device's requests. */
    protected abstract TaskContext createConnectingTasks();

    /** The queue that disconnects. */
    protected abstract TaskContext createDisconnectingTasks();

    public String getTag() {
        return "Device(" + address + ")";
    }

    public Signal getSignal() {
        return signal;
    }

    /** Keeps the signal strength seen by a scan. */
    public void setRssi(int rssi) {
        signal.rssi = rssi;
    }

    /** Queues a task to run once the connection is made. */
    public void addTask(OadTask task) {
        // Before connect, or after the queues have been stopped, there is no queue and the task is
        // ignored.
        if (connectingTasks != null) {
            connectingTasks.addTask(task);
        }
    }

    /**
     * status is nullable so that notifications can leave the status key out of the bundle.
     */
    private void post(int what, Integer status, String key, Object value) {
        MessageBundle bundle = new MessageBundle();
        if (status != null) {
            bundle.put("attachment.gatt.status", status);
        }
        if (key != null) {
            bundle.put(key, value);
        }
        handler.obtainMessage(what, bundle).sendToTarget();
    }

    protected void onMessage(Message msg) {
        // Checked before the queue so that no task can swallow the timeout. notifyError with fatal
        // true drops the link.
        if (msg.what == MSG_CONNECT_TIMEOUT) {
            Logger.log(getTag(), "connect timeout");
            notifyError(20000, true);
            return;
        }
        // The queue gets first claim; handleMessage returns true when it has consumed the message.
        if (currentTasks != null && currentTasks.handleMessage(msg)) {
            return;
        }
        if (msg.what == 1008 && (Integer) ((MessageBundle) msg.obj).get("attachment.gatt.state")
                == BluetoothGatt.STATE_DISCONNECTED) {
            Logger.log(getTag(), "connection lost");
            // The state is read before drop, because drop sets it to 0.
            boolean wasConnected = getState() == 3;
            drop();
            // Only a link that had reached state 3 is retried. reconnectsLeft is tested first and
            // then decremented.
            if (wasConnected && reconnectsLeft-- > 0) {
                connect();
            }
        }
    }

    @Override
    public void connect() {
        int state = getState();
        // A link that is connecting, waiting for a password or connected is left alone; states 0,
        // 4 and 5 may connect again.
        if (state == 1 || state == 2 || state == 3) {
            return;
        }
        Logger.log(getTag(), "connect()");
        disconnectedByUser = false;
        // A connect from any state other than 0, or with the budget spent, restores the full
        // budget. A connect from 0 with some budget left keeps the current count.
        if (state != 0 || reconnectsLeft <= 0) {
            reconnectsLeft = reconnections;
        }
        if (!bondReceiverRegistered) {
            context.registerReceiver(bondReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
            bondReceiverRegistered = true;
        }
        // The state is set before the queue starts, because onTaskEvent only moves to state 2
        // while the state is 1.
        setState(1);
        handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, CONNECT_TIMEOUT_MILLIS);
        // Kept so that addTask can append to it and onStatusChanged can tell the connecting queue
        // from the disconnecting one.
        connectingTasks = createConnectingTasks();
        runTasks(connectingTasks);
    }

    @Override
    public void disconnect() {
        Logger.log(getTag(), "disconnect()");
        disconnectedByUser = true;
        // Stopping first also clears connectingTasks, so the end of the disconnect queue takes the
        // branch that sets state 0.
        stopTasks();
        setState(4);
        runTasks(createDisconnectingTasks());
    }

    /** Ends the connection at once and forgets the device: state 5. */
    public void release() {
        // Listeners see state 0 from drop, when it was not 0 already, and then state 5.
        drop();
        if (bondReceiverRegistered) {
            context.unregisterReceiver(bondReceiver);
            bondReceiverRegistered = false;
        }
        setState(5);
    }

    private void runTasks(TaskContext tasks) {
        // Only this queue is offered handler messages.
        currentTasks = tasks;
        tasks.setListener(taskListener);
        tasks.start();
    }

    private void stopTasks() {
        // The timeout must not fire after its queue has stopped.
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
        if (currentTasks != null) {
            currentTasks.stop();
            currentTasks = null;
        }
        connectingTasks = null;
    }

    /** Closes the link without the disconnect queue. */
    private void drop() {
        stopTasks();
        gatt.disconnect();
        // close discards the platform object, so the next connect opens a new one.
        gatt.close();
        setState(0);
    }

    /**
     * Raises error event 10001 with the code; a fatal error also ends the connection.
     */
    protected void notifyError(int code, boolean fatal) {
        Logger.log(getTag(), "notifyError(" + code + ", " + fatal + ")");
        // A non-fatal code, such as a refused password, keeps the link when the queue then reports
        // ERROR.
        errorRecoverable = !fatal;
        notifyListener(10001, code);
        // The error event goes out before drop's state 0, so listeners see the cause first.
        if (fatal) {
            drop();
        }
    }

    /** A task of the queue has ended well. */
    protected void onTaskEvent(TaskContext context, OadTask task) {
        if (task instanceof ReadRssiTask) {
            setRssi(((ReadRssiTask) task).getRssi());
            notifyListener(10002, ((ReadRssiTask) task).getRssi());
        } else if (getState() == 1 && context == connectingTasks
                && task instanceof com.zalrirel.android.ble.task.DiscoverCompatibilityTask) {
            // Connected and recognised: what follows is the security step.
            handler.removeMessages(MSG_CONNECT_TIMEOUT);
            // The state and queue checks keep a discovery task in some later queue from changing
            // the state back to 2.
            setState(2);
        }
    }

    /**
     * Maps a task's error code to the app's: the connection's own failures end it, a wrong or
     * refused password leaves it waiting for another try.
     */
    protected void onTaskError(TaskContext context, OadTask task, int error) {
        switch (error) {
            case 100002:
            case 100017:
                notifyError(20000, true);
                break;
            case 100004:
                notifyError(20003, true);
                break;
            case 100015:
                notifyError(20004, true);
                break;
            // For example, task error 100106 raises 20100 without ending the link, so the state
            // stays where it is and the password can be tried again.
            case 100106:
                notifyError(20100, false);
                break;
            case 100107:
                notifyError(20101, true);
                break;
            case 100108:
                notifyError(20103, false);
                break;
            case 100109:
                notifyError(20104, false);
                break;
            default:
                Logger.log(getTag(), "task error " + error);
                // Unknown codes are only logged, not raised, but they make a following ERROR
                // status drop the link.
                errorRecoverable = false;
                break;
        }
    }

    private void onStatusChanged(TaskContext.TaskRunnerListener.Status status) {
        // Statuses that arrive after stopTasks are ignored.
        if (currentTasks == null) {
            return;
        }
        if (status == TaskContext.TaskRunnerListener.Status.ERROR) {
            if (!errorRecoverable) {
                // A recoverable error keeps the link and its state, for example 2 while waiting
                // for a password.
                drop();
            }
        } else if (currentTasks == connectingTasks) {
            handler.removeMessages(MSG_CONNECT_TIMEOUT);
            // currentTasks stays on the connecting queue, so later messages and added tasks still
            // go to it.
            setState(3);
        } else {
            currentTasks = null;
            setState(0);
        }
    }

    /** A notification that no task took. */
    protected void onCharacteristicChanged(TaskContext context, CharacteristicData data) {
    }
}
