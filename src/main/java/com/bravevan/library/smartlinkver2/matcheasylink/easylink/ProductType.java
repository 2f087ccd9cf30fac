package com.bravevan.library.smartlinkver2.matcheasylink.easylink;

/**
 * The products whose EasyLink replies the parser accepts.
 */
public enum ProductType {
    /**
     * These are the only products accepted, so a reply from any other product is refused.
     */
    MAINMUZO, ALIBABA, LOCAL_TESTER
}
