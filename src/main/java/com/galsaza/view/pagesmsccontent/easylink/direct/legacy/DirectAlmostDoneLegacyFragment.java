package com.galsaza.view.pagesmsccontent.easylink.direct.legacy;

import androidx.fragment.app.Fragment;

/**
 * The "direct almost done legacy" step of another add-speaker flow; this product does not take that flow (its
 * AppConfig switch is off), so it shows nothing.
 */
public class DirectAlmostDoneLegacyFragment extends Fragment {
}
