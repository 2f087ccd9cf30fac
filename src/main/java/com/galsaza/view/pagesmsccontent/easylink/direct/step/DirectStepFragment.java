package com.galsaza.view.pagesmsccontent.easylink.direct.step;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.EasyLinkBaseFragment;

/**
 * The "direct step" step of another add-speaker flow; this product does not take that flow (its
 * AppConfig switch is off), so it shows nothing.
 */
public class DirectStepFragment extends EasyLinkBaseFragment {
}
