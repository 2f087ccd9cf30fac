package com.galsaza.view.pagesmsccontent.easylink.newlink;

import androidx.fragment.app.Fragment;

/**
 * The "new failed" step of another add-speaker flow; this product does not take that flow (its
 * AppConfig switch is off), so it shows nothing.
 */
public class NewFailedFragment extends Fragment {
}
