package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.ui;

import androidx.fragment.app.Fragment;

/**
 * The "ble list v2" step of another add-speaker flow; this product does not take that flow (its
 * AppConfig switch is off), so it shows nothing.
 */
public class BleListV2Fragment extends Fragment {
}
