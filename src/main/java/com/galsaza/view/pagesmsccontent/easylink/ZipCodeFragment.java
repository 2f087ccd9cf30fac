package com.galsaza.view.pagesmsccontent.easylink;

import androidx.fragment.app.Fragment;

/**
 * The zip-code step of the add-speaker flow (Alexa set-up); this product does not show it, so it
 * shows nothing.
 */
public class ZipCodeFragment extends Fragment {
}
