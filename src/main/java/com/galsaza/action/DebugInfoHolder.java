package com.galsaza.action;

/**
 * Holder of the debug-info callback type.
 */
public class DebugInfoHolder {

    /**
     * It has no methods and serves only as a type to pass around.
     */
    public interface DebugInfoCallback {
    }
}
