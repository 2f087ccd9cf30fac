package com.galsaza.view.pagesmsccontent.easylink.direct.page;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.EasyLinkBaseFragment;

/**
 * The "direct page" step of another add-speaker flow; this product does not take that flow (its
 * AppConfig switch is off), so it shows nothing.
 */
public class DirectPageFragment extends EasyLinkBaseFragment {
}
