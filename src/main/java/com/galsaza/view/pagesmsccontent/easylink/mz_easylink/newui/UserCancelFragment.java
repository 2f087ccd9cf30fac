package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import androidx.fragment.app.Fragment;

/**
 * The "user cancel" step of another add-speaker flow; this product does not take that flow (its
 * AppConfig switch is off), so it shows nothing.
 */
public class UserCancelFragment extends Fragment {
}
