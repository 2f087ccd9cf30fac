// Stand-in for the BLE library com.clj.fastble (not served): its scan callback, under the
// obfuscated names the app spells.
package com.clj.fastble.a;

import com.clj.fastble.data.BleDevice;

import java.util.List;

/**
 * Told that a scan started (a(boolean)), of each device found (c) and of the end with all found (a(List)).
 */
public abstract class i {

    public abstract void a(boolean started);

    public abstract void c(BleDevice device);

    public abstract void a(List<BleDevice> devices);
}
