// Stand-in for the BLE library com.clj.fastble (not served): the notification callback.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * Told whether notifications were switched on, then given each notification's bytes.
 */
public abstract class BleNotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
