// Stand-in for the BLE library com.clj.fastble (not served): its error type.
package com.clj.fastble.exception;

/**
 * A failed BLE operation, with a description of what went wrong.
 */
public class BleException extends Exception {

    /**
     * There is no error code here; the library's exceptions carry a code beside the description.
     */
    public BleException(String description) {
        super(description);
    }

    public String getDescription() {
        return getMessage();
    }
}
