// Stand-in for the BLE library com.clj.fastble (not served): an error with no more specific kind.
package com.clj.fastble.exception;

/**
 * A failed BLE operation of no particular kind.
 */
public class OtherException extends BleException {

    public OtherException(String description) {
        super(description);
    }
}
