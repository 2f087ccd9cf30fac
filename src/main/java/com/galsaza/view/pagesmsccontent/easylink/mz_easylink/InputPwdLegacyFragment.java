package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

/**
 * The "input pwd legacy" step of another add-speaker flow; this product does not take that flow (its
 * AppConfig switch is off), so it shows nothing.
 */
public class InputPwdLegacyFragment extends EasyLinkBaseFragment {
}
