package com.zalrirel.android.app.base.app;

import com.zalrirel.android.app.base.ble.service.BleService;
import com.zalrirel.android.ble.connection.BleDevice;

import java.util.Map;

/**
 * Manager of BLE devices tied to one activity's lifecycle; every callback is expected on the UI
 * thread.
 */
public interface DeviceManager {

    /**
     * デバイス管理のイベントを受け取るためのリスナ.
     */
    interface DeviceListener {

        void onDeviceAdded(BleDevice device);

        /**
         * what is an event code and arg its payload, whose type depends on what.
         */
        void onDeviceUpdated(BleDevice device, int what, Object arg);

        void onDeviceDeleted(BleDevice device);
    }

    /** アドレスに対応したデバイスを取得する. */
    BleDevice getDevice(String address);

    /** 全てのデバイスを取得する. */
    Map<String, BleDevice> getDevices();

    /** スキャンを開始する. */
    void startScan();

    /** スキャンを停止する. */
    void stopScan();

    /** デバイスを追加する. */
    void addDevice(BleDevice device);

    /**
     * Activity が開始された時に呼び出される.
     * イベントのコンテキストでの作業を行う。例えばダイアログの表示等.
     */
    void onStart();

    /**
     * Activity が停止した時に呼び出される.
     */
    void onStop();

    /**
     * BLE サービスに接続した時に呼び出される.
     * @param service BLE サービス
     */
    void onServiceConnected(BleService service);

    /**
     * Activity が破棄された時に呼び出される.
     */
    void onDestroy();

    /**
     * 管理クラスが変化を通知するリスナを登録する.
     * @param listener 管理クラスの変化を通知するリスナ
     */
    void registerListener(DeviceListener listener);

    /**
     * 管理クラスが変化を通知するリスナを解除する.
     * @param listener 管理クラスの変化を通知するリスナ
     */
    void unregisterListener(DeviceListener listener);

}
