package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import androidx.fragment.app.Fragment;

/**
 * The "fabriq step" step of another add-speaker flow; this product does not take that flow (its
 * AppConfig switch is off), so it shows nothing.
 */
public class FabriqStepFragment extends Fragment {
}
