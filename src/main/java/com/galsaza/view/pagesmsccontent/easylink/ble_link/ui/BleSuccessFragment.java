package com.galsaza.view.pagesmsccontent.easylink.ble_link.ui;

import androidx.fragment.app.Fragment;

/**
 * The "ble success" step of another add-speaker flow; this product does not take that flow (its
 * AppConfig switch is off), so it shows nothing.
 */
public class BleSuccessFragment extends Fragment {
}
