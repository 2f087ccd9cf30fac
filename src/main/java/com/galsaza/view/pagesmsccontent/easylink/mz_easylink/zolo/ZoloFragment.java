package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.MzEasylinkFragment;

/**
 * The "zolo" step of another add-speaker flow; this product does not take that flow (its
 * AppConfig switch is off), so it shows nothing.
 */
public class ZoloFragment extends MzEasylinkFragment {
}
