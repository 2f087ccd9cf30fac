package com.galsaza.view.pagesmsccontent.easylink.direct;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.EasyLinkBaseFragment;

/**
 * The "direct select device" step of another add-speaker flow; this product does not take that flow (its
 * AppConfig switch is off), so it shows nothing.
 */
public class DirectSelectDeviceFragment extends EasyLinkBaseFragment {
}
