package com.bravevan.library.smartlinkver2.link.result;

import java.util.Map;

/**
 * The last speaker that answered EasyLink: its parsed reply (keys EASYLINK, IP, MES, UUID,
 * SECURITY_MODE), for the screens of the EasyLink flow.
 */
public class EasyLinkResultStore {

    private static final EasyLinkResultStore INSTANCE = new EasyLinkResultStore();

    /**
     * Volatile so that a reply stored on the receiving thread is seen by the screens without
     * locking. The map is kept as given, not copied.
     */
    private volatile Map<String, Object> result = null;

    public static EasyLinkResultStore getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces any earlier reply, and null clears it.
     */
    public void setResult(Map<String, Object> result) {
        this.result = result;
    }

    /** Null until a speaker answered. */
    public Map<String, Object> getResult() {
        return result;
    }
}
