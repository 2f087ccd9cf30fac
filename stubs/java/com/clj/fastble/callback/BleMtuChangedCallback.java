// Stand-in for the BLE library com.clj.fastble (not served): the MTU callback.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * Given the MTU the link agreed on, or the failure.
 */
public abstract class BleMtuChangedCallback {

    public abstract void onSetMTUFailure(BleException exception);

    public abstract void onMtuChanged(int mtu);
}
