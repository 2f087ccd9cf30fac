// Stand-in for the BLE library com.clj.fastble (not served): the write callback under its public name.
package com.clj.fastble.callback;

import com.clj.fastble.a.k;

/**
 * A write callback; the library's calls are those of {@link k}.
 */
public abstract class BleWriteCallback extends k {
}
