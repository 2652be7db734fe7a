/*
 * Base activity that creates a device manager, guides the user through Bluetooth permissions and
 * enabling Bluetooth, and binds to a BLE service whose connection is handed to the manager.
 * onCreate either calls onReady at once or runs onTimeout, which is also the welcome screen's
 * timeout callback. onTimeout calls prepare, then either requests enabling Bluetooth or shows a
 * permission dialog whose OK button starts the runtime permission request. Activity start and stop
 * are forwarded to the manager. On stop, a delayed message finishes the activity after the idle
 * timeout unless onStart removes it first.
 */
package com.zalrirel.android.app.base.app;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zalrirel.android.app.base.ble.service.BleService;
import com.zalrirel.android.ble.util.BluetoothUtils;
import com.zalrirel.android.util.Logger;

/**
 * Bluetooth 接続機器を管理するクラスです.
 */
public abstract class BluetoothActivity extends BaseActivity implements WelcomeFragment.TimeoutListener, OkDialog.OkListener {

    private static final String TAG = "ActivityMain";

    /**
     * Request code matched in onRequestPermissionsResult; results for other codes are ignored
     * there.
     */
    private static final int REQUEST_BLUETOOTH_PERMISSIONS = 1;

    protected DeviceManager manager;

    protected boolean ready;

    private OkDialog permissionDialog;

    /**
     * Prevents binding twice and unbinding a service that was never bound.
     */
    private boolean serviceBound;

    protected DeviceManager createManager(android.support.v7.app.AppCompatActivity devicesActivity) {
        return new DefaultDeviceManager(devicesActivity);
    }

    /**
     * Being a static nested class, it holds no reference to the enclosing activity. The activity
     * to finish arrives in msg.obj with what 0.
     */
    private static class QuitHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Logger.debug(TAG, "receive MSG_QUIT");
                    ((BaseActivity) msg.obj).finish();
            }
        }
    }

    private Handler quitHandler = new QuitHandler();

    /**
     * The binder is unwrapped into the BleService and given to the manager. When the connection is
     * lost, the manager detaches from the service through onDestroy.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            manager.onServiceConnected(((BleService.BleServiceBinder) service).getService());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            manager.onDestroy();
        }
    };

    protected abstract Class getServiceClass();

    @Override
    protected String getLogTag() {
        return TAG;
    }

    protected abstract boolean shouldSkipPermissions();

    protected abstract void onReady();

    /**
     * Runs when the welcome screen times out, and is also called directly from onCreate. prepare
     * runs first, then either the enable-Bluetooth request or the permission dialog; ready is set
     * in both branches.
     */
    @Override
    public void onTimeout() {
        prepare();
        if (hasBluetoothPermissions()) {
            requestEnableBluetooth();
        } else {
            showPermissionDialog();
        }
        ready = true;
    }

    protected boolean hasBluetoothPermissions() {
        // Below API 23, permissions are granted at install, so nothing is checked. From API 23 on,
        // all three permissions, coarse location included, must be granted for true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

        int bluetoothState = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH);
        int bluetoothAdminState = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN);
        int locationState = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        return bluetoothState == PackageManager.PERMISSION_GRANTED
                && bluetoothAdminState == PackageManager.PERMISSION_GRANTED
                && locationState == PackageManager.PERMISSION_GRANTED;
    }

    protected void showPermissionDialog() {
        permissionDialog = new OkDialog();

        Bundle bundle = new Bundle();
        bundle.putString("key.title", getString(R.string.request_ble_permission_title));
        bundle.putString("key.content", getString(R.string.request_ble_permission_description));

        permissionDialog.setArguments(bundle);
        permissionDialog.setOkListener(this);
        permissionDialog.show(getSupportFragmentManager(), "DialogOk");
    }

    @Override
    public void onOk() {
        permissionDialog.dismiss();
        requestBluetoothPermissions();
    }

    private void requestBluetoothPermissions() {
        android.support.v4.app.ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.ACCESS_COARSE_LOCATION},
                REQUEST_BLUETOOTH_PERMISSIONS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes null instead of the saved state, so the base class restores nothing from a
        // previous instance.
        super.onCreate(null);

        setContentView(R.layout.activity_main);

        // The manager must exist before binding, because onServiceConnected hands the service to
        // it and onStart forwards to it.
        manager = createManager(this);

        if (shouldSkipPermissions()) {
            onReady();
        } else {
            onTimeout();
        }
        initDeviceService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops a pending idle-quit message so it cannot fire after destruction.
        quitHandler.removeMessages(0);
        manager.onDestroy();

        unbindDeviceService();
    }

    private void unbindDeviceService() {
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_BLUETOOTH_PERMISSIONS:
                boolean grantAll = true;
                for (int state : grantResults) {
                    grantAll = grantAll && (state == PackageManager.PERMISSION_GRANTED);
                }
                if (grantAll) {
                    onPermissionGranted();
                }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Coming back before the idle timeout cancels the pending quit.
        quitHandler.removeMessages(0);
        manager.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // With the default of 5 minutes, the delay is 5 * 60 * 1000 = 300000 ms. A negative value
        // disables the quit entirely.
        if (getIdleTimeoutMinutes() >= 0) {
            quitHandler.sendMessageDelayed(
                    quitHandler.obtainMessage(0, this), getIdleTimeoutMinutes() * 60 * 1000);
        }
        manager.onStop();
    }

    protected void onPermissionGranted() {
        requestEnableBluetooth();
    }

    protected abstract void prepare();

    protected void initDeviceService() {
        bindDeviceService();
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. Any exception from building the
     * intent or binding is rethrown unchecked before serviceBound is set.
     */
    protected void bindDeviceService() {
        if (!serviceBound) {
            try {
                Intent intent = new Intent(this, getServiceClass());
                bindService(intent, serviceConnection, BIND_AUTO_CREATE);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            serviceBound = true;
        }
    }

    /**
     * Asks the user only when Bluetooth is off; otherwise nothing happens.
     */
    protected void requestEnableBluetooth() {
        if (!BluetoothUtils.isBluetoothEnabled(this)) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Minutes the activity may stay stopped before it finishes itself. Override with a negative
     * value to never quit.
     */
    protected int getIdleTimeoutMinutes() {
        return 5;
    }

    public DeviceManager getManager() {
        return manager;
    }
}
