// Stand-in for the BLE library com.clj.fastble (not served): the write callback under its public name.
package com.clj.fastble.callback;

/**
 * A write callback; the library's calls are those of {@link BleWriteFinishCallback}.
 */
public abstract class BleWriteCallback extends BleWriteFinishCallback {
}
