package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.MzEasylinkFragment;

/**
 * The "no wifi" step of another add-speaker flow; this product does not take that flow (its
 * AppConfig switch is off), so it shows nothing.
 */
public class NoWifiFragment extends MzEasylinkFragment {
}
