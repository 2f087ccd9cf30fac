package com.galsaza.view.pagesmsccontent.easylink.direct;

import androidx.fragment.app.Fragment;

/**
 * The "direct choose network" step of another add-speaker flow; this product does not take that flow (its
 * AppConfig switch is off), so it shows nothing.
 */
public class DirectChooseNetworkFragment extends Fragment {
}
