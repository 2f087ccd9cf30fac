// Stand-in for the BLE library com.clj.fastble (not served): its write callback, under the
// obfuscated names the app spells.
package com.clj.fastble.a;

import com.clj.fastble.exception.BleException;

/**
 * Told of each piece written (a(current, total, piece)), of a failed write (a(exception)) and of
 * the end of a write (a(status)).
 */
public abstract class k {

    public abstract void a(int current, int total, byte[] justWrite);

    public abstract void a(BleException exception);

    public abstract void a(int status);
}
