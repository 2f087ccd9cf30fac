package com.galsaza.view.pagesmsccontent.easylink.ez3;

import androidx.fragment.app.Fragment;

/**
 * The "ez3 choose aplist" step of another add-speaker flow; this product does not take that flow (its
 * AppConfig switch is off), so it shows nothing.
 */
public class Ez3ChooseAplistFragment extends Fragment {
}
