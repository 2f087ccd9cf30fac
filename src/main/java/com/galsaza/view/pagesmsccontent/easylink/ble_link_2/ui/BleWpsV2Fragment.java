package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.ui;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.EasyLinkBaseFragment;

/**
 * The "ble wps v2" step of another add-speaker flow; this product does not take that flow (its
 * AppConfig switch is off), so it shows nothing.
 */
public class BleWpsV2Fragment extends EasyLinkBaseFragment {
}
