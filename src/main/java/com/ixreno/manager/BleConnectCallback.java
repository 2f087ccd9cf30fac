package com.ixreno.manager;

import android.bluetooth.BluetoothGatt;

/**
 * Callbacks may run on either the main looper or the worker thread, depending on which step raises
 * them.
 */
public interface BleConnectCallback {
    /**
     * 设备连接中回调
     */
    void onStartConnect();

    /**
     * 设备断开连接
     *
     * @param isActiveDisConnected
     * @param status
     * @param gatt
     */
    void onDisconnect(boolean isActiveDisConnected, BluetoothGatt gatt, int status);

    /**
     * 设备有异常
     *
     * @param code
     * @param message
     */
    void onError(int code, String message);

    /**
     * 设备连接成功回调
     *
     * @param gatt
     * @param status
     */
    void onConnectSuccess(BluetoothGatt gatt, int status);

    /**
     * 设备连接失败回调
     */
    void onConnectFailure(Exception e);

}
