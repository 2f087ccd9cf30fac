package com.bravevan.library.smartlinkver2;

import com.bravevan.library.smartlinkver2.matcheasylink.easylink.ProductType;

/**
 * The product this app is built as.
 */
public class ProductSettings {

    /**
     * Static and mutable, so every reader shares this one value, MAINMUZO unless it is changed.
     */
    public static ProductType productType = ProductType.MAINMUZO;
}
