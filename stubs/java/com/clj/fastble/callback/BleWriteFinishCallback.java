// Stand-in for the BLE library com.clj.fastble (not served): the callback its write takes, told
// also when the write finished.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * Told of each piece written, of a failed write and of the end of a write.
 */
public abstract class BleWriteFinishCallback {

    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);

    public abstract void onWriteFinished(int status);
}
